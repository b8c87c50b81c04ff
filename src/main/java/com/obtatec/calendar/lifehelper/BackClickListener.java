/*
 * Closes the owning WebPageActivity when the view with id back_btn_webview is clicked; clicks on
 * any other view are ignored.
 */
package com.obtatec.calendar.lifehelper;

import android.view.View;

import com.obtatec.calendar.R;

class BackClickListener implements View.OnClickListener {
    final WebPageActivity activity;

    BackClickListener(WebPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn_webview:
                activity.finish();
                break;
        }
    }
}
