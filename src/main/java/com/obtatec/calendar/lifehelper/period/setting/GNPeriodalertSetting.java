/*
 * Alert preference screen that reschedules alarms only when its settings actually changed. It
 * snapshots AlertSettings when created. On destroy it builds a fresh snapshot and compares the two
 * with equals, and any difference triggers PeriodAlertProcess.rescheduleAlarms.
 */
package com.obtatec.calendar.lifehelper.period.setting;

import android.os.Bundle;

import com.android.calendar.R;
import com.obtatec.calendar.lifehelper.period.alert.AlertSettings;
import com.obtatec.calendar.lifehelper.period.alert.PeriodAlertProcess;
import com.obtatec.framework.component.BasePreferenceActivity;

public class GNPeriodalertSetting extends BasePreferenceActivity {

	private AlertSettings alertConfig;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar(getString(R.string.pref_gn_period_alert_title));
		addPreferencesFromResource(R.xml.gn_period_alert_preferences);
		alertConfig = new AlertSettings(getApplicationContext());
	}
	
	@Override
	protected void onDestroy() {
		AlertSettings alert = new AlertSettings(getApplicationContext());
		// alertConfig stays null if onCreate never reached its assignment; then no comparison or
		// rescheduling happens.
		if (alertConfig != null && !alertConfig.equals(alert)) {
			PeriodAlertProcess.rescheduleAlarms(this);
		}
		
		super.onDestroy();
	}
	
	@Override
	protected boolean canRunningInEnglishEnvironment() {
		return false;
	}
	
	
}
