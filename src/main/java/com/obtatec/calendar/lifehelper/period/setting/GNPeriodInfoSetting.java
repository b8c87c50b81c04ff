/*
 * Preference screen for four period inputs: age, last period date, period length and cycle length.
 * They are stored as ints in the PeriodDataHelper.PREFS_NAME store, with -1 meaning unset. A tap
 * reaches f(), which opens a number picker or, for the last period date, an optional warning
 * followed by a date picker; the listener classes in this package write the choice to prefs and
 * hand a summary string back to a(), which shows it and flags alert changes. The selectedValue
 * field carries the picked value between the picker callback and the OK button. finish() acts on
 * the result once all four values exist.
 */
package com.obtatec.calendar.lifehelper.period.setting;

import amigoui.app.AmigoActionBar;
import amigoui.app.r;
import amigoui.app.t;
import amigoui.preference.AmigoPreference;
import amigoui.preference.ah;
import amigoui.preference.p;
import amigoui.preference.q;
import amigoui.widget.AmigoButton;
import amigoui.widget.AmigoCheckBox;
import amigoui.widget.AmigoDatePicker;
import amigoui.widget.AmigoNumberPicker;
import amigoui.widget.AmigoTextView;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.android.calendar.R;
import com.android.calendar.Utils;
import com.obtatec.calendar.ThemeColors;
import com.obtatec.calendar.display.DisplayUtils;
import com.obtatec.calendar.display.TimeUtils;
import com.obtatec.calendar.lifehelper.period.GNPeriodMainActivity;
import com.obtatec.calendar.lifehelper.period.PeriodDataHelper;
import com.obtatec.calendar.lifehelper.period.alert.PeriodAlertProcess;
import com.obtatec.framework.component.BasePreferenceActivity;

public class GNPeriodInfoSetting extends BasePreferenceActivity implements p, q {

	/**
	 * Boolean intent extra. When true the screen shows its own clear and finish action bar, back
	 * clears the entered values, and a complete finish() enables alerts and opens the main
	 * activity.
	 */
	public static final String BACK_TO_MAIN_KEY = "key_back_to_main";
	/**
	 * Default passed to every getInt in this class, so a missing key and a stored -1 both read as
	 * unset.
	 */
	private static final int NO_VALUE = -1;
	/**
	 * Days before today that the date picker allows; see limitDatePickerRange.
	 */
	private static final int DATE_PICKER_RANGE_DAYS = 45;
	/**
	 * Static, so it is shared by every instance of this screen. A change sets it, and finish()
	 * clears it once the complete info has been acted on.
	 */
	private static boolean alertChanged = false;
	
	private AmigoPreference agePreference;
	private AmigoPreference lastTimePreference;
	private AmigoPreference durationPreference;
	private AmigoPreference allDurationPreference;
	/**
	 * Package-private so the listener classes can read and write it; null until initPreferences
	 * runs in onCreate.
	 */
	SharedPreferences prefs;
	/**
	 * Scratch value shared with the listeners. It holds a number for the number picker or a Julian
	 * day for the date picker, depending on which dialog last set it. NumberPickerListener
	 * overwrites it on scroll, and SaveValueListener stores it on OK.
	 */
	int selectedValue = NO_VALUE;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupActionBarForIntent();
		addPreferencesFromResource(R.xml.gn_period_info_settings);
		// Runs after addPreferencesFromResource because the lookups inside it need the preferences
		// that line loads.
		initPreferences();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setupActionBarForIntent();
	}
	
	private void setupActionBarForIntent() {
		boolean goToMain = getIntent().getBooleanExtra(BACK_TO_MAIN_KEY, false);
		if (goToMain) {
			setupCustomActionBar();
		} else {
			super.initActionBar(getString(R.string.pref_gn_period_info_title));
		}
	}
	
	private void initPreferences() {
		// Same store and mode that isPeriodInfoComplete opens. The four keys below must match the
		// keys read there and those removed by clearPeriodInfo.
		prefs = getSharedPreferences(PeriodDataHelper.PREFS_NAME, Context.MODE_PRIVATE);
		agePreference = findAmigoPreference("period_info_age");
		lastTimePreference = findAmigoPreference("period_info_lasttime");
		durationPreference = findAmigoPreference("period_info_p_duration");
		allDurationPreference = findAmigoPreference("period_info_all_duartion");
		
		// Registers this activity's f() as the click handler of each preference. a() is not
		// registered here; the dialog listeners reach it because they receive this activity as
		// their listener.
		agePreference.a((q) this);
		lastTimePreference.a((q) this);
		durationPreference.a((q) this);
		allDurationPreference.a((q) this);
		
		String undefined = getString(R.string.pref_gn_period_settings_autoUpdate_no_value);
		String ageUnit = getString(R.string.unit_age);
		String dayUnit = getString(R.string.pref_gn_days_units);
		
		int age = prefs.getInt("period_info_age", NO_VALUE);
		// Example: a stored 25 shows as 25 followed by the unit_age string; with nothing stored,
		// the undefined text is shown.
		agePreference.setSummary(age == NO_VALUE ? undefined : age + ageUnit);
		
		int lastValue = prefs.getInt("period_info_lasttime", NO_VALUE);
		if (lastValue == NO_VALUE) {
			lastTimePreference.setSummary(undefined);
		} else {
			Time tempTime = new Time();
			// The date is kept as a Julian day int, and setJulianDay turns it back into a Time for
			// formatDate.
			tempTime.setJulianDay(lastValue);
			lastTimePreference.setSummary(formatDate(tempTime));
		}
		
		int periodLength = prefs.getInt("period_info_p_duration", NO_VALUE);
		durationPreference.setSummary(periodLength == NO_VALUE ? undefined : periodLength + dayUnit);
		
		int cycleLength = prefs.getInt("period_info_all_duartion", NO_VALUE);
		allDurationPreference.setSummary(cycleLength == NO_VALUE ? undefined : cycleLength + dayUnit);
	}

	/**
	 * Receives the summary strings built by SaveValueListener and DatePickerConfirmListener and
	 * switches on the title resource. A new last period date removes period_p_data and marks the
	 * alert as changed. New period or cycle lengths only mark the alert. A new age only updates
	 * the summary. It always returns true.
	 */
	@Override
	public boolean a(AmigoPreference preference, Object value) {
		switch (preference.getTitleRes()) {
		case R.string.pref_gn_period_info_last_menstrual_title:
			prefs.edit().remove("period_p_data").commit();
			setAlertChanged(true);
			break;
		case R.string.pref_gn_period_info_period_duration_title:
		case R.string.pref_gn_period_info_cycle_duration_title:
			setAlertChanged(true);
			break;
		default:
			break;
		}
		
		// value.toString() would throw on null; the callers shown here always pass a built string,
		// such as 28 followed by the days unit.
		preference.setSummary(value.toString());
		return true;
		
	}

	/**
	 * Picks the dialog by title resource. The number picker bounds are inclusive, and the default
	 * applies only when nothing is stored. For example, cycle length opens at 28 on first use and
	 * at a saved 30 afterwards. It always returns true.
	 */
	@Override
	public boolean f(AmigoPreference preference) {
		int resId = preference.getTitleRes();
		switch (resId) {
		case R.string.pref_gn_period_info_last_menstrual_title:
			showPreferenceDialog(preference);
			break;
		case R.string.pref_gn_period_info_age_title:
			showNumberPickerDialog(preference, resId, 10, 55, 20,
					R.string.unit_age, this);
			break;
		case R.string.pref_gn_period_info_period_duration_title:
			showNumberPickerDialog(preference, resId, 2, 9,
					5, R.string.pref_gn_days_units, this);
			break;
		case R.string.pref_gn_period_info_cycle_duration_title:
			showNumberPickerDialog(preference, resId, 20, 45,
					28, R.string.pref_gn_days_units, this);
			break;
		default:
			break;
		}
		return true;
	}
	
	/**
	 * Builds a number picker with a unit label inside a dialog. selectedValue is seeded with the
	 * stored value or the default, so pressing OK without scrolling still saves that seed.
	 */
	private void showNumberPickerDialog(AmigoPreference preference, int titleId, int minValue, int maxValue, int defaultValue, 
			int unitsId, p listener) {
		String key = preference.getKey();
		selectedValue = prefs.getInt(key, defaultValue);
		AmigoNumberPicker numberPicker = new AmigoNumberPicker(this);
		numberPicker.setMinValue(minValue);
		numberPicker.setMaxValue(maxValue);
		numberPicker.setValue(selectedValue);
		numberPicker.a(new NumberPickerListener(this));

		AmigoTextView unitTextView = new AmigoTextView(this);
		unitTextView.setTextSize(22.0f);
		unitTextView.setTextColor(DisplayUtils.getAccentColor());
		unitTextView.setText(getString(unitsId));
		
		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setGravity(Gravity.CENTER);
		// Forces left-to-right so the number stays left of its unit in right-to-left locales.
		mainLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);	
		mainLayout.addView(numberPicker);
		mainLayout.addView(unitTextView);
		
		r ad = new r(this);
		ad.E();
		ad.o(titleId);
		ad.d(mainLayout);
		ad.b(R.string.dialog_cancel, new DialogCancelListener(this));
		// unitsId is passed on so the saved summary uses the same unit shown beside the picker.
		ad.a(R.string.dialog_ok, new SaveValueListener(this, preference, listener, unitsId));	
		ad.F();
	}
	
	/**
	 * With BACK_TO_MAIN_KEY set, the four values are cleared before super.onBackPressed(). Any
	 * finish() that follows therefore finds the info incomplete, starts no main activity and
	 * leaves alertChanged as it was.
	 */
	@Override
	public void onBackPressed() {
		boolean isBackToMain = getIntent().getBooleanExtra(BACK_TO_MAIN_KEY, false);
		if (isBackToMain) {
			clearPeriodInfo();
		}
		super.onBackPressed();
	}

	/**
	 * Does nothing extra unless all four values are stored. With BACK_TO_MAIN_KEY it turns the
	 * alert on and opens GNPeriodMainActivity. Otherwise, only if a() flagged a change, it sets
	 * RESULT_SETTING_CHANGED, removes the last alert day and reschedules alarms. The flag is reset
	 * only when the info is complete.
	 */
	@Override
	public void finish() {
		if (isPeriodInfoComplete(getApplicationContext())) {
			if (getIntent().getBooleanExtra(BACK_TO_MAIN_KEY, false)) {
				enablePeriodAlert();
				Intent intent = new Intent(getApplicationContext(), GNPeriodMainActivity.class);
				startActivity(intent);
			} else if (alertChanged) {
				setResult(GNPeriodMainActivity.RESULT_SETTING_CHANGED);
				prefs.edit().remove(PeriodAlertProcess.LAST_ALERT_DAY_KEY).commit();
				PeriodAlertProcess.rescheduleAlarms(getApplicationContext());
			}
			setAlertChanged(false);
		}
		// setResult above must come before this call, since a result set after finishing would not
		// reach the caller.
		super.finish();
	}
	
	// Warns before changing an already stored last period date, unless the user opted out.
	private void showPreferenceDialog(AmigoPreference preference) {
		if (prefs.getInt("period_info_lasttime", NO_VALUE) != NO_VALUE &&
				!isDoNotShowNext()) {
			showInfoDialog(preference, this);
		} else {
			showDatePickerDialog(preference, this);
		}
	}
	
	private boolean isDoNotShowNext() {
		// prefs is null only before initPreferences; in that case the opt-out counts as not set
		// and the warning shows.
		if (prefs != null) {
			return prefs.getBoolean("period_donot_show_next", false);
		}
		return false;
	}

	/**
	 * The checkbox starts checked, and only a continue button is attached. Touching outside the
	 * dialog does not close it.
	 */
	private void showInfoDialog(AmigoPreference preference, Context context) {
		r builder = new r(context);
		View dialogLayout = LayoutInflater.from(this).inflate(R.layout.period_info_dialog, null);
		AmigoCheckBox checkBox = (AmigoCheckBox) dialogLayout.findViewById(R.id.value_change_do_not_warm_checkbox);
		AmigoTextView tv = (AmigoTextView) dialogLayout.findViewById(R.id.value_change_warn_tv);
		tv.setText(R.string.period_info_dialog_text);
		tv.setTextColor(ThemeColors.getContentColorPrimaryOnBackgroud_C1());
		checkBox.setText(R.string.period_main_dialog_notification);
		checkBox.setChecked(true);
		checkBox.setTextColor(ThemeColors.getContentColorSecondaryOnBackgroud_C2());
		builder.o(R.string.period_info_warning_title);
		builder.d(dialogLayout);
		builder.a(R.string.dialog_continue, new DoNotShowAgainListener(this, checkBox, preference));
		Dialog dialog = builder.E();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * Opens the picker at the stored Julian day, or at today's when none is stored, and keeps that
	 * day in selectedValue. The listener passed in goes to DatePickerConfirmListener, which calls
	 * its a() with the formatted date after saving. The range is limited before show().
	 */
	void showDatePickerDialog(AmigoPreference preference, p listener) {
		selectedValue = prefs.getInt(preference.getKey(), NO_VALUE);
		if (selectedValue == NO_VALUE) {
			Time time = TimeUtils.getCurrentTime();
			selectedValue = Time.getJulianDay(TimeUtils.toMillis(time, true), time.gmtoff);
		}
		Time time = new Time();
		time.setJulianDay(selectedValue);
		TimeUtils.toMillis(time, true);

		t datePickerDialog = new t(this, null,
				time.year, time.month, time.monthDay);
		datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_ok), new DatePickerConfirmListener(this, datePickerDialog, time, preference,
						listener));
		datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_cancel), new DatePickerCancelListener(this));
		limitDatePickerRange(datePickerDialog);
		datePickerDialog.show();
	}
	
	
	/**
	 * Formats a single instant as a date with year by passing the same millis as both start and
	 * end. It is package-private so DatePickerConfirmListener can build its summary.
	 */
	final String formatDate(Time time) {
		long millis = TimeUtils.toMillis(time, true);
		String dateString = Utils.formatDateRange(getApplicationContext(), 
				millis, millis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
		return dateString;
	}
	
	/**
	 * Allows dates from 45 days before now up to now, so the last period date cannot lie in the
	 * future. The subtraction can leave monthDay zero or negative; for example, day 10 becomes
	 * -35, and that unnormalized Time is what gets converted to millis.
	 */
	private void limitDatePickerRange(t datePickerDialog) {
		Time currentTime = TimeUtils.getCurrentTime();
		Time minDateTime = TimeUtils.getCurrentTime();
		minDateTime.monthDay -= DATE_PICKER_RANGE_DAYS;
		AmigoDatePicker datePicker = datePickerDialog.G();
		datePicker.setMinDate(TimeUtils.toMillis(minDateTime, true));
		datePicker.setMaxDate(TimeUtils.toMillis(currentTime, true));
	}
	

	@Override
	protected boolean canRunningInEnglishEnvironment() {
		return false;
	}
	
	/**
	 * Removes the four inputs in one commit, leaving the period_p_data entry and the do-not-show
	 * flag in place. After this, isPeriodInfoComplete returns false until all four values are
	 * entered again.
	 */
	final void clearPeriodInfo() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("period_info_age");
		editor.remove("period_info_lasttime");
		editor.remove("period_info_p_duration");
		editor.remove("period_info_all_duartion");
		editor.commit();
	}
	
	/**
	 * Replaces the title with a custom view holding the clear and finish buttons. If
	 * getAmigoActionBar returns null, nothing is set up and those buttons never get listeners.
	 */
	private void setupCustomActionBar() {
		AmigoActionBar actionBar = getAmigoActionBar();
		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(R.layout.period_info_setting_actionbar);
			actionBar.setDisplayHomeAsUpEnabled(true);  
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			View view = actionBar.getCustomView();
			AmigoButton clearBt = (AmigoButton)view.findViewById(R.id.period_clear_info);
			AmigoButton finishBt = (AmigoButton)view.findViewById(R.id.period_info_finish);
			clearBt.setTextColor(ThemeColors.getAppbarPrimaryColor_T1());
			finishBt.setTextColor(ThemeColors.getAppbarPrimaryColor_T1());
			clearBt.setOnClickListener(new ClearAndFinishListener(this));
			finishBt.setOnClickListener(new FinishClickListener(this));
		}
	}
	
	/**
	 * The local prefs shadows the field. The alert switch goes to the store returned by
	 * ah.getDefaultSharedPreferences, not to the period info store, and it is committed before
	 * alarms are rescheduled.
	 */
	private void enablePeriodAlert() {
		SharedPreferences prefs = ah.getDefaultSharedPreferences(getApplicationContext());
		prefs.edit().putBoolean("period_alert_period", true).commit();
		PeriodAlertProcess.rescheduleAlarms(getApplicationContext());
	}
	
	/**
	 * Static and context-based, so it works without an instance of this activity, and it opens the
	 * store fresh each time. It returns true only when none of the four keys reads as -1.
	 */
	public static boolean isPeriodInfoComplete(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PeriodDataHelper.PREFS_NAME, Context.MODE_PRIVATE);
		int year = prefs.getInt("period_info_age", NO_VALUE);
		int lastPeriod = prefs.getInt("period_info_lasttime", NO_VALUE);
		int pDuration = prefs.getInt("period_info_p_duration", NO_VALUE);
		int allDuration = prefs.getInt("period_info_all_duartion", NO_VALUE);
		return !(year == NO_VALUE || lastPeriod == NO_VALUE || pDuration == NO_VALUE ||
				allDuration == NO_VALUE);
	}
	
	private static void setAlertChanged(boolean changed) {
		alertChanged = changed;
	}
	
}
