/*
 * Runs the period settings activities as a user would and checks what they change beyond their own
 * screens: stored preferences, the alarm the alert process schedules, and the month screen's
 * drawing after a cycle change. Dialog rows are driven through pick, which opens a preference's
 * dialog, may turn its NumberPicker, and confirms. Activity results are passed back by hand with
 * receiveResult, from the info screen to the settings screen and then on to the month screen.
 */
package com.obtatec.calendar.lifehelper.period.setting;

import com.obtatec.calendar.eventhelper.StoreTestSupport;
import static com.obtatec.calendar.lifehelper.period.alert.PeriodAlertProcessTest.nineOClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import org.robolectric.RuntimeEnvironment;

import com.android.calendar.R;
import com.obtatec.calendar.lifehelper.period.GNPeriodMainActivity;
import com.obtatec.calendar.lifehelper.period.GNPeriodMainActivityTest;
import com.obtatec.calendar.lifehelper.period.PeriodDataHelperTest;

import amigoui.preference.AmigoPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** Period settings screens; today is 2024-05-10 10:00. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN", instrumentedPackages = "com.obtatec.calendar.display")
public class GNPeriodSettingTest {
	Application app;
	ShadowAlarmManager alarms;
	int today;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		today = PeriodDataHelperTest.setToday(app);
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Depth-first search of the view tree; it returns the first NumberPicker it meets, or null if
	 * there is none.
	 */
	static NumberPicker findPicker(View v) {
		if (v instanceof NumberPicker) {
			return (NumberPicker) v;
		}
		// The instanceof test in the loop condition ends the search at leaf views without a
		// separate check.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			NumberPicker found = findPicker(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the preference, turns its number picker to value (-1: leaves it) and presses OK. */
	static void pick(GNPeriodInfoSetting screen, String key, int value) {
		AmigoPreference p = screen.findAmigoPreference(key);
		p.getOnPreferenceClickListener().onPreferenceClick(p);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		if (value != -1) {
			NumberPicker picker = findPicker(dialog.getWindow().getDecorView());
			// NumberPicker.setValue does not notify the value-change listener, so the old and new
			// values are reported to the listener by hand.
			int old = picker.getValue();
			picker.setValue(value);
			shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work that the OK handler posted to the main looper before the caller makes its
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void firstTimeSetupTurnsOnThePeriodAlertAndOpensTheMonthScreen() {
		// With no period info stored, opening the period page goes to the info settings screen
		// first.
		GNPeriodMainActivity.startPeriodPage(GNPeriodMainActivityTest.caller());
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(GNPeriodInfoSetting.class.getName(), intent.getComponent().getClassName());
		GNPeriodInfoSetting screen = Robolectric.buildActivity(GNPeriodInfoSetting.class, intent).setup().get();
		for (String key : new String[] {"period_info_age", "period_info_lasttime",
				"period_info_p_duration", "period_info_all_duartion"}) {
			// Confirms each dialog with its default value, which is enough for the value to be
			// stored.
			pick(screen, key, -1);
		}
		// The zh-rCN qualifier gives the summary in its Chinese form for the default 28-day cycle.
		assertEquals("28天", screen.findAmigoPreference("period_info_all_duartion").getSummary().toString());
		// The finish control is in the action bar's custom view, not in the activity's content
		// layout.
		screen.getActionBar().getCustomView().findViewById(R.id.period_info_finish).performClick();

		assertTrue(screen.isFinishing());
		assertEquals(GNPeriodMainActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("period_alert_period", false));
		// The last period started today (the picker's default), so the next one is due in 28 days.
		assertEquals(nineOClock(today + 27), alarms.peekNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void cycleChangedInSettingsRedrawsTheMonthScreen() throws Exception {
		int s = today - 3;
		PeriodDataHelperTest.storeInfo(app, s);
		GNPeriodMainActivity main = GNPeriodMainActivityTest.open(app).get();
		// Before the change, s+9 is day 9 of a 28-day cycle, the first fertile day, and is drawn
		// in that style.
		assertEquals("disc:ff8b5ae1", GNPeriodMainActivityTest.drawn(main, s + 9));

		shadowOf(main).clickMenuItem(R.id.action_settings);
		IntentForResult toSettings = shadowOf(main).getNextStartedActivityForResult();
		GNPeriodSetting settings = Robolectric.buildActivity(GNPeriodSetting.class, toSettings.intent).setup().get();
		settings.findViewById(R.id.period_info_setting).performClick();
		IntentForResult toInfo = shadowOf(settings).getNextStartedActivityForResult();
		GNPeriodInfoSetting info = Robolectric.buildActivity(GNPeriodInfoSetting.class, toInfo.intent).setup().get();
		// 30 replaces the 28-day cycle length written by storeInfo.
		pick(info, "period_info_all_duartion", 30);
		info.finish();
		// RESULT_SETTING_CHANGED has to pass through the settings screen to reach the month
		// screen, which only then redraws.
		assertEquals(GNPeriodMainActivity.RESULT_SETTING_CHANGED, shadowOf(info).getResultCode());
		shadowOf(settings).receiveResult(toInfo.intent, shadowOf(info).getResultCode(), null);
		shadowOf(main).receiveResult(toSettings.intent, shadowOf(settings).getResultCode(), null);

		// With a 30-day cycle the fertile window starts two days later.
		StoreTestSupport.settle(() -> "text:ff54bc8b".equals(GNPeriodMainActivityTest.drawn(main, s + 9)));
		assertEquals("disc:ff8b5ae1", GNPeriodMainActivityTest.drawn(main, s + 11));
	}

	@Test
	public void alertSwitchSchedulesItsPhaseDay() {
		int s = today - 3;
		PeriodDataHelperTest.storeInfo(app, s);
		ActivityController<GNPeriodalertSetting> c = Robolectric.buildActivity(GNPeriodalertSetting.class).setup();
		for (String key : new String[] {"period_alert_period", "period_alert_ovulatory",
				"period_alert_ovulatory_day", "period_alert_safe"}) {
			// What a tap on the row does: only the ovulation alert stays on.
			((CheckBoxPreference) c.get().findPreference(key)).setChecked(key.equals("period_alert_ovulatory"));
		}
		// The assertion below relies on the alarm being rescheduled while the screen is torn down,
		// after the switches changed.
		c.pause().stop().destroy();
		// Today is s+3, so the next ovulation-window start is s+9, and the alarm is at nine that
		// day.
		assertEquals(nineOClock(s + 9), alarms.peekNextScheduledAlarm().triggerAtTime);
	}
}
