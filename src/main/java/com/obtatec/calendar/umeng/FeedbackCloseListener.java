/*
 * Click listener for the feedback screen's action bar button: a click on the view with that
 * button's id finishes the owning UmengFeedBackActivity, and clicks from any other view are
 * ignored.
 */
package com.obtatec.calendar.umeng;

import android.view.View;

import com.android.calendar.R;

class FeedbackCloseListener implements View.OnClickListener {
    final UmengFeedBackActivity activity;

    FeedbackCloseListener(UmengFeedBackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.settings_exandablelistview_group_button:
            activity.finish();
            break;
        default:
            break;
        }
    }
}
