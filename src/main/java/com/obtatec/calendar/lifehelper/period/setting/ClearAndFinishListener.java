/*
 * Handles the clear button of the custom action bar. It wipes the four stored period values first,
 * so the finish() that follows finds the info incomplete and neither enables alerts nor opens the
 * main screen.
 */
package com.obtatec.calendar.lifehelper.period.setting;

import android.view.View;

class ClearAndFinishListener implements View.OnClickListener {
    final GNPeriodInfoSetting setting;

    ClearAndFinishListener(GNPeriodInfoSetting setting) {
        this.setting = setting;
    }

    @Override
    public void onClick(View v) {
        setting.clearPeriodInfo();
        setting.finish();
    }
}
