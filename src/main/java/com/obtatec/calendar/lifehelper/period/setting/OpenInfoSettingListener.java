/*
 * Opens GNPeriodInfoSetting for a result with request code 101 and without BACK_TO_MAIN_KEY. That
 * screen therefore uses the standard title bar and reports changes through RESULT_SETTING_CHANGED.
 * SINGLE_TOP avoids stacking a second copy.
 */
package com.obtatec.calendar.lifehelper.period.setting;

import android.content.Intent;
import android.view.View;

class OpenInfoSettingListener implements View.OnClickListener {
    final GNPeriodSetting setting;

    OpenInfoSettingListener(GNPeriodSetting setting) {
        this.setting = setting;
    }

    @Override
    public void onClick(View v) {
        android.content.Intent intent = new android.content.Intent(setting, GNPeriodInfoSetting.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        setting.startActivityForResult(intent, 101);
    }
}
