/*
 * Lets the user create a calendar event or edit a stored one, then hands the edited model to
 * EventHelper for saving. onCreate binds views and listeners and reads the launch intent into an
 * EventInfo. It then either queries the stored event asynchronously by id or builds a fresh
 * CalendarEventModel from the intent. initEditState copies the model into edit state (mStartTime,
 * mEndTime, mIsLunar, mIsAllDay, repeat and reminder positions) and fills the form, and the option
 * dialogs and listener objects change that state. saveEvent writes the state back into mEvent,
 * derives the recurrence rule and reminders, posts a toast and FinishRunnable, and saves with the
 * chosen edit scope.
 */
package com.obtatec.calendar.event;

import amigoui.app.AmigoActionBar;
import amigoui.widget.AmigoButton;
import amigoui.widget.AmigoEditText;
import amigoui.widget.AmigoSwitch;
import amigoui.widget.AmigoTextView;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.calendar.AllInOneActivity;
import com.android.calendar.Utils;
import com.android.calendarcommon2.EventRecurrence;
import com.obtatec.calendar.BaseCalendarActivity;
import com.obtatec.calendar.R;
import com.obtatec.calendar.ThemeColors;
import com.obtatec.calendar.display.TimeUtils;
import com.obtatec.calendar.eventhelper.AgendaEventQuery;
import com.obtatec.calendar.eventhelper.CalendarEventBinder;
import com.obtatec.calendar.eventhelper.CalendarEventModel;
import com.obtatec.calendar.eventhelper.EventHelper;
import com.obtatec.calendar.eventhelper.EventQueryCallback;
import com.obtatec.calendar.eventhelper.EventType;
import com.obtatec.calendar.lunar.LunarUtil;
import com.obtatec.calendar.statistics.StatisticsManager;
import com.obtatec.calendar.view.DateFieldView;
import com.obtatec.framework.LanguageManager;
import com.obtatec.framework.util.DateFormats;
import com.obtatec.framework.log.Logger;
import com.obtatec.framework.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Edit state is held in fields shared by the init methods, the dialogs and the listener objects;
 * most of them are only meaningful after initEditState has run.
 */
public class EditEventActivity extends BaseCalendarActivity {

    private static final String                TAG                                = "EditEventFragmentDebug";
    private static final boolean               DEBUG                              = true;

    /**
     * Matches value code 0, which buildRepeatTypes always puts first as the does-not-repeat
     * option.
     */
    private static final int                   NO_REPEAT                          = 0;
    // Time format
    private static final String                DATE_PATTERN                       = "yyyy.MM.dd";
    private static final String                TIME_PATTERN                       = "HH:mm";

    /**
     * Serves both as index zero, the fallback position for list lookups, and as the initial
     * capacity of the option lists.
     */
    private static final int                   UNUSED_ZERO_INDEX                  = 0;
    /**
     * Sentinel -1 is the default for missing intent extras, an unknown event id and "no reminder"
     * minutes; requestEventData and isExistingEvent compare ids against the same -1.
     */
    private static final int                   NO_VALUE                           = -1;
    /**
     * Limits handed to the TextLengthWatcher of the title field and the description field.
     */
    private static final int                   MAX_TITLE_LENGTH                   = 100;
    private static final int                   MAX_DESCRIPTION_LENGTH             = 500;
    private static final int                   NOT_FOUND                          = -1;

    /**
     * Intent extra keys read by loadIntentData; readReminders casts the reminders extra straight
     * to ArrayList.
     */
    public static final String                 EXTRA_EVENT_COLOR                  = "event_color";
    public static final String                 EXTRA_REMINDERS                    = "reminders";

    /**
     * Launch parameters (id, start, end, title, calendar id, all-day marker in extraLong) built
     * from the intent by buildEventInfo, and rebuilt on each new intent.
     */
    private AllInOneActivity.EventInfo         mEventInfo;
    private Intent                             mIntent;
    /**
     * Reminders from the intent; when non-null they replace the model's reminders in
     * initEventTimes.
     */
    private ArrayList                          mReminders;
    /**
     * Created lazily by the first requestEventData and reused by later queries.
     */
    private AgendaEventQuery                   mEventLoader;
    private EventHelper                        mEventHelper;
    private boolean                            mEventColorInitialized;
    /**
     * Applied to the model in initEventTimes only when mEventColorInitialized is set.
     */
    private int                                mEventColor;

    /**
     * Views looked up in bindViews; they must be bound before setListeners and initData touch
     * them.
     */
    AmigoEditText                              titleEdit;
    private ActivitiesGridView                 mEventTypeGrid;

    AmigoTextView                              startDateText;
    AmigoTextView                              startTimeText;
    LinearLayout                               startLayout;
    AmigoTextView                              endDateText;
    AmigoTextView                              endTimeText;
    LinearLayout                               endLayout;
    AmigoSwitch                                lunarSwitch;
    AmigoSwitch                                allDaySwitch;
    private RelativeLayout                     mLunarSwitchLayout;

    private AmigoButton                        mAddReminderButton;
    private LinearLayout                       mReminderLayout;
    private AmigoButton                        mRepeatButton;
    private AmigoButton                        mReminderButton;
    private AmigoEditText                      descriptionEdit;
    private AmigoButton                        mCalendarButton;
    private AmigoButton                        mSaveButton;
    private AmigoButton                        mCancelButton;

    /**
     * Built and shown only while this is null, so the no-account prompt appears at most once until
     * onDestroy clears it.
     */
    private amigoui.app.r                      mNoAccountDialog;

    // Main event object
    CalendarEventModel                         mEvent                             = null;
    // Original event, null for a new event
    CalendarEventModel                         mOriginalEvent                     = null;

    /**
     * Time of the last click that isDoubleClick accepted; it starts at 0, so the first click is
     * never taken as a double click.
     */
    private long                               mLastClickTime                     = 0;

    /**
     * Parsed form of mEvent.mRrule, filled by loadRecurrenceFlags; isCustomRecurrence and
     * setRepeatCategory read it, so the parse must run before the repeat options are built.
     */
    private EventRecurrence                    mRecurrence                        = new EventRecurrence();

    /**
     * Repeat state: labels and value codes are parallel lists from buildRepeatTypes,
     * mRepeatPosition indexes both, and mRepeatType holds the value code at that position, which
     * saveEvent passes to updateRecurrenceRule.
     */
    private String[]                           mRepeatDialogLabels;
    private ArrayList                          mRepeatLabels                      = new ArrayList(
            UNUSED_ZERO_INDEX);
    ArrayList                                  mRepeatValues                      = new ArrayList(
            UNUSED_ZERO_INDEX);
    int                                        mRepeatPosition                    = UNUSED_ZERO_INDEX;
    int                                        mRepeatType                        = NO_REPEAT;

    /**
     * Same layout for lunar repeats; the lists come from
     * CalendarEventBinder.buildLunarRepeatOptions and are used instead of the solar ones while
     * mIsLunar is set.
     */
    private String[]                           mLunarRepeatOptions;
    private ArrayList                          mLunarRepeatLabels                 = new ArrayList(
            UNUSED_ZERO_INDEX);
    ArrayList                                  mLunarRepeatValues                 = new ArrayList(
            UNUSED_ZERO_INDEX);
    int                                        mLunarRepeatPosition               = UNUSED_ZERO_INDEX;
    int                                        mLunarRepeatType                   = NO_REPEAT;

    /**
     * Timed reminder options: labels and minute values are parallel lists from resources,
     * mReminderPosition indexes them, and mReminderMinutes is -1 when no reminder is set.
     */
    private String[]                           mReminderLabels;
    private ArrayList                          mReminderOptionLabels              = new ArrayList(
            UNUSED_ZERO_INDEX);
    ArrayList                                  mReminderOptionValues              = new ArrayList(
            UNUSED_ZERO_INDEX);
    int                                        mReminderPosition                  = UNUSED_ZERO_INDEX;
    int                                        mReminderMinutes                   = NO_VALUE;

    /**
     * All-day reminder options, kept apart from the timed ones; saveEvent reads only the set that
     * matches mIsAllDay.
     */
    private String[]                           mAllDayReminderLabels;
    private ArrayList                          mAllDayReminderLabelList           = new ArrayList(
            UNUSED_ZERO_INDEX);
    ArrayList                                  mAllDayReminderValues              = new ArrayList(
            UNUSED_ZERO_INDEX);
    int                                        mAllDayReminderPosition            = UNUSED_ZERO_INDEX;
    int                                        mAllDayReminderMinutes             = NO_VALUE;

    // Calendar account for the selected event
    private long                               mAccountId                         = -1;
    /**
     * Accounts delivered by the asynchronous account query; loadAccounts empties it each time it
     * starts a new query.
     */
    ArrayList<AccountItem>                     mCalendarAccounts                  = new ArrayList<AccountItem>();

    /**
     * TYPE_CUSTOM unless the loaded model carries its own type.
     */
    EventType                                  mEventType                         = EventType.TYPE_CUSTOM;
    /**
     * Copied from the model in initEditState; these two flags choose the display format, the
     * option lists and the save path.
     */
    boolean                                    mIsLunar                           = false;
    boolean                                    mIsAllDay                          = false;
    // Edit scope passed to the save call
    int                                        mEditScope                         = 0;

    // Time Zone
    private String                             mTimezone;

    /**
     * Working start and end of the edit, labelled with the device zone (mTimezone); saveEvent
     * turns them back into millis.
     */
    Time                                       mStartTime;
    Time                                       mEndTime;

    // Repeat flags help to modify event
    EditFlags                                  mChangeTracker                     = new EditFlags();
    // Set while a save is in progress so that back presses don't save again
    boolean                                    mSaving                            = false;
    static int                                 mDefaultOption                     = 1;

    /**
     * Listener objects that hold a reference to this activity; the loader, dialogs and views call
     * back through them into the package-visible methods.
     */
    private EventQueryCallback                 mEventLoadListener                 = new EventLoadCallback(
                                                                                          this);
    private View.OnClickListener               mClickListener                     = new EditClickListener(
                                                                                          this);
    private View.OnTouchListener               mTouchListener                     = new EditTouchListener(
                                                                                          this);
    private CompoundButton.OnCheckedChangeListener mCheckedListener               = new EditCheckedListener(
                                                                                          this);
    private EventTypeSelectListener            mEventTypeListener                 = new EventTypeSelectHandler(
                                                                                          this);

    /**
     * Linear search by id that returns the first match, or null when the list is empty or holds no
     * account with that id.
     */
    private AccountItem findAccountById(final ArrayList<AccountItem> accounts, final long accountId) {
        Iterator<AccountItem> iterator = accounts.iterator();
        AccountItem item;

        do {
            if (!iterator.hasNext()) {
                return null;
            }

            item = iterator.next();
        } while (accountId != item.mId);

        return item;
    }

    /**
     * Boxes the resource int array into a list so that indexOf(int), which autoboxes its argument,
     * compares by value; for example {0, 10} gives [0, 10], and indexOf(10) is 1.
     */
    private ArrayList loadIntegerList(final Resources resources, final int id) {
        final int[] buffer = resources.getIntArray(id);
        final int N = buffer.length;
        final ArrayList list = new ArrayList(N);
        int i = UNUSED_ZERO_INDEX;

        while (i < N) {
            list.add(buffer[i]);
            ++i;
        }

        return list;
    }

    /**
     * Shows the date and the time of the given millis, in lunar and all-day form when those are set.
     */
    final void setDateTimeTexts(final TextView dateTextView, final TextView timeTextView, final long timeInMillis) {
        // Four display cases by lunar and all-day mode. Timed solar events show the date and a
        // 24-hour time through the shared formatter, and each pattern is applied again because the
        // formatter keeps whatever pattern was set last.
        if ((! mIsLunar) && (! mIsAllDay)) {
            String dateText = "";
            String timeText = "";
            final SimpleDateFormat simpleDateFormat = DateFormats.getSimpleDateFormat();
            if (this.isExistingEvent()) {
                simpleDateFormat.applyPattern(DATE_PATTERN);
                dateText = simpleDateFormat.format(new Date(timeInMillis));
                simpleDateFormat.applyPattern(TIME_PATTERN);
                timeText = simpleDateFormat.format(new Date(timeInMillis));
            } else {
                simpleDateFormat.applyPattern(DATE_PATTERN);
                dateText = simpleDateFormat.format(new Date(timeInMillis));
                simpleDateFormat.applyPattern(TIME_PATTERN);
                timeText = simpleDateFormat.format(new Date(timeInMillis));
            }
            dateTextView.setText(dateText);
            timeTextView.setText(timeText);
        } else if ((! mIsLunar) && mIsAllDay) {
            String dateText = "";
            String timeText = "";
            if (this.isExistingEvent()) {
                final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_PATTERN);
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone(mTimezone));
                dateText = simpleDateFormat.format(new Date(timeInMillis));
            } else {
                // A new event's date goes through the shared formatter, like the timed case.
                final SimpleDateFormat simpleDateFormat = DateFormats.getSimpleDateFormat();
                simpleDateFormat.applyPattern(DATE_PATTERN);
                dateText = simpleDateFormat.format(new Date(timeInMillis));
            }
            // The Time is given mTimezone only for stored events; otherwise it keeps the device's
            // current zone, which a new Time starts with.
            final Time time = new Time();
            if (this.isExistingEvent()) {
                time.timezone = mTimezone;
            }
            time.set(timeInMillis);
            time.normalize(true);
            StringBuilder sb = new StringBuilder(50);
            Formatter formatter = new Formatter(sb, Locale.getDefault());
            timeText = DateUtils.formatDateRange(this.getApplicationContext(), formatter,
                    TimeUtils.normalize(time, true),
                    TimeUtils.normalize(time, true),
                    DateUtils.FORMAT_SHOW_WEEKDAY, time.timezone).toString();
            dateTextView.setText(dateText);
            timeTextView.setText(timeText);
        } else if (mIsLunar && (! mIsAllDay)) {
            final Time time = new Time();
            if (this.isExistingEvent()) {
                time.timezone = mTimezone;
            }
            time.set(timeInMillis);
            time.normalize(true);
            final String dateText = LunarUtil.getLunarDayText(this.getApplicationContext(), time.year, time.month,
                    time.monthDay, true);
            String timeText = "";
            if (this.isExistingEvent()) {
                final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(TIME_PATTERN);
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone(mTimezone));
                timeText = simpleDateFormat.format(new Date(timeInMillis));
            } else {
                final SimpleDateFormat simpleDateFormat = DateFormats.getSimpleDateFormat();
                simpleDateFormat.applyPattern(TIME_PATTERN);
                timeText = simpleDateFormat.format(new Date(timeInMillis));
            }
            dateTextView.setText(dateText);
            timeTextView.setText(timeText);
        } else if (mIsLunar && mIsAllDay) {
            final Time time = new Time();
            if (this.isExistingEvent()) {
                time.timezone = mTimezone;
            }
            time.set(timeInMillis);
            time.normalize(true);
            final String dateText = LunarUtil.getLunarDayText(this.getApplicationContext(), time.year, time.month,
                    time.monthDay, true);
            String timeText = "";
            StringBuilder sb = new StringBuilder(50);
            Formatter formatter = new Formatter(sb, Locale.getDefault());
            timeText = DateUtils.formatDateRange(this.getApplicationContext(), formatter,
                    TimeUtils.normalize(time, true),
                    TimeUtils.normalize(time, true),
                    DateUtils.FORMAT_SHOW_WEEKDAY, time.timezone).toString();
            dateTextView.setText(dateText);
            timeTextView.setText(timeText);
        }
    }

    /**
     * Selects the account, shows its name and stores it as the default calendar.
     */
    final void selectAccount(final AccountItem account) {
        mAccountId = account.mId;
        this.showAccountName(account);
        // Stores the owner account, which findDefaultAccount matches later to preselect this
        // calendar for the next new event.
        Utils.setSharedPreference(this.getApplicationContext(),
                "preference_defaultCalendar", account.mOwnerAccount);
    }

    private void setSaveEnabled(final boolean value) {
        if (mSaveButton != null) {
            mSaveButton.setEnabled(value);
        }
    }

    /**
     * Index of the value in the list, or 0 with an error log when the value is absent.
     */
    private int findTypePosition(final ArrayList reminder, final int value) {
        int index = reminder.indexOf(value);
        if (NOT_FOUND == index) {
            Log.e(TAG, new StringBuilder().append("Cannot find type (").append(value).append(")")
                    .append(" in list").toString());
            index = UNUSED_ZERO_INDEX;
        }

        return index;
    }

    /**
     * Align endTime day to startTime day
     */
    private long alignEndDay(final Time baseTime, final Time alignTime) {
        // Works on a copy: it compares the Julian days of the start and the end, and when the end
        // lies on a later day it moves the copy back by exactly one day before taking the start's
        // clock time.
        final Time eTime = new Time(alignTime);
        eTime.normalize(true);
        final int startDay = Time.getJulianDay(TimeUtils.toMillis(baseTime, true),
                baseTime.gmtoff);
        final int endDay = Time.getJulianDay(TimeUtils.toMillis(eTime, true),
                eTime.gmtoff);
        // Example: start day 10 at 09:00 and end day 11 at 10:00 give endDay one above startDay,
        // so the copy moves to day 10.
        if (endDay > startDay) {
            eTime.monthDay = alignTime.monthDay - 1;
        }
        // The clock time always comes from the start, so in the example the result is day 10 at
        // 09:00; adjustForAllDay then passes it to getDefaultEndMillis.
        eTime.hour = baseTime.hour;
        eTime.minute = baseTime.minute;
        eTime.second = baseTime.second;
        return TimeUtils.toMillis(eTime, true);
    }

    /**
     * Replaces the name of any LOCAL-type account, compared ignoring case, with the localized
     * local-account label, changing the item in place.
     */
    final void fixLocalAccountName(final AccountItem account) {
        if ("LOCAL".equalsIgnoreCase(account.mAccountType)) {
            account.mAccountName = this.getResources().getString(R.string.calendar_account_local);
        }
    }

    private void loadRecurrenceFlags(final CalendarEventModel event) {
        try {
            // A parse failure is only logged, and loading goes on.
            mRecurrence.parse(event.mRrule);
        } catch (Exception e) {
            Logger.debug(TAG, "parse rule error");
        }
        // Marks on the change tracker the fields the model already carries: a non-empty title, the
        // all-day flag and a non-empty rule.
        if (! TextUtils.isEmpty(event.mTitle)) {
            mChangeTracker.setTitleChanged(true);
        }
        if (event.mAllDay) {
            mChangeTracker.setAllDayChanged(true);
        }
        if (! TextUtils.isEmpty(event.mRrule)) {
            mChangeTracker.setRruleChanged(true);
        }
    }

    /**
     * Like findTypePosition without the log: a value missing from the list maps to position 0, for
     * example -1 minutes when -1 isn't an option.
     */
    final int indexOrZero(final ArrayList array, final int value) {
        final int index = array.indexOf(value);
        return -1 == index ? UNUSED_ZERO_INDEX : index;
    }

    /**
     * Shows the account's name, or the default label when no account is given.
     */
    private void showAccountName(final AccountItem account) {
        String accountName = this.getResources().getString(
                R.string.account_select);
        if (account != null) {
            accountName = account.mAccountName;
        }

        mCalendarButton.setText(accountName);
    }

    /**
     * Maps the parsed recurrence to a repeat category. A recurrence with an end date can't be changed.
     */
    private void setRepeatCategory(final CalendarEventModel event) {
        // An end date (until) on the rule makes the repeat field unchangeable.
        if (mRecurrence.until != null) {
            event.mCanChangeRepeat = false;
        }
        // Category codes match the value codes of buildRepeatTypes: daily 1, weekly on five days
        // 2, other weekly 3, monthly by weekday 4, monthly by date 5, and 6 for everything else;
        // for example FREQ=MONTHLY;BYMONTHDAY=15 has no byday entries and gives 5.
        if (mRecurrence.freq == EventRecurrence.DAILY) {
            event.mRepeatCategory = 1;
        } else if (mRecurrence.freq == EventRecurrence.WEEKLY) {
            if (mRecurrence.bydayCount == 5) {
                event.mRepeatCategory = 2;
            } else {
                event.mRepeatCategory = 3;
            }
        } else if (mRecurrence.freq == EventRecurrence.MONTHLY) {
            if (mRecurrence.bydayCount == 0) {
                event.mRepeatCategory = 5;
            } else {
                event.mRepeatCategory = 4;
            }
        } else {
            event.mRepeatCategory = 6;
        }
    }

    /**
     * Sends the repeat choice to statistics; positions 0 to 6 have labels, and any other position
     * sends a null label.
     */
    final void reportRepeatClick(final int position) {
        String label = null;
        switch (position) {
            case 0:
                label = "repeat_type_no_repeat";
                break;
            case 1:
                label = "repeat_type_daily";
                break;
            case 2:
                label = "repeat_type_every_weekday";
                break;
            case 3:
                label = "repeat_type_weekly";
                break;
            case 4:
                label = "repeat_type_monthly_on_day_count";
                break;
            case 5:
                label = "repeat_type_monthly_on_day";
                break;
            case 6:
                label = "repeat_type_yearly";
                break;
            default:
                break;
        }
        final String category = "click_edit_event_repeat_type";
        StatisticsManager.onEventWithLabel(category, label);
    }

    /**
     * Lunar variant: only 0, 8 and 9 have labels, the same codes initLunarRepeatType looks up.
     */
    final void reportLunarRepeatClick(final int position) {
        String label = null;
        switch (position) {
            case 0:
                label = "repeat_type_no_repeat";
                break;
            case 8:
                label = "repeat_type_m_l";
                break;
            case 9:
                label = "repeat_type_y_l";
                break;
            default:
                break;
        }
        final String category = "click_edit_event_repeat_type";
        StatisticsManager.onEventWithLabel(category, label);
    }

    /**
     * Labels run over positions 0 to 16 in the order of the timed reminder options; any other
     * position sends a null label.
     */
    final void reportRemindClick(final int position) {
        String label = null;
        switch (position) {
            case 0:
                label = "event_remind_type_no";
                break;
            case 1:
                label = "event_remind_type_on_time";
                break;
            case 2:
                label = "event_remind_type_one";
                break;
            case 3:
                label = "event_remind_type_five";
                break;
            case 4:
                label = "event_remind_type_ten";
                break;
            case 5:
                label = "event_remind_type_fifteen";
                break;
            case 6:
                label = "event_remind_type_twety";
                break;
            case 7:
                label = "event_remind_type_twety_five";
                break;
            case 8:
                label = "event_remind_type_thirty";
                break;
            case 9:
                label = "event_remind_type_forty_five";
                break;
            case 10:
                label = "event_remind_type_one_hour";
                break;
            case 11:
                label = "event_remind_type_two_hours";
                break;
            case 12:
                label = "event_remind_type_three_hours";
                break;
            case 13:
                label = "event_remind_type_twelve_hours";
                break;
            case 14:
                label = "event_remind_type_one_day";
                break;
            case 15:
                label = "event_remind_type_two_days";
                break;
            case 16:
                label = "event_remind_type_one_week";
                break;
            default:
                break;
        }
        final String category = "click_edit_event_remind_type";
        StatisticsManager.onEventWithLabel(category, label);
    }

    /**
     * All-day variant with five labelled positions, 0 to 4.
     */
    final void reportAllDayRemindClick(final int position) {
        String label = null;
        switch (position) {
            case 0:
                label = "event_remind_type_no";
                break;
            case 1:
                label = "event_remind_type_current_day_nine";
                break;
            case 2:
                label = "event_remind_type_one_day_nine";
                break;
            case 3:
                label = "event_remind_type_two_day_nine";
                break;
            case 4:
                label = "event_remind_type_one_week";
                break;
            default:
                break;
        }
        final String category = "click_edit_event_remind_type";
        StatisticsManager.onEventWithLabel(category, label);
    }

    private void updateRecurrenceRule(final int repeatType) {
        // One is added to the first day of the week from TimeUtils, and EventHelper then turns the
        // repeat value code into the model's recurrence.
        final int weekStart = TimeUtils
                .getFirstDayOfWeek(this.getApplicationContext()) + 1;
        Logger.debug(TAG, "updateRecurrenceRule-weekStart =" + weekStart);
        mEventHelper.updateRecurrence(repeatType, mEvent, weekStart);
    }

    private void initData() {
        // initTimes must run first, because it fills mStartTime, which the repeat labels and the
        // weekday check in buildRepeatTypes read.
        this.initTimes();

        this.initEventTypeGrid();
        this.initTitle();
        this.initLunarSwitch();
        this.initAllDaySwitch();

        Logger.debug(TAG, new StringBuilder().append("EditEventFragment-initData-mIsLunar=")
                .append(String.valueOf(mIsLunar)).append("-mIsAllDay=")
                .append(String.valueOf(mIsAllDay)).toString());

        // must init repeat option first at first time
        this.loadRepeatOptions(mStartTime);
        // Only one of the two repeat lists drives the repeat button, chosen by the lunar mode.
        if (mIsLunar) {
            this.initLunarRepeatType();
            this.updateLunarRepeatText();
        } else {
            this.initRepeatType();
            this.updateRepeatText();
        }

        // must init remind option first at first time
        this.loadReminderArrays();
        this.loadAllDayReminderArrays();

        // init remind data
        if (mIsAllDay) {
            // All-day events use the all-day reminder list, whose values differ from the timed
            // list; the other set keeps its defaults (-1 minutes, position 0).
            this.initAllDayReminder();
            this.updateAllDayReminderText();
        } else {
            this.initReminder();
            this.updateReminderText();
        }

        this.initDescription();
        // Starts the asynchronous account load, so the calendar button first shows the default
        // label.
        this.initCalendarSelection();

    }

    private void setListeners() {

        // The save and cancel buttons come from the action bar's custom view and stay null when
        // there is no action bar, hence the checks.
        if (mCancelButton != null) {
            mCancelButton.setOnClickListener(mClickListener);
        }
        if (mSaveButton != null) {
            mSaveButton.setOnClickListener(mClickListener);
        }

        titleEdit.setOnTouchListener(mTouchListener);

        startLayout.setOnClickListener(mClickListener);
        endLayout.setOnClickListener(mClickListener);

        lunarSwitch.setOnClickListener(mClickListener);
        allDaySwitch.setOnClickListener(mClickListener);

        lunarSwitch.setOnCheckedChangeListener(mCheckedListener);
        allDaySwitch.setOnCheckedChangeListener(mCheckedListener);

        mAddReminderButton.setOnClickListener(mClickListener);
        mRepeatButton.setOnClickListener(mClickListener);

        mReminderButton.setOnClickListener(mClickListener);

        descriptionEdit.setOnTouchListener(mTouchListener);

        // Each watcher gets its field and its limit: 100 characters for the title, 500 for the
        // description.
        titleEdit.addTextChangedListener(new TextLengthWatcher(this, titleEdit,
                MAX_TITLE_LENGTH));
        descriptionEdit.addTextChangedListener(new TextLengthWatcher(this, descriptionEdit,
                MAX_DESCRIPTION_LENGTH));

        if (isExistingEvent()) {
            // while edit event, the account should be not changed
            mCalendarButton.setEnabled(false);
            mCalendarButton.setClickable(false);
        } else {
            mCalendarButton.setEnabled(true);
            mCalendarButton.setClickable(true);
            mCalendarButton.setOnClickListener(mClickListener);
        }
    }

    /**
     * Returns the field's text, or null when the field or its Editable is null; saveEvent stores
     * this value as it is.
     */
    final String getTextOrNull(final AmigoEditText editText) {
        String text = null;
        if (editText != null) {
            final Editable editable = editText.getText();
            if (editable != null) {
                text = editable.toString();
            }
        }

        return text;
    }

    /**
     * Fills the names in account order, so the array must be at least as long as the account list.
     * It returns the index of the account whose id equals mAccountId, or 0 when none does, so the
     * picker preselects the current calendar.
     */
    private int fillAccountNames(final String[] names) {
        final int N = mCalendarAccounts.size();
        int index = 0;

        for (int i = UNUSED_ZERO_INDEX; i < N; ++i) {
            names[i] = mCalendarAccounts.get(i).mAccountName;
            if (mCalendarAccounts.get(i).mId == mAccountId) {
                index = i;
            }
        }

        return index;
    }

    private void loadIntentData(final Intent intent) {
        mEventInfo = buildEventInfo(intent);
        mReminders = readReminders(intent);
        // The presence of the extra is tracked separately because -1 is a valid ARGB value (opaque
        // white). So the default can't mark "no colour". The colour and reminders are read from
        // the intent argument, which is the new one after onNewIntent.
        mEventColorInitialized = intent.hasExtra(EXTRA_EVENT_COLOR);
        mEventColor = intent.getIntExtra(EXTRA_EVENT_COLOR, NO_VALUE);
        // Loading starts last, so the query sees the new EventInfo, reminders and colour.
        this.startLoading();
    }

    /**
     * Switches the action bar to the custom layout and takes the cancel and save buttons from it,
     * both in the app bar text colour.
     */
    private void setupActionBar() {
        final AmigoActionBar actionBar = this.getAmigoActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.general_action_bar);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            final View customView = actionBar.getCustomView();
            mCancelButton = (AmigoButton) customView.findViewById(R.id.cancel_button);
            mSaveButton = (AmigoButton) customView.findViewById(R.id.save_button);
            mCancelButton.setTextColor(ThemeColors.getAppbarPrimaryColor_T1());
            mSaveButton.setTextColor(ThemeColors.getAppbarPrimaryColor_T1());
        }
    }

    /**
     * The id comes from the last path segment of the data URI; a missing URI or a non-numeric
     * segment leaves -1, which means a new event.
     */
    private AllInOneActivity.EventInfo buildEventInfo(final Intent intent) {
        final AllInOneActivity.EventInfo e = new AllInOneActivity.EventInfo();
        final Uri data = intent.getData();
        long id = NO_VALUE;
        if (data != null) {
            try {
                // Long.parseLong also throws NumberFormatException for a null segment, so that
                // case lands in the catch as well.
                id = Long.parseLong(data.getLastPathSegment());
            } catch (NumberFormatException e1) {
                Log.d(TAG, "Create new event");
            }
        }

        final boolean allDay = intent.getBooleanExtra("allDay", false);
        long begin = intent.getLongExtra("beginTime", NO_VALUE);
        long end = intent.getLongExtra("endTime", NO_VALUE);
        if (end != NO_VALUE) {
            e.endTime = new Time();
            // All-day times are set in UTC, so their date fields match the UTC midnights passed
            // in.
            if (allDay) {
                e.endTime.timezone = Time.TIMEZONE_UTC;
            }
            e.endTime.set(end);
        }
        if (begin != NO_VALUE) {
            e.startTime = new Time();
            if (allDay) {
                e.startTime.timezone = Time.TIMEZONE_UTC;
            }
            e.startTime.set(begin);
        }
        e.id = id;
        e.eventTitle = intent.getStringExtra("title");
        e.calendarId = intent.getLongExtra("calendar_id", NO_VALUE);
        // 16 marks an all-day event
        if (allDay) {
            e.extraLong = 16L;
        } else {
            e.extraLong = 0;
        }

        return e;
    }

    private void startLoading() {
        // Save stays disabled and the form stays hidden behind the progress view until
        // initEditState reverses these steps.
        setSaveEnabled(false);
        this.hideContent();
        this.showProgress();
        this.requestEventData();
    }

    /**
     * Reports a statistics event when the activity was started with the pressure-sensor create
     * action.
     */
    private void logSensorCreate() {
        final Intent intent = this.getIntent();
        if ((intent != null)
                && "gionee.pressure.sensor.action.calendar.event.create".equals(intent.getAction())) {
            StatisticsManager.onEventWithLabel("me_ce", "me_ce_sensor");
        }
    }

    private ArrayList readReminders(final Intent intent) {
        // getSerializableExtra returns null when the extra is absent, and an extra of any type
        // other than ArrayList fails the cast.
        return (ArrayList) intent.getSerializableExtra(EXTRA_REMINDERS);
    }

    /**
     * Three paths: no EventInfo shows the empty message; a stored id starts an asynchronous query
     * whose result goes to mEventLoadListener; id -1 builds a new model from the intent and enters
     * edit state at once.
     */
    private void requestEventData() {
        if (mEventLoader == null) {
            mEventLoader = new AgendaEventQuery(this.getApplicationContext());
        }
        if (mEventInfo == null) {
            this.showEmptyMessage();
        } else if (mEventInfo.id != -1) {
            // The query window defaults to the span between the two parsed bounds and is narrowed
            // to the given start and end when the intent had them.
            final Time startTime = new Time();
            startTime.parse("19700101");
            final Time endTime = new Time();
            endTime.parse("20361231");
            long startMillis = TimeUtils.toMillis(startTime, true);
            long endMillis = TimeUtils.toMillis(endTime, true);

            if (mEventInfo.startTime != null) {
                startMillis = TimeUtils.normalize(mEventInfo.startTime, true);
            }
            if (mEventInfo.endTime != null) {
                endMillis = TimeUtils.normalize(mEventInfo.endTime, true);
            }

            Logger.debug(TAG, "requestData-editevent:" + mEventInfo.id + "-start:" + startMillis);
            mEventLoader.queryEvent(startMillis, endMillis, mEventInfo.id, mEventLoadListener);
        } else {
            Logger.debug(TAG, "requestData-newevent");
            mOriginalEvent = null;
            // mIntent is the newest intent after onNewIntent; on first launch it falls back to the
            // starting intent.
            if (mIntent == null) {
                mIntent = this.getIntent();
            }
            mEvent = new CalendarEventModel(this.getApplicationContext(), mIntent);
            this.initEditState();
        }
    }

    /**
     * Order matters: the times and recurrence go into the model first, then the type, lunar and
     * all-day flags are copied, and only then does initData build the form, since it reads all of
     * these.
     */
    final void initEditState() {
        this.setSaveEnabled(true);
        this.hideProgress();
        this.initEventTimes();
        this.initEventType();
        this.initLunarState();
        this.initAllDayState();
        this.hideLunarSwitchIfNeeded();
        // The scope prompt is shown before the form is filled, and mEditScope keeps its default
        // until one of the Modify listeners runs.
        this.showModifyDialog();
        this.initData();
        this.showContent();
    }

    /**
     * Copies launch parameters into mEvent. The all-day marker applies only to new events, while
     * reminders and colour from the intent apply to any event. Start, end and calendar apply only
     * to new events, and only when given: millis above 0, or an id other than -1.
     */
    private void initEventTimes() {
        long start = -1;
        long end = -1;
        long calendarId = -1;
        if (mEventInfo != null) {
            if (mEventInfo.id == NO_VALUE) {
                mEvent.mAllDay = mEventInfo.extraLong == 16L;
            }
            if (mEventInfo.startTime != null) {
                start = TimeUtils.normalize(mEventInfo.startTime, true);
            }
            if (mEventInfo.endTime != null) {
                end = TimeUtils.normalize(mEventInfo.endTime, true);
            }
            if (mEventInfo.calendarId != NO_VALUE) {
                calendarId = mEventInfo.calendarId;
            }
        }

        if (mReminders != null) {
            mEvent.mReminders = mReminders;
        }

        if (mEventColorInitialized) {
            mEvent.setEventColor(mEventColor);
        }

        if (false == this.isExistingEvent()) {
            if (start > 0) {
                mEvent.mOriginalStart = start;
                mEvent.mStart = start;
            }
            if (end > 0) {
                mEvent.mOriginalEnd = end;
                mEvent.mEnd = end;
            }
            if (calendarId != -1) {
                mEvent.mCalendarId = calendarId;
            }
            mEvent.mSelfAttendeeStatus = 1;
        }

        // Parsing the rule here fills mRecurrence before initData builds the repeat options from
        // it.
        this.loadRecurrenceFlags(mEvent);
    }

    private void initLunarState() {
        mIsLunar = mEvent.mIsLunar;
        Logger.debug(TAG, new StringBuilder().append("EditEventFragment-initLunarState-mIsLunar=")
                .append(String.valueOf(mIsLunar)).toString());
    }

    private void initAllDayState() {
        mIsAllDay = mEvent.mAllDay;
        Logger.debug(TAG, new StringBuilder().append("EditEventFragment-initAllDayState-mIsAllDay=")
                .append(String.valueOf(mIsAllDay)).toString());
    }

    private void showModifyDialog() {
        // Prompts only for stored repeating events; mEditScope starts at MODIFY_SELECTED and is
        // the scope saveEvent passes on.
        if (this.isExistingEvent() && (! TextUtils.isEmpty(mEvent.mRrule))) {
            mEditScope = EventHelper.MODIFY_SELECTED;
            final Resources resources = this.getResources();
            // Offers two items, this event only or all events, with 0 given as the initial index;
            // the Modify listeners receive the choice and the button and cancel events.
            final String[] items = {
                resources.getString(R.string.only_this_event_option),
                    resources.getString(R.string.all_event_option)
            };
            final amigoui.app.r builder = new amigoui.app.r(this);
            builder.c(this.getString(R.string.event_alert_title, new Object[] {
                    mEvent.mTitle
            }));
            builder.a(items, 0, new ModifyOptionListener(this));
            builder.b(R.string.edit_dialog_cancel, new ModifyNegativeListener(this));
            builder.a(R.string.edit_dialog_ok, new ModifyPositiveListener(this));
            builder.a(new ModifyCancelListener(this));
            final amigoui.app.q dialog = builder.E();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    private void initEventType() {
        if (mEvent.mEventType != null) {
            mEventType = mEvent.mEventType;
        } else {
            mEventType = EventType.TYPE_CUSTOM;
        }

        Logger.debug(TAG, new StringBuilder().append("EditEventFragment-initEventType-mEventType=")
                .append(mEventType.getLabel()).toString());
    }

    private void initEventTypeGrid() {

        // A stored event's type is shown as the grid's single item, so no other type can be
        // picked; new events see all types.
        if ((mEventType != null) && isExistingEvent()) {
            final EventTypeItem eventTypeItem = new EventTypeItem();
            eventTypeItem.setLabel(mEventType.getLabel());
            eventTypeItem.setIconId(mEventType.getIconId());
            eventTypeItem.setColor(mEventType.getColor());
            List items = new ArrayList();
            items.add(eventTypeItem);
            mEventTypeGrid.setItems(items);
        } else {
            mEventTypeGrid.showAllTypes();
        }
    }

    private void initTitle() {
        if (TextUtils.isEmpty(mEvent.mTitle)) {
            titleEdit.setText("");
        } else {
            titleEdit.setText(mEvent.mTitle);
        }
    }

    private void initLunarSwitch() {
        if (mIsLunar) {
            lunarSwitch.setChecked(true);
            // while edit event, the lunar option should be not changed
            if (isExistingEvent()) {
                lunarSwitch.setEnabled(false);
            }
        } else {
            lunarSwitch.setChecked(false);
        }
    }

    private void initAllDaySwitch() {
        if (mIsAllDay) {
            allDaySwitch.setChecked(true);
        } else {
            allDaySwitch.setChecked(false);
        }
    }

    /**
     * An empty description leaves the field as it is.
     */
    private void initDescription() {
        final String description = mEvent.mDescription;
        if (! TextUtils.isEmpty(description)) {
            descriptionEdit.setText(description);
        }
    }

    /**
     * A start of zero or less means none was given. Default start and end are then derived from
     * now. Display always uses the device's current zone; given all-day times are UTC midnights,
     * so their dates are read in UTC and kept in that zone.
     */
    private void initTimes() {
        // Example: a new event with no start uses now and the device zone. An all-day start of
        // 00:00 UTC is read in UTC, which keeps 00:00 on the same date; a zone of UTC+8 would show
        // it as 08:00.
        final long defaultStart = mEvent.mStart > 0 ? mEvent.mStart : System.currentTimeMillis();
        final String readZone = mEvent.mAllDay && mEvent.mStart > 0 ? Time.TIMEZONE_UTC
                : Time.getCurrentTimezone();
        if (mEvent.mStart <= 0) {
            // Start date was not set, we need to set it.
            mEvent.mStart = mEventHelper.getDefaultStartMillis(defaultStart);
            mEvent.mEnd = mEventHelper.getDefaultEndMillis(mEvent.mStart);
        }
        // Both times are read in readZone, then relabelled with the device zone and normalized.
        // This keeps the date and clock fields as read, so an all-day event shows its UTC date.
        mTimezone = Time.getCurrentTimezone();

        // Set default times
        mStartTime = new Time(readZone);
        mStartTime.set(mEvent.mStart);
        mStartTime.timezone = mTimezone;
        mStartTime.normalize(true);
        mEndTime = new Time(readZone);
        mEndTime.set(mEvent.mEnd);
        mEndTime.timezone = mTimezone;
        mEndTime.normalize(true);
        // All-day events then get the default start of that day and an end aligned to it.
        if (mEvent.mAllDay) {
            this.adjustForAllDay();
        }

        Logger.debug(TAG, new StringBuilder()
                .append("initTime mTimezone=").append(mTimezone)
                .append("-year=").append(mStartTime.year)
                .append("-month=").append(mStartTime.month + 1)
                .append("-monthDay=").append(mStartTime.monthDay)
                .toString());
        // set date and time text view
        final long startMillis = TimeUtils.normalize(mStartTime, true);
        final long endMillis = TimeUtils.normalize(mEndTime, true);
        this.setDateTimeTexts(startDateText, startTimeText, startMillis);
        this.setDateTimeTexts(endDateText, endTimeText, endMillis);
    }

    /**
     * Passes the all-day labels with the current position; AllDayReminderSelectListener receives
     * the choice.
     */
    final void showAllDayReminderDialog() {
        final amigoui.app.r builder = new amigoui.app.r(this);
        builder.o(R.string.reminder_title);
        builder.a(mAllDayReminderLabels, mAllDayReminderPosition, new AllDayReminderSelectListener(
                this));
        builder.b(R.string.edit_dialog_cancel, new AllDayReminderCancelListener(
                this));
        builder.F();
    }

    /**
     * The list is cleared before the query starts, and AccountLoadListener receives the result.
     */
    private void loadAccounts() {
        mCalendarAccounts.clear();
        new AgendaEventQuery(this.getApplicationContext()).queryAccounts(new AccountLoadListener(
                this));
    }

    /**
     * Reads mCalendarAccounts, so it depends on the account query having delivered. With no sync
     * account it shows the no-account prompt. Otherwise a calendar id of -1 selects the default
     * account and stores its id, while a set id only shows the matching name, or the default label
     * when that id isn't found.
     */
    final void initCalendarAccount() {

        if (false == this.hasSyncAccount()) {
            this.showNoAccountDialog();
        } else if (mCalendarButton != null) {
            if (mEvent.mCalendarId == -1) {
                final AccountItem account = this.findDefaultAccount();
                this.showAccountName(account);
                mAccountId = account.mId;
            } else {
                this.showAccountName(this.findAccountById(mCalendarAccounts,
                        mEvent.mCalendarId));
            }
        }
    }

    /**
     * True when any loaded account is a sync account, and false for an empty list.
     */
    private boolean hasSyncAccount() {
        final Iterator<AccountItem> iterator = mCalendarAccounts.iterator();

        while (iterator.hasNext()) {
            if (iterator.next().isSyncAccount) {
                return true;
            }
        }

        return false;
    }

    private void showNoAccountDialog() {
        if (mNoAccountDialog == null) {
            mNoAccountDialog = new amigoui.app.r(this);
            // The NoAccount listeners receive the add-account press, the no press and
            // cancellation.
            mNoAccountDialog.o(R.string.no_syncable_calendars)
                    .p(R.string.no_account_calendar_update)
                    .a(R.string.add_account, new NoAccountPositiveListener(this))
                    .b(android.R.string.no, new NoAccountNegativeListener(this))
                    .a(new NoAccountCancelListener(this));
            mNoAccountDialog.F();
        }
    }

    final void scheduleCalendarPick() {
        // Posts CalendarPickRunnable on the calendar button with a 200 ms delay.
        mCalendarButton.postDelayed(new CalendarPickRunnable(this), 200L);
    }

    // Prefers the saved default calendar, else the local account, else the first account.
    private AccountItem findDefaultAccount() {
        final String defaultCalendar = Utils.getSharedPreference(this.getApplicationContext(),
                "preference_defaultCalendar", (String) null);
        final Iterator<AccountItem> iterator = mCalendarAccounts.iterator();

        AccountItem item;
        String accountName;
        // With a saved default, the first account whose owner equals it wins; with none, the first
        // LOCAL account whose owner equals its own name wins. If nothing matches, the first
        // account is returned, so the list must not be empty; initCalendarAccount calls this only
        // after hasSyncAccount found an account.
        do {
            if (! iterator.hasNext()) {
                return (AccountItem) mCalendarAccounts.get(0);
            }

            item = iterator.next();
            accountName = item.mOwnerAccount;
        } while (!(defaultCalendar == null ?
                accountName != null && accountName.equals(item.mAccountName) && "LOCAL".equals(item.mAccountType)
                : defaultCalendar.equals(accountName)));

        return item;
    }

    /**
     * The four view helpers toggle the progress, content and empty views by id; startLoading and
     * initEditState use them in pairs.
     */
    private void hideProgress() {
        final View progressBar = this.findViewById(R.id.uiCalendarProgress);
        progressBar.setVisibility(View.GONE);
    }

    private void showProgress() {
        final View progressBar = this.findViewById(R.id.uiCalendarProgress);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideContent() {
        final View content = this.findViewById(R.id.uiCalendarEventEditContent);
        content.setVisibility(View.GONE);
    }

    private void showContent() {
        final View content = this.findViewById(R.id.uiCalendarEventEditContent);
        content.setVisibility(View.VISIBLE);
    }

    /**
     * Used when there is no EventInfo; it also hides the progress view.
     */
    final void showEmptyMessage() {
        this.hideProgress();
        final AmigoTextView empty = (AmigoTextView) this.findViewById(R.id.uiCalendarEmpty);
        empty.setTextColor(ThemeColors.getContentColorPrimaryOnBackgroud_C1());
        empty.setVisibility(View.VISIBLE);
    }

    final boolean isExistingEvent() {
        // mId -1 marks a model not yet stored, and the result is false before any model exists, so
        // calls made during onCreate treat the event as new.
        return (mEvent != null) && (mEvent.mId != -1);
    }

    /**
     * Moves the start to the default start time of its day and aligns the end to the start's day.
     */
    private void adjustForAllDay() {
        // computeDefaultStart gives now for the current day or 8:59 on another day. EventHelper
        // then derives the start from it, and the end from the end time aligned to the start's
        // day.
        long gmtStart = computeDefaultStart(mStartTime);
        mStartTime.set(mEventHelper.getDefaultStartMillis(gmtStart));
        mStartTime.normalize(true);
        mEndTime.set(mEventHelper.getDefaultEndMillis(alignEndDay(mStartTime, mEndTime)));
        mEndTime.normalize(true);
    }

    private void bindViews() {
        mLunarSwitchLayout = (RelativeLayout) findViewById(R.id.lunar_option_layout);
        lunarSwitch = (AmigoSwitch) findViewById(R.id.switcher_lunar_option);
        lunarSwitch.setTextColor(ThemeColors.getContentColorPrimaryOnBackgroud_C1());
        allDaySwitch = (AmigoSwitch) findViewById(R.id.switcher_allday_option);
        allDaySwitch.setTextColor(ThemeColors.getContentColorPrimaryOnBackgroud_C1());
        lunarSwitch.setTextColor(ThemeColors.getContentColorPrimaryOnBackgroud_C1());
        allDaySwitch.setTextColor(ThemeColors.getContentColorPrimaryOnBackgroud_C1());
        mEventTypeGrid = (ActivitiesGridView) findViewById(R.id.vgrid_activities);
        // Type taps reach EventTypeSelectHandler through this listener.
        mEventTypeGrid.setListener(mEventTypeListener);
        titleEdit = (AmigoEditText) findViewById(R.id.edit_title);
        startLayout = (LinearLayout) findViewById(R.id.option_start_layout);
        startDateText = (AmigoTextView) findViewById(R.id.date_start_text);
        startTimeText = (AmigoTextView) findViewById(R.id.time_start_text);

        startDateText.setTextColor(ThemeColors.getContentColorPrimaryOnBackgroud_C1());
        startTimeText.setTextColor(ThemeColors.getContentColorPrimaryOnBackgroud_C1());
        endLayout = (LinearLayout) findViewById(R.id.option_end_layout);
        endDateText = (AmigoTextView) findViewById(R.id.date_end_text);
        endTimeText = (AmigoTextView) findViewById(R.id.time_end_text);
        endDateText.setTextColor(ThemeColors.getContentColorPrimaryOnBackgroud_C1());
        endTimeText.setTextColor(ThemeColors.getContentColorPrimaryOnBackgroud_C1());
        mAddReminderButton = (AmigoButton) findViewById(R.id.add_reminder_button);
        mReminderLayout = (LinearLayout) findViewById(R.id.reminder_layout);
        mRepeatButton = (AmigoButton) findViewById(R.id.repeat_row_button);
        mReminderButton = (AmigoButton) findViewById(R.id.reminder_row_button);
        descriptionEdit = (AmigoEditText) findViewById(R.id.edit_description);
        mCalendarButton = (AmigoButton) findViewById(R.id.calendar_button);
    }

    private void hideLunarSwitchIfNeeded() {
        // The lunar row is hidden for stored events and whenever the language isn't Chinese.
        if (LanguageManager.getInstance().isNotChinese() || isExistingEvent()) {
            mLunarSwitchLayout.setVisibility(View.GONE);
        }
    }

    final void saveEvent() {

        if (mEvent != null) {
            final String title = getTextOrNull(titleEdit);
            final String description = getTextOrNull(descriptionEdit);

            // set eventType
            mEvent.mEventType = mEventType;
            // All-day events are stored as UTC midnights; timed ones get the device zone and
            // millis from mStartTime and mEndTime.
            if (mIsAllDay) {
                normalizeAllDayTimes();
            } else {
                mEvent.mTimezone = mTimezone;
                mEvent.mStart = TimeUtils.normalize(mStartTime, true);
                mEvent.mEnd = TimeUtils.normalize(mEndTime, true);
            }

            // set reminders
            final ArrayList reminders = new ArrayList();
            // At most one reminder is kept, taken from the set that matches the all-day mode; -1
            // minutes gives an empty list, which still replaces the model's reminders.
            if (mIsAllDay) {
                if (-1 != mAllDayReminderMinutes) {
                    reminders.add(CalendarEventModel.ReminderEntry.valueOf(
                            mAllDayReminderMinutes,
                            1));
                }
            } else {
                if (-1 != mReminderMinutes) {
                    reminders.add(CalendarEventModel.ReminderEntry.valueOf(
                            mReminderMinutes,
                            1));
                }
            }
            mEvent.mReminders = reminders;

            // set event info
            mEvent.mTitle = title;
            mEvent.mDescription = description;
            mEvent.mAllDay = mIsAllDay;
            mEvent.mIsLunar = mIsLunar;

            // mAccountId comes from the account choice or from initCalendarAccount.
            mEvent.mCalendarId = mAccountId;

            Logger.debug(TAG, new StringBuilder().append("saveNewEvent mRepeatType=").append(mRepeatType)
                    .append("-mIsLunar ==").append(mIsLunar).append("-mLunarRepeatType=")
                    .append(mLunarRepeatType).append("-mIsAllDay =").append(mIsAllDay)
                    .append("-mEventModify=").append(mEditScope).toString());

            // The rule is built from the lunar or the solar repeat value code, matching the mode.
            if (mIsLunar) {
                this.updateRecurrenceRule(mLunarRepeatType);
            } else {
                this.updateRecurrenceRule(mRepeatType);
            }

            // The toast and the delayed runnable are posted before EventHelper.saveEvent is
            // called, and SaveCallback receives the save's outcome.
            this.showSavedAndFinish();
            mEventHelper.saveEvent(mEvent, mOriginalEvent, mEditScope,
                    new SaveCallback(this));
        }

    }

    private void showSavedAndFinish() {
        mSaving = true;
        ToastUtils.showToast(this.getApplicationContext(),
                this.getString(R.string.event_saved_tips));
        // FinishRunnable runs 1000 ms later on the save button's handler.
        mSaveButton.postDelayed(new FinishRunnable(this), 1000L);
    }

    private void normalizeAllDayTimes() {
        // Keeps the shown date fields and relabels them as UTC midnights. Example: start day 10
        // and end day 10 become 00:00 UTC on day 10 and 00:00 UTC on day 11, exactly one day
        // apart.
        mEvent.mTimezone = Time.TIMEZONE_UTC;
        // Start: use the current date and force the time to 00:00:00
        mStartTime.hour = UNUSED_ZERO_INDEX;
        mStartTime.minute = UNUSED_ZERO_INDEX;
        mStartTime.second = UNUSED_ZERO_INDEX;
        mStartTime.timezone = Time.TIMEZONE_UTC;
        mStartTime.normalize(true);
        final long startMillis = TimeUtils.normalize(mStartTime, true);
        // End: use the current date plus one and force the time to 00:00:00
        mEndTime.monthDay++;
        mEndTime.hour = UNUSED_ZERO_INDEX;
        mEndTime.minute = UNUSED_ZERO_INDEX;
        mEndTime.second = UNUSED_ZERO_INDEX;
        mEndTime.timezone = Time.TIMEZONE_UTC;
        mEndTime.normalize(true);
        long endMillis = TimeUtils.normalize(mEndTime, true);

        // Check if duration is shorter than 1 day.
        if (endMillis < (startMillis + DateUtils.DAY_IN_MILLIS)) {
            // Change duration to 1 day.
            endMillis = startMillis + DateUtils.DAY_IN_MILLIS;
        }
        // Save the properly formatted time.
        mEvent.mStart = startMillis;
        mEvent.mEnd = endMillis;
    }

    /**
     * A click within 1000 ms of the last accepted click returns true without updating
     * mLastClickTime, so the window counts from the accepted click: clicks at 0, 400 and 1200 ms
     * give false, true, false. A negative difference, from a clock set back, counts as a new
     * click.
     */
    final boolean isDoubleClick() {
        final long currentTime = System.currentTimeMillis();
        final long timeD = currentTime - mLastClickTime;
        if ((0 < timeD) && (timeD < 1000L)) {
            return true;
        } else {
            mLastClickTime = currentTime;
            return false;
        }
    }

    final void hideAddReminder() {
        mAddReminderButton.setVisibility(View.GONE);
    }

    final void showReminderRow() {
        mReminderLayout.setVisibility(View.VISIBLE);
    }

    private void initRepeatType() {
        // Starts at the does-not-repeat position. A custom rule maps to value 7, which
        // buildRepeatTypes adds exactly when isCustomRecurrence holds for the same mRecurrence.
        // Otherwise the category from setRepeatCategory selects a value code, and its position is
        // looked up because positions shift when the weekday option is absent.
        int position = mRepeatValues.indexOf(0);
        // Check to see if this is a repeat event
        if (! TextUtils.isEmpty(mEvent.mRrule)) {
            final boolean isCustom = this.isCustomRecurrence();
            if (isCustom) {
                position = mRepeatValues.indexOf(7);
            } else {
                this.setRepeatCategory(mEvent);

                // Example: FREQ=WEEKLY with all five weekdays on a weekday start is not custom,
                // gets category 2, and with options [0,1,2,3,4,5,6] lands on position 2.
                switch (mEvent.mRepeatCategory) {
                    case 1:
                        position = mRepeatValues.indexOf(1);
                        Logger.debug(TAG, new StringBuilder().append("getRepeatTypePosition=")
                                .append(position).toString());
                        break;
                    case 2:
                        position = mRepeatValues.indexOf(2);
                        break;
                    case 3:
                        position = mRepeatValues.indexOf(3);
                        break;
                    case 4:
                        position = mRepeatValues.indexOf(4);
                        break;
                    case 5:
                        position = mRepeatValues.indexOf(5);
                        break;
                    case 6:
                        position = mRepeatValues.indexOf(6);
                        break;
                    default:
                        break;
                }
            }

            Logger.debug(TAG, new StringBuilder().append("getRepeatTypePosition=")
                    .append(mRepeatPosition).append("-isCustomRecurrence=").append(String.valueOf(isCustom)).toString());

        }

        mRepeatPosition = position;
        // mRepeatType is the value code at the chosen position, not the position itself.
        mRepeatType = (Integer) mRepeatValues.get(mRepeatPosition);

    }

    /**
     * Lunar counterpart: it reads the category already stored on the model rather than deriving
     * one, and only 8 and 9 select a lunar option.
     */
    private void initLunarRepeatType() {
        int position = mLunarRepeatValues.indexOf(0);
        // Check to see if this is a repeat event
        if (! TextUtils.isEmpty(mEvent.mRrule)) {
            final boolean isCustom = this.isCustomRecurrence();
            if (isCustom) {
                position = mLunarRepeatValues.indexOf(7);
            } else {
                // 8: lunar monthly, 9: lunar yearly
                switch (mEvent.mRepeatCategory) {
                    case 8:
                        position = mLunarRepeatValues
                                .indexOf(8);
                        break;
                    case 9:
                        position = mLunarRepeatValues
                                .indexOf(9);
                        break;
                    default:
                        break;
                }
            }

            Logger.debug(TAG, new StringBuilder().append("getRepeatTypePosition=")
                    .append(mLunarRepeatPosition).append("-isCustomRecurrence=").append(String.valueOf(isCustom)).toString());
        }

        mLunarRepeatPosition = position;
        mLunarRepeatType = (Integer) mLunarRepeatValues.get(mLunarRepeatPosition);
    }

    private boolean isWeekday() {
        // Uses the start time's weekday, so the every-weekday option depends on the event's start;
        // Saturday and Sunday are excluded.
        return (mStartTime.weekDay != Time.SUNDAY) && (mStartTime.weekDay != Time.SATURDAY);
    }

    private boolean isCustomRecurrence() {
        // A rule counts as custom when none of the fixed options shows it. That covers an interval
        // other than 0 or 1, a count, or a weekly rule that is neither every weekday on a weekday
        // start nor a single day. It also covers a monthly rule that is neither by weekday count
        // nor one positive month day, and an unknown frequency.
        boolean result = false;
        // Examples: INTERVAL=2 or COUNT=10 is custom at once; FREQ=MONTHLY;BYMONTHDAY=-1 is custom
        // because the day counts from the month's end; a rule with frequency 0 is not custom.
        if (((mRecurrence.interval != 0) && (mRecurrence.interval != 1))
                || (mRecurrence.count != 0)) {
            result = true;
        } else if (mRecurrence.freq != 0) {
            switch (mRecurrence.freq) {
                case EventRecurrence.DAILY:
                    break;
                case EventRecurrence.WEEKLY:
                    if (mRecurrence.repeatsOnEveryWeekDay()
                            && this.isWeekday()) {
                        break;
                    } else if (mRecurrence.bydayCount == 1) {
                        break;
                    } else {
                        result = true;
                    }
                    break;
                case EventRecurrence.MONTHLY:
                    if (mRecurrence.repeatsMonthlyOnDayCount()) {
                        break;
                    } else if (mRecurrence.bydayCount == 0
                            && mRecurrence.bymonthdayCount == 1) {
                        if (mRecurrence.bymonthday[0] > 0) {
                            break;
                        } else {
                            result = true;
                        }
                    } else {
                        result = true;
                    }
                    break;
                case EventRecurrence.YEARLY:
                    break;
                default:
                    result = true;
                    break;
            }
        }

        return result;
    }

    final void showRepeatDialog() {
        // Shows mRepeatDialogLabels with the current position; RepeatSelectListener receives the
        // choice.
        final amigoui.app.r builder = new amigoui.app.r(this);
        builder.o(R.string.repeat_title);
        builder.a(mRepeatDialogLabels, mRepeatPosition, new RepeatSelectListener(this));
        builder.b(R.string.edit_dialog_cancel, new RepeatCancelListener(this));
        builder.F();
    }

    final void showLunarRepeatDialog() {
        final amigoui.app.r builder = new amigoui.app.r(this);
        builder.o(R.string.repeat_title);
        builder.a(mLunarRepeatOptions, mLunarRepeatPosition, new LunarRepeatSelectListener(this));
        builder.b(R.string.edit_dialog_cancel, new LunarRepeatCancelListener(
                this));
        builder.F();
    }

    final void updateRepeatText() {
        String label = (String) (mRepeatLabels.get(mRepeatPosition));
        // Position 0, no repeat, shows its label alone; any other label is inserted into the
        // repeat_setting format.
        if (mRepeatPosition != 0) {
            label = String.format(this.getString(R.string.repeat_setting), label);
        }
        mRepeatButton.setText(label);
    }

    final void updateLunarRepeatText() {
        // Shares the repeat button with the solar text, so whichever update runs last sets it.
        String label = (String) (mLunarRepeatLabels.get(mLunarRepeatPosition));
        if (mLunarRepeatPosition != 0) {
            label = String.format(this.getString(R.string.repeat_setting), label);
        }
        mRepeatButton.setText(label);
    }

    private void loadReminderArrays() {
        // Labels and minute values come from two resource arrays that must have the same length
        // and order, since one position indexes both.
        final Resources r = this.getResources();
        mReminderLabels = r.getStringArray(R.array.reminder_minutes_labels);
        mReminderOptionLabels.clear();
        mReminderOptionLabels.addAll(Arrays.asList(mReminderLabels));
        mReminderOptionValues.clear();
        final ArrayList buffer = this.loadIntegerList(r, R.array.reminder_minutes_values);
        mReminderOptionValues.addAll(buffer);
    }

    private void initCalendarSelection() {
        // Takes the model's calendar id, shows the default label until accounts arrive, and starts
        // the account query.
        mAccountId = mEvent.mCalendarId;
        this.showAccountName((AccountItem) null);
        this.loadAccounts();
    }

    private void loadAllDayReminderArrays() {
        final Resources r = this.getResources();
        mAllDayReminderLabels = r.getStringArray(R.array.all_day_reminder_minutes_labels);
        mAllDayReminderLabelList.clear();
        mAllDayReminderLabelList.addAll(Arrays.asList(mAllDayReminderLabels));
        mAllDayReminderValues.clear();
        final ArrayList buffer = this.loadIntegerList(r, R.array.all_day_reminder_minutes_values);
        mAllDayReminderValues.addAll(buffer);
    }

    /**
     * Only the first stored reminder is shown. With none, mReminderMinutes is -1.
     */
    private void initReminder() {
        final ArrayList reminder = mEvent.mReminders;
        mReminderMinutes = NO_VALUE;
        if ((reminder != null) && (reminder.size() > 0)) {
            final CalendarEventModel.ReminderEntry entry = (CalendarEventModel.ReminderEntry) reminder
                    .get(0);
            if (entry != null) {
                mReminderMinutes = entry.getMinutes();
            }
        }

        // Example: a reminder of 15 minutes gives the position of 15 in the options; a value that
        // isn't offered gives position 0.
        mReminderPosition = this.indexOrZero(mReminderOptionValues, mReminderMinutes);
    }

    private void initAllDayReminder() {
        final ArrayList reminder = mEvent.mReminders;
        mAllDayReminderMinutes = NO_VALUE;

        if ((reminder != null) && (reminder.size() > 0)) {
            final CalendarEventModel.ReminderEntry entry = (CalendarEventModel.ReminderEntry) reminder
                    .get(0);
            if (entry != null) {
                mAllDayReminderMinutes = entry.getMinutes();
            }
        }

        mAllDayReminderPosition = this.indexOrZero(mAllDayReminderValues, mAllDayReminderMinutes);
    }

    final void updateReminderText() {
        // Same format rule as updateRepeatText, using reminder_row_title; both reminder updates
        // write to mReminderButton.
        String label = (String) (mReminderOptionLabels.get(mReminderPosition));
        if (mReminderPosition != 0) {
            label = String.format(this.getString(R.string.reminder_row_title), label);
        }
        mReminderButton.setText(label);
    }

    final void updateAllDayReminderText() {
        String label = (String) (mAllDayReminderLabelList.get(mAllDayReminderPosition));
        if (mAllDayReminderPosition != 0) {
            label = String.format(this.getString(R.string.reminder_row_title), label);
        }
        mReminderButton.setText(label);
    }

    final void showReminderDialog() {
        final amigoui.app.r builder = new amigoui.app.r(this);
        builder.o(R.string.reminder_title);
        builder.a(mReminderLabels, mReminderPosition, new ReminderSelectListener(this));
        builder.b(R.string.edit_dialog_cancel, new ReminderCancelListener(this));
        builder.F();
    }

    final void showCalendarDialog() {
        final amigoui.app.r builder = new amigoui.app.r(this);
        builder.c(this.getResources().getString(R.string.account_select));

        // The array is sized to the account list, so fillAccountNames fills every slot, and the
        // current account's index becomes the selected position.
        final String[] accountNames = new String[mCalendarAccounts.size()];
        final int selectedPos = this.fillAccountNames(accountNames);
        builder.a(accountNames,
                selectedPos, new CalendarSelectListener(
                        this));
        builder.b(R.string.edit_dialog_cancel, new CalendarCancelListener(this));
        builder.F();

    }

    final void loadRepeatOptions(final Time now) {
        // Solar options come from buildRepeatTypes, lunar ones from CalendarEventBinder, which is
        // also told whether the rule is custom.
        this.buildRepeatTypes(now);

        // init lunar repeat options
        mLunarRepeatOptions = CalendarEventBinder.buildLunarRepeatOptions(this, now,
                mLunarRepeatLabels, mLunarRepeatValues, this.isCustomRecurrence());
    }

    private long computeDefaultStart(final Time today) {
        // Returns the current time when today is the current day; otherwise it returns 8:59 on
        // today's date in today's zone.
        final Time now = new Time(Time.getCurrentTimezone());
        now.setToNow();
        now.normalize(true);

        if (TimeUtils.isSameDay(now, today)) {
            return System.currentTimeMillis();
        }

        // Otherwise 8:59 on the given day
        final Time defaultTime = new Time(today);
        defaultTime.hour = 8;
        defaultTime.minute = 59;
        return TimeUtils.toMillis(defaultTime, true);
    }

    // Repeat values: 0 none, 1 daily, 2 weekdays, 3 weekly, 4 monthly by weekday,
    // 5 monthly by date, 6 yearly, 7 custom
    private void buildRepeatTypes(final Time now) {
        final Resources r = this.getResources();
        // Day names in Sunday-first order, so Time.weekDay, which is 0 for Sunday, indexes them.
        final String[] days = {
                DateUtils.getDayOfWeekString(Calendar.SUNDAY, DateUtils.LENGTH_MEDIUM),
                DateUtils.getDayOfWeekString(Calendar.MONDAY, DateUtils.LENGTH_MEDIUM),
                DateUtils.getDayOfWeekString(Calendar.TUESDAY, DateUtils.LENGTH_MEDIUM),
                DateUtils.getDayOfWeekString(Calendar.WEDNESDAY, DateUtils.LENGTH_MEDIUM),
                DateUtils.getDayOfWeekString(Calendar.THURSDAY, DateUtils.LENGTH_MEDIUM),
                DateUtils.getDayOfWeekString(Calendar.FRIDAY, DateUtils.LENGTH_MEDIUM),
                DateUtils.getDayOfWeekString(Calendar.SATURDAY, DateUtils.LENGTH_MEDIUM),
        };
        final String[] ordinals = r.getStringArray(R.array.ordinal_labels);
        final ArrayList options = new ArrayList(0);
        final ArrayList values = new ArrayList(0);

        options.add(r.getString(R.string.does_not_repeat));
        values.add(0);

        options.add(r.getString(R.string.every_day));
        values.add(1);

        // Every-weekday is offered only when the start falls on a weekday, so on weekends each
        // later option sits one position earlier.
        if (this.isWeekday()) {
            options.add(r.getString(R.string.every_weekday));
            values.add(2);
        }

        options.add(String.format(r.getString(R.string.every_weeks), days[now.weekDay]));
        values.add(3);

        // Ordinal of the weekday within its month: day 15 gives (15 - 1) / 7 = 2, the third; days
        // 29 to 31 give 4, so ordinal_labels needs at least five entries.
        final int dayNumber = (now.monthDay - 1) / 7;
        final String dayString = days[now.weekDay];
        options.add(String.format(r.getString(R.string.every_month_on_day_count), ordinals[dayNumber], dayString));
        values.add(4);

        options.add(String.format(r.getString(R.string.every_month_on_day), now.monthDay));
        values.add(5);

        final long when = TimeUtils.normalize(now, true);

        final String format = r.getString(R.string.relative_day);
        // The yearly label shows an abbreviated month with the 24-hour flag when the device uses
        // 24-hour time, and default formatting otherwise.
        final int flags = DateFormat.is24HourFormat(this.getApplicationContext())
                ? DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_24HOUR : 0;
        options.add(String.format(format, DateUtils.formatDateTime(
                this.getApplicationContext(), when, flags)));
        values.add(6);

        // Custom is offered only when the current rule is custom, and then it is the last value,
        // 7.
        if (isCustomRecurrence()) {
            options.add(r.getString(R.string.custom_repeat));
            values.add(7);
        }

        // The lists are refilled in place; the dialog labels are an array built from the same
        // options.
        mRepeatValues.clear();
        mRepeatValues.addAll(values);
        mRepeatLabels.clear();
        mRepeatLabels.addAll(options);
        mRepeatDialogLabels = (String[]) options.toArray(new String[0]);
    }

    public void showDateTimePicker(final Context context, final long millis, final long minDate, final View picker) {

        if (context != null) {
            final Calendar calendar = Calendar.getInstance();
            // The Calendar is set to millis first and then given mTimezone, which keeps the
            // instant and recomputes its fields in that zone.
            calendar.setTimeInMillis(millis);
            calendar.setTimeZone(TimeZone.getTimeZone(mTimezone));
            final DateSetListener listener = new DateSetListener(this, picker);
            // The last argument is true only for timed events; DateSetListener receives the result
            // together with the picker view.
            final DateFieldView dateTimePickerDialog = new DateFieldView(context, 7,
                    listener, calendar, minDate, !mIsAllDay);
            dateTimePickerDialog.show();
        }

    }

    @Override
    public void onBackPressed() {
        // Does nothing while saving. A new event with an empty title is abandoned with a toast.
        // Anything else, including a stored event whose title was cleared, is saved rather than
        // just left.
        if (false == mSaving) {
            final String title = getTextOrNull(titleEdit);
            if ((false == this.isExistingEvent()) && (TextUtils.isEmpty(title))) {
                ToastUtils.showToast(this.getApplicationContext(),
                        this.getString(R.string.abandon_leaving_tips));
                super.onBackPressed();
            } else {
                this.saveEvent();
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action bar must be set up before setListeners wires its save and cancel buttons, and
        // mEventHelper must exist before loadIntentData, since the new-event path reaches
        // initTimes synchronously.
        this.setContentView(R.layout.calendar_edit);

        this.setupActionBar();

        this.bindViews();
        this.setListeners();
        mEventHelper = new EventHelper(this.getApplicationContext());

        this.loadIntentData(this.getIntent());
        this.logSensorCreate();
    }

    @Override
    protected void onDestroy() {
        // Releases the no-account prompt reference.
        mNoAccountDialog = null;
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        // The new intent is stored so requestEventData builds a new model from it, and then the
        // whole load runs again.
        mIntent = intent;
        this.loadIntentData(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the saving flag, so back presses save again after the user returns to the
        // activity.
        mSaving = false;
    }
}
