/*
 * Entry screen with two rows. One row opens the period info screen for a result, and the other
 * opens the alert settings screen. onActivityResult copies whatever result code comes back into
 * this activity's own result, so RESULT_SETTING_CHANGED from the info screen reaches whoever
 * started this one.
 */
package com.obtatec.calendar.lifehelper.period.setting;

import android.content.Intent;
import android.os.Bundle;

import com.android.calendar.R;
import com.obtatec.calendar.BaseCalendarActivity;

public class GNPeriodSetting extends BaseCalendarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gn_period_settings_layout);
		initActionBar(getString(R.string.pref_gn_period_settings_title));
		findViewById(R.id.period_info_setting).setOnClickListener(new OpenInfoSettingListener(this));
		findViewById(R.id.period_alert_setting).setOnClickListener(new OpenAlertSettingListener(this));
	}
	
	@Override
	protected boolean canRunningInEnglishEnvironment() {
		return false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		setResult(resultCode);
	}

}
