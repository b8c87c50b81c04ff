/*
 * Finish button of the custom action bar: it only calls finish(), where complete info enables the
 * period alert and opens GNPeriodMainActivity.
 */
package com.obtatec.calendar.lifehelper.period.setting;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final GNPeriodInfoSetting setting;

    FinishClickListener(GNPeriodInfoSetting setting) {
        this.setting = setting;
    }

    @Override
    public void onClick(View v) {
        setting.finish();
    }
}
