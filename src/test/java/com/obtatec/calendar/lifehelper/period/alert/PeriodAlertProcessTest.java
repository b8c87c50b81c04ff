/*
 * Drives PeriodAlertProcess through its entry points and checks the single RTC alarm it leaves in
 * the shadow AlarmManager and the notification it posts under id 101. setUpDay stores cycle info
 * relative to the pinned today and rewrites all four alert switches, so each case starts with only
 * the named alerts on and no notifications showing. The alarm is set for 09:00 on the next day on
 * which an enabled alert falls; the last_alert_day preference keeps notifications to one run per
 * day.
 */
package com.obtatec.calendar.lifehelper.period.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.format.Time;

import org.robolectric.RuntimeEnvironment;

import com.android.calendar.R;
import com.android.calendar.alerts.AlertReceiver;
import com.obtatec.calendar.lifehelper.period.GNPeriodMainActivity;
import com.obtatec.calendar.lifehelper.period.PeriodDataHelperTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/** Period alarms and notifications; today is 2024-05-10 10:00, period 5 days, cycle 28. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN", instrumentedPackages = "com.obtatec.calendar.display")
public class PeriodAlertProcessTest {
	/**
	 * Preference keys of the four alert switches, in the order: period, ovulation window,
	 * ovulation day, safe period.
	 */
	static final String[] ALERTS = {"period_alert_period", "period_alert_ovulatory",
			"period_alert_ovulatory_day", "period_alert_safe"};
	Application app;
	ShadowAlarmManager alarms;
	NotificationManager notifications;
	int today;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		today = PeriodDataHelperTest.setToday(app);
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Stores the info with the last period starting daysAgo days ago and turns on the alerts. */
	void setUpDay(int daysAgo, String... alerts) {
		PeriodDataHelperTest.storeInfo(app, today - daysAgo);
		android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app).edit();
		// Every switch is reset first, so an alert left on by an earlier case in the same test
		// cannot add an alarm.
		for (String key : ALERTS) {
			e.putBoolean(key, false);
		}
		for (String key : alerts) {
			e.putBoolean(key, true);
		}
		e.commit();
		notifications.cancelAll();
	}

	public static long nineOClock(int julianDay) {
		Time t = new Time();
		// setJulianDay leaves the time at midnight, so only the hour has to be set.
		t.setJulianDay(julianDay);
		t.hour = 9;
		return t.toMillis(true);
	}

	long alarmTime() {
		// Exactly one alarm must be pending, so a reschedule has to replace the earlier alarm, not
		// add to it.
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(AlarmManager.RTC, alarms.peekNextScheduledAlarm().type);
		return alarms.peekNextScheduledAlarm().triggerAtTime;
	}

	String notificationTitle() {
		Notification n = shadowOf(notifications).getNotification(101);
		return n == null ? null : n.extras.getString(Notification.EXTRA_TITLE);
	}

	@Test
	public void nextAlarmIsAtNineOnTheNextEnabledPhaseDay() {
		// {days since the last start S, alert, Julian day of the alarm as days after S}
		Object[][] cases = {{2, ALERTS[0], 27}, {2, ALERTS[1], 9}, {2, ALERTS[2], 14},
				{2, ALERTS[3], 5}, {16, ALERTS[3], 19}, {27, ALERTS[0], 28 + 27}, {12, ALERTS[1], 28 + 9}};
		for (Object[] c : cases) {
			int daysAgo = (Integer) c[0];
			setUpDay(daysAgo, (String) c[1]);
			PeriodAlertProcess.rescheduleAlarms(app);
			assertEquals(c[1] + " at S+" + daysAgo, nineOClock(today - daysAgo + (Integer) c[2]), alarmTime());
		}
	}

	@Test
	public void eachPhaseDayGetsItsNotification() {
		// {days since the last start, expected title (0: none)} with all four alerts on
		int[][] cases = {{7, 0}, {0, 0}, {14, R.string.period_ovulation_day},
				{5, R.string.period_safe_period}, {19, R.string.period_safe_period},
				{9, R.string.period_ovulation_period}, {27, R.string.period_next_period}};
		for (int[] c : cases) {
			setUpDay(c[0], ALERTS);
			// Clears the once-a-day marker that the previous case wrote, so each case is free to
			// post.
			app.getSharedPreferences("period_sharedpreference", 0).edit().remove("last_alert_day").commit();
			PeriodAlertProcess.rescheduleAlarms(app);
			assertEquals("S+" + c[0], c[1] == 0 ? null : app.getString(c[1]), notificationTitle());
		}
		// Once a day: a second run on the same day posts nothing more.
		notifications.cancelAll();
		PeriodAlertProcess.rescheduleAlarms(app);
		assertNull(notificationTitle());
	}

	@Test
	public void alarmBroadcastPostsNotificationThatOpensThePeriodScreen() {
		setUpDay(27, ALERTS[0]);
		// Marks today as already alerted, so this run schedules the alarm without posting
		// anything.
		app.getSharedPreferences("period_sharedpreference", 0).edit().putInt("last_alert_day", today).commit();
		PeriodAlertProcess.rescheduleAlarms(app);
		// The alarm's PendingIntent is unwrapped to the broadcast it would send, which is then
		// handed to the receiver directly.
		Intent fired = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(AlertReceiver.class.getName(), fired.getComponent().getClassName());
		assertNull(notificationTitle());

		// The alarm's day has come: Android delivers the alarm's broadcast.
		today = today + 28;
		android.os.SystemClock.setCurrentTimeMillis(nineOClock(today) + 60000);
		new AlertReceiver().onReceive(app, fired);
		assertEquals(app.getString(R.string.period_next_period), notificationTitle());
		Notification n = shadowOf(notifications).getNotification(101);
		assertEquals(app.getString(R.string.period_alert_content_period), n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(GNPeriodMainActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(notifications.getNotificationChannel(n.getChannelId()) != null);
		// Handling the alarm also schedules the next one: day 27 of the following cycle, 28 days
		// later.
		assertEquals(nineOClock(today + 28), alarmTime());
	}

	@Test
	public void bootStartsTheServiceThatSchedulesTheAlarm() {
		setUpDay(2, ALERTS[0]);
		// The boot broadcast by itself only starts the service; the assertion below shows that no
		// alarm exists until the service runs.
		new AlertReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(InitPeriodAlarmsService.class.getName(), service.getComponent().getClassName());
		assertEquals(0, alarms.getScheduledAlarms().size());
		Robolectric.buildService(InitPeriodAlarmsService.class, service).create().startCommand(0, 1);
		// The alarm may appear only after queued work has run, so the loop idles the main looper
		// and polls up to 100 times, 50 ms apart.
		for (int i = 0; i < 100 && alarms.getScheduledAlarms().isEmpty(); i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			try { Thread.sleep(50); } catch (InterruptedException e) { }
		}
		assertEquals(nineOClock(today - 2 + 27), alarmTime());
	}

	@Test
	public void allAlertsOffLeavesNoAlarm() {
		setUpDay(2, ALERTS[1]);
		PeriodAlertProcess.rescheduleAlarms(app);
		assertEquals(1, alarms.getScheduledAlarms().size());
		// With no alert names given, all four switches are stored as off.
		setUpDay(2);
		PeriodAlertProcess.rescheduleAlarms(app);
		assertEquals(0, alarms.getScheduledAlarms().size());
	}
}
