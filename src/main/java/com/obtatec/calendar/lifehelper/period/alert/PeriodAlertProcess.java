/*
 * Decides when period-cycle notifications are posted and keeps one alarm set for the next one.
 * rescheduleAlarms reads the alert switches and posts today's notification if one is due and not
 * yet handled. It then computes the next alert day from the cycle spans in PeriodDataHelper and
 * sets an RTC alarm for 9:00 that day. The alarm broadcasts ACTION_PERIOD_ALARM to AlertReceiver,
 * and onAlertProcess answers that action, time changes and locale changes by calling
 * rescheduleAlarms again; after boot it defers the same work to InitPeriodAlarmsService.
 */
package com.obtatec.calendar.lifehelper.period.alert;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;

import com.android.calendar.R;
import com.android.calendar.alerts.AlertReceiver;
import com.obtatec.calendar.display.TimeUtils;
import com.obtatec.calendar.lifehelper.period.GNPeriodMainActivity;
import com.obtatec.calendar.lifehelper.period.PeriodDataHelper;
import com.obtatec.framework.LanguageManager;
import com.obtatec.framework.log.Logger;

public class PeriodAlertProcess {
    public static final String LAST_ALERT_DAY_KEY = "last_alert_day";
    private static final String TAG = "GNPeriodAlertProcess";
    /**
     * Alerts are due from 9:00. The alarm is set for this hour, and showAlertIfNeeded posts
     * nothing earlier in the day.
     */
    private static final int ALERT_HOUR = 9;
    /**
     * Fixed ID, so each new notification replaces the previous one.
     */
    private static final int NOTIFICATION_ID = 101;
    /**
     * createAlarmIntent always uses this request code, so a cancel finds the alarm set earlier.
     */
    private static final int ALARM_REQUEST_CODE = 102;
    private static final String ACTION_PERIOD_ALARM = "action_period_alarm";
    private static final String CHANNEL_ID = "period_alert";

    public static void rescheduleAlarms(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(
                Context.ALARM_SERVICE);
        AlertSettings settings = new AlertSettings(context);
        boolean isChinese = LanguageManager.getInstance().isChinese();
        // Alarms exist only when at least one switch is on and the language manager reports
        // Chinese. Otherwise any pending alarm is cancelled.
        if(!settings.isAnyAlertEnabled() || !isChinese) {
            alarmManager.cancel(createAlarmIntent(context));
            return;
        }
        Time currentTime = TimeUtils.getCurrentTime();
        if (currentTime.hour < ALERT_HOUR) {
            // Before 9:00 the hour becomes negative, which is the previous day, so that morning
            // still counts as yesterday. For example, 07:00 becomes -2, the previous day at 22:00.
            currentTime.hour -= ALERT_HOUR;
        }
        int currentDay = Time.getJulianDay(TimeUtils.toMillis(currentTime, 
                true), currentTime.gmtoff);
        PeriodDataHelper dataHelper = new PeriodDataHelper(context);
        // The notification check runs before the next alarm is computed, and both use the same
        // shifted day.
        showAlertIfNeeded(context, currentDay, dataHelper, settings);
        long alarmTime = computeNextAlarmTime(currentDay, dataHelper, settings);
        // computeNextAlarmTime returns -1 when no alert day is found, and any pending alarm is
        // then cancelled.
        if (alarmTime > 0){
            scheduleAlarm(context, alarmManager, alarmTime);
        } else {
            alarmManager.cancel(createAlarmIntent(context));
        }

    }

    public static void onAlertProcess(Context context, String action, Bundle extras) {
        Logger.log(TAG, "onAlertProcess Action = " + action);
        // Time and locale changes can move or disable the 9:00 alarm, so they recompute it just as
        // the alarm itself does.
        if (action.equals("android.intent.action.TIME_SET")
                || action.equals("android.intent.action.LOCALE_CHANGED")
                || action.equals(ACTION_PERIOD_ALARM)) {
            rescheduleAlarms(context);
        } else if (action.equals("android.intent.action.BOOT_COMPLETED")) {
            Intent serviceIntent = new Intent();
            serviceIntent.setClass(context, InitPeriodAlarmsService.class);
            context.startService(serviceIntent);
        }
    }

    private static long computeNextAlarmTime(int currentDay, 
                PeriodDataHelper dataHelper, AlertSettings settings) {
        int nextAlertDate = computeNextAlertDay(currentDay, 
                        dataHelper, settings, true);
        long time = -1;
        if (nextAlertDate == -1) {
            Logger.log(TAG, "getNextAlarmTime:invaild");
            return -1;
        }
        Time nextAlertTime = new Time();
        // setJulianDay gives midnight of the alert day. Adding 9 hours makes it 9:00, which is
        // then converted ignoring daylight saving.
        nextAlertTime.setJulianDay(nextAlertDate);
        nextAlertTime.hour += ALERT_HOUR;

        time = TimeUtils.toMillis(nextAlertTime,true);
        Logger.log(TAG, "getNextAlarmTime:" + time + "t:" + nextAlertTime);
        return time;

    }

    private static int computeNextAlertDay(int currentDay, 
                PeriodDataHelper dataHelper, AlertSettings settings, 
                boolean isNearestDay) {
        // As read below, spans holds the period start day, the period length and the cycle length.
        int[] spans = dataHelper.getPeriodSpan(currentDay);
        int periodDay = spans[0];
        int periodLength = spans[1];
        int cycleLength = spans[2];
        // Each phase boundary is derived from the cycle. For example, start 100, length 5 and
        // cycle 28 give a period end of 104 and a cycle end of 127. The fertile and ovulation days
        // are the helper's offsets back from the next start, day 128.
        int periodEndDay = periodDay + periodLength - 1;
        int fertileStartDay = periodDay + cycleLength - PeriodDataHelper.FERTILE_WINDOW_START;
        int ovulationDay = periodDay + cycleLength - PeriodDataHelper.OVULATION_OFFSET;
        int fertileEndDay = periodDay + cycleLength - PeriodDataHelper.FERTILE_WINDOW_END;
        int cycleEndDay = periodDay + cycleLength - 1;

        // 经期 
        if(currentDay <= periodEndDay) {
            // Phases are checked in order, and a phase whose switch is off moves currentDay to the
            // next boundary so the following phase is tested. During the period, a safe-day alert
            // falls on the day after it ends (day 105 in the example).
            if (settings.alertOnSafeDay) {
                return periodEndDay + 1;
            }
            currentDay = periodEndDay + 1;
        }
    
        // 排卵期
        if(periodEndDay < currentDay && currentDay < fertileStartDay) {
            // Between the period's end and the fertile window, the next candidate is the window's
            // first day.
            if (settings.alertOnOvulation) {
                return fertileStartDay;
            }
            currentDay = fertileStartDay;
        }

        // 排卵日
        if(fertileStartDay <= currentDay && currentDay < ovulationDay) {
            // Inside the fertile window but before ovulation, the ovulation-day alert comes next.
            if (settings.alertOnOvulationDay) {
                return ovulationDay;
            }
            currentDay = ovulationDay;
        }

        // 安全期
        if(ovulationDay <= currentDay && currentDay <= fertileEndDay) {
            // From ovulation to the window's end, the safe-day alert falls on the day after the
            // window.
            if (settings.alertOnSafeDay) {
                return fertileEndDay + 1;
            }
            currentDay = fertileEndDay + 1;
        }

        //预计下次月经日
        if(fertileEndDay < currentDay && currentDay < cycleEndDay ) {
            // The period alert falls on the cycle's last day, the day before the predicted next
            // start (127 in the example).
            if (settings.alertOnPeriod) {
                return cycleEndDay;
            }
            currentDay = cycleEndDay;
        }

        // 生理周期
        if(cycleEndDay <= currentDay) {
            // Reaching the cycle end means nothing matched in this cycle. One retry from the next
            // day asks the helper for spans again with isNearestDay false, so the recursion stops
            // after one level and returns -1 if the retry also finds nothing.
            if (!isNearestDay) {
                return -1;
            }
            return computeNextAlertDay(currentDay + 1, dataHelper, settings, false);
        }
        return -1;
    }

    private static void showAlertIfNeeded(Context context, int currentDay, PeriodDataHelper dataHelper, 
                AlertSettings settings) {
        // isAlertShownToday records the day while it checks. From the second call on the same day
        // this returns at once, even if the first call posted nothing.
        if (isAlertShownToday(context, currentDay)) {
            return;
        }
        Resources resources = context.getResources();
        int[] spans = dataHelper.getPeriodSpan(currentDay);
        String title = "";
        String content = "";
        // At most one notification is posted per day, chosen in this order: next period, fertile
        // window start, ovulation day, safe day.
        if (settings.alertOnPeriod && isCycleEndDay(currentDay, spans)) {
            title = resources.getString(R.string.period_next_period);
            content = resources.getString(R.string.period_alert_content_period);
        } else if(settings.alertOnOvulation && isFertileStartDay(currentDay, spans)) {
            title = resources.getString(R.string.period_ovulation_period);
            content = resources.getString(R.string.period_alert_content_ovulatory);
        } else if(settings.alertOnOvulationDay && isOvulationDay(currentDay, spans)) {
            title = resources.getString(R.string.period_ovulation_day);
            content = resources.getString(R.string.period_alert_content_ovulatory_day);
        } else if(settings.alertOnSafeDay && isSafeDay(currentDay, spans)) {
            title = resources.getString(R.string.period_safe_period);
            content = resources.getString(R.string.period_alert_content_save_day);
        }
        Time currentTime = TimeUtils.getCurrentTime();
        // Reads the wall clock again, so nothing is posted before 9:00 even when a title was
        // chosen.
        if(!TextUtils.isEmpty(title) && ALERT_HOUR <= currentTime.hour) {
            Bitmap bitmap = BitmapFactory.decodeResource(resources,
                    R.drawable.period_notification_bg);
            showNotification(context, title, content, bitmap);
        }
    }

    private static void scheduleAlarm(Context context, AlarmManager alarmManager, 
                long alarmTime) {
        // RTC does not wake the device, so the alarm is delivered when the device next wakes.
        // Setting an alarm with the same PendingIntent replaces the earlier one.
        alarmManager.set(AlarmManager.RTC, alarmTime, createAlarmIntent(context));
    }

    // Scheduling and cancelling both use this, so a cancel matches the alarm that was set.
    private static PendingIntent createAlarmIntent(Context context) {
        Intent alarmIntent = new Intent(ACTION_PERIOD_ALARM);
        alarmIntent.setClass(context.getApplicationContext(),AlertReceiver.class);
        return PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static void showNotification(Context context, String title, String content, 
                Bitmap bitmap) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose ID already exists does not add a second channel, so this can
        // run for every notification.
        notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.pref_gn_period_alert_title), NotificationManager.IMPORTANCE_DEFAULT));
        Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setSmallIcon(R.drawable.period_notification_small_icon);
        builder.setLargeIcon(bitmap);
        builder.setContentIntent(createAlertActivityIntent(context));
        builder.setAutoCancel(true);
        // Uses the default sound, vibration and lights.
        builder.setDefaults(Notification.DEFAULT_ALL);
        Notification notification = builder.build();
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    private static PendingIntent createAlertActivityIntent(Context context) {
        Intent launcher = new Intent();
        launcher.setClass(context, GNPeriodMainActivity.class);
        // NEW_TASK is needed because this may be started from a service or receiver context.
        // CLEAR_TOP clears any activities above an existing instance of the period activity.
        launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // One-shot, so the notification's intent can be sent only once.
        PendingIntent launchIntent = PendingIntent.getActivity(context, 0,launcher, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        return launchIntent;
    }

    /**
     * Whether currentDay starts a safe period: the day after the period ends
     * (if before the fertile window), or the day after the ovulation window.
     */
    private static boolean isSafeDay(int currentDay, int[] periodSpans) {
        int periodDay = periodSpans[0];
        int periodLength = periodSpans[1];
        int cycleLength = periodSpans[2];
        return (currentDay == periodDay + periodLength && currentDay < periodDay+ cycleLength - PeriodDataHelper.FERTILE_WINDOW_START)
                || (currentDay == periodDay + cycleLength - PeriodDataHelper.FERTILE_WINDOW_END + 1);
    }

    private static boolean isOvulationDay(int currentDay, int[] periodSpans) {
        int periodDay = periodSpans[0];
        int cycleLength = periodSpans[2];
        return currentDay == periodDay + cycleLength - PeriodDataHelper.OVULATION_OFFSET;
    }

    private static boolean isFertileStartDay(int currentDay, 
                                int[] periodSpans) {
        int periodDay = periodSpans[0];
        int cycleLength = periodSpans[2];
        return currentDay == periodDay + cycleLength - PeriodDataHelper.FERTILE_WINDOW_START;
    }

    private static boolean isCycleEndDay(int currentDay, int[] periodSpans) {
        int periodDay = periodSpans[0];
        int cycleLength = periodSpans[2];
        // The last day of the cycle, for example 100 + 28 - 1 = 127.
        return currentDay == periodDay + cycleLength - 1;
    }

    private static boolean isAlertShownToday(Context context, int currentDay) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(PeriodDataHelper.PREFS_NAME,
                        Context.MODE_PRIVATE);

        // Defaults to -1 when nothing is stored yet, so a first call with a real Julian day counts
        // as not shown.
        int lastShowDay = sharedPreferences.getInt(LAST_ALERT_DAY_KEY, -1);

        if (currentDay != lastShowDay) {
            // commit writes synchronously, so the day is stored before the notification decision
            // goes on.
            sharedPreferences.edit().putInt(LAST_ALERT_DAY_KEY, currentDay).commit();
            return false;
        }
        return true;
    }

}
