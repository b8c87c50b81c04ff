/*
 * Opens GNPeriodalertSetting from the period settings screen without asking for a result.
 * FLAG_ACTIVITY_SINGLE_TOP reuses an instance already at the top of the task instead of stacking
 * another.
 */
package com.obtatec.calendar.lifehelper.period.setting;

import android.content.Intent;
import android.view.View;

class OpenAlertSettingListener implements View.OnClickListener {
    final GNPeriodSetting setting;

    OpenAlertSettingListener(GNPeriodSetting setting) {
        this.setting = setting;
    }

    @Override
    public void onClick(View v) {
        android.content.Intent intent = new android.content.Intent(setting, GNPeriodalertSetting.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        setting.startActivity(intent);
    }
}
