package com.obtatec.calendar.eventhelper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.Time;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One event, or one instance of a recurring event as the provider's instance rows give it. mStart
 * and mEnd are the instance's times; mOriginalStart and mOriginalEnd the event's stored dtstart and
 * dtend. mStartDay and mEndDay are Julian days, the end day inclusive. An id of -1 means a new event.
 */
public class CalendarEventModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * -1 marks a new event: saveEvent inserts rather than updates.
     */
    public long mId = -1;
    public long mCalendarId = -1;
    public String mUri;
    public String mTitle;
    public String mDescription;
    public String mLocation;
    public String mDuration;
    public String mTimezone;
    public String mRrule;
    public String mOwnerAccount;

    public long mStart = -1;
    public long mEnd = -1;
    public long mOriginalStart = -1;
    public long mOriginalEnd = -1;
    public long mOriginalId = -1;
    /**
     * A Long, so the absence of an original time can be null.
     */
    public Long mOriginalTime;

    public boolean mAllDay;
    public boolean mHasAlarm;
    public boolean mIsLunar;
    public boolean mIsFake;
    public boolean mCanChangeRepeat = true;

    public int mEventStatus;
    public int mStartDay;
    public int mEndDay;
    public int mRepeatCategory;
    public int mSelfAttendeeStatus;

    public int mEventColor;
    /**
     * This stays false until setEventColor runs. Only then is a colour saved, so the default 0 is
     * never written as one.
     */
    public boolean mEventColorInitialized;

    /**
     * ReminderEntry items. An empty list saves the event with HAS_ALARM 0.
     */
    public ArrayList mReminders = new ArrayList();
    /**
     * This stays custom unless a cursor or the type grid sets another type.
     */
    public EventType mEventType = EventType.TYPE_CUSTOM;

    public CalendarEventModel() {
        // New events start in the device's current zone.
        mTimezone = Time.getCurrentTimezone();
    }

    /**
     * A new event from a create intent: title, allDay and calendar_id extras. Times, reminders
     * and colour are applied by the edit screen.
     */
    public CalendarEventModel(Context context, Intent intent) {
        this();
        // A null intent leaves all the defaults.
        if (intent == null) {
            return;
        }
        String title = intent.getStringExtra("title");
        if (title != null) {
            mTitle = title;
        }
        mAllDay = intent.getBooleanExtra("allDay", false);
        // calendar_id is -1 when the extra is absent.
        mCalendarId = intent.getLongExtra("calendar_id", -1);
    }

    public void setEventColor(int color) {
        mEventColor = color;
        mEventColorInitialized = true;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CalendarEventModel)) {
            return false;
        }
        CalendarEventModel other = (CalendarEventModel) obj;
        // Equality is by instance: the same id with another start or end is a different instance.
        // Fields not listed, such as the description, don't count.
        return mId == other.mId && mStart == other.mStart && mEnd == other.mEnd
                && mStartDay == other.mStartDay && mEndDay == other.mEndDay
                && mAllDay == other.mAllDay && mIsFake == other.mIsFake
                && mOriginalId == other.mOriginalId && TextUtils.equals(mTitle, other.mTitle);
    }

    @Override
    public int hashCode() {
        // The hash uses exactly the fields equals compares, so equal models hash alike.
        int result = 1;
        // Folding the high 32 bits into the low keeps apart ids that differ only above bit 31.
        result = 31 * result + (int) (mId ^ (mId >>> 32));
        result = 31 * result + (int) (mStart ^ (mStart >>> 32));
        result = 31 * result + (int) (mEnd ^ (mEnd >>> 32));
        result = 31 * result + mStartDay;
        result = 31 * result + mEndDay;
        result = 31 * result + (mAllDay ? 1 : 0);
        result = 31 * result + (mIsFake ? 1 : 0);
        result = 31 * result + (int) (mOriginalId ^ (mOriginalId >>> 32));
        result = 31 * result + (mTitle == null ? 0 : mTitle.hashCode());
        return result;
    }

    /**
     * One reminder: minutes before the start and the alert method (1 = alert).
     */
    public static class ReminderEntry implements Serializable {
        private static final long serialVersionUID = 1L;
        private final int mMinutes;
        private final int mMethod;

        private ReminderEntry(int minutes, int method) {
            mMinutes = minutes;
            mMethod = method;
        }

        public static ReminderEntry valueOf(int minutes, int method) {
            return new ReminderEntry(minutes, method);
        }

        public int getMinutes() {
            return mMinutes;
        }

        public int getMethod() {
            return mMethod;
        }
    }
}
