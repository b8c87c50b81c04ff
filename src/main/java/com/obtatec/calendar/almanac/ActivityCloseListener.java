/*
 * Click handler that closes the almanac activity when the back button is tapped; clicks on any
 * other view are ignored.
 */
package com.obtatec.calendar.almanac;

import android.view.View;

import com.android.calendar.R;

class ActivityCloseListener implements View.OnClickListener {
    final GNAlmanacActivity activity;

    ActivityCloseListener(GNAlmanacActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                activity.finish();
                break;
            default:
                break;
        }
    }
}
