/*
 * Turns calendar event models into day-view cards, and opens an event's detail screen when a card
 * is prepared. distributeEvents spreads each event into per-day lists over a window of days that
 * starts at a Julian day. createEventItems builds titled cards for a single day, with a subtitle
 * from getTimeSpanText that shows the event's clock times relative to that day. Each card keeps
 * the event id and its start and end millis, which prepare later puts into the intent that
 * launches the detail activity before it reports a statistics event.
 */
package com.obtatec.calendar.eventhelper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.Time;

import com.obtatec.calendar.R;
import com.obtatec.calendar.day.DayCard;
import com.obtatec.calendar.display.TimeUtils;
import com.obtatec.calendar.event.EventDetailsAcitivity;
import com.obtatec.calendar.provider.EventsProvider;
import com.obtatec.calendar.statistics.StatisticsManager;
import com.obtatec.framework.util.DateFormats;
import com.obtatec.framework.log.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class SimpleDayEvent extends DayCard {
    private static final String TAG = "SimpleDayEvent";
    /**
     * Copied from CalendarEventModel.mId, mStart and mEnd by the two factory methods; prepare
     * sends them to the detail screen and isShownAt compares against endTime.
     */
    private long eventId;
    private long start;
    private long endTime;
    
    /**
     * Returns an empty string for a null or all-day event, or when the event neither starts nor
     * ends within day, such as one running from yesterday to tomorrow. Example for day the 10th:
     * 09:00 to 10:30 on the 10th gives "09:00 - 10:30"; 22:00 on the 10th to 02:00 on the 11th
     * gives "22:00" plus the event_start_field text; 20:00 on the 9th to 08:00 on the 10th gives
     * "08:00" plus the event_end_field text.
     */
    private static String getTimeSpanText(Context context, Time day, CalendarEventModel event) {
        String s = "";
        
        if (event != null && !event.mAllDay) {
            Time eventTime = new Time(Time.getCurrentTimezone());
            eventTime.set(event.mStart);
            long eventStartTime = TimeUtils.toMillis(eventTime, true);
            eventTime.set(event.mEnd);
            long eventEndTime = TimeUtils.toMillis(eventTime, true);
            // getDayStartMillis zeroes the fields of the Time it is given, so day is copied first
            // to leave the caller's value unchanged.
            long todayStart = getDayStartMillis(new Time(day));
            
            Time tomorrowTime = new Time(day);
            // The start of the next day closes today's half-open range [todayStart,
            // tomorrowStart).
            tomorrowTime.monthDay += 1;
            long tomorrowStart = getDayStartMillis(tomorrowTime);
            if (todayStart <= eventStartTime && eventStartTime < tomorrowStart) {
                // An end exactly at tomorrowStart counts as the next day, so the start-only form
                // is used.
                if (eventEndTime < tomorrowStart) {
                    s = formatHourMinute(eventStartTime) + " - " + formatHourMinute(eventEndTime);
                } else {
                    s = formatHourMinute(eventStartTime) + " " + context.getResources().getString(R.string.event_start_field);
                }
            } else if (todayStart <= eventEndTime && eventEndTime < tomorrowStart) {
                s = formatHourMinute(eventEndTime) + " " + context.getResources().getString(R.string.event_end_field);
            }
        }
        
        return s;
    }
    
    // Adds one item per covered day slot to the matching list in dayList.
    public static void distributeEvents(int julianTodayStart, int maxItems, ArrayList events,
            ArrayList dayList) {
        if (events != null) {
            Iterator iterator = events.iterator();
            
            while (iterator.hasNext()) {
                CalendarEventModel event = (CalendarEventModel) iterator.next();
                // Offsets are relative to julianTodayStart, and endDay is exclusive, hence the +1.
                // Example: with julianTodayStart 100 and maxItems 7, event days 98 to 101 give
                // startDay -2 and endDay 2; startDay is clamped to 0, so items go to lists 0 and
                // 1. Event days 105 to 110 give 5 and 11; endDay is cut to 7, so items go to lists
                // 5 and 6.
                int startDay = event.mStartDay - julianTodayStart;
                int endDay = event.mEndDay - julianTodayStart + 1;
                if (startDay < maxItems || endDay >= 0) {
                    if (startDay < 0) {
                        startDay = 0;
                    }
                    
                    // Events wholly before the window fail endDay >= 0 here. One starting at or
                    // past maxItems adds nothing, because either this check fails or endDay is
                    // capped to maxItems and the loop is empty.
                    if (startDay <= maxItems && endDay >= 0) {
                        if (endDay > maxItems) {
                            endDay = maxItems;
                        }
                        
                        // dayList must hold a list at every index below the capped endDay. These
                        // cards get only the id, the times and the icon, with no title or
                        // subtitle.
                        for (int day = startDay; day < endDay; ++day) {
                            SimpleDayEvent item = new SimpleDayEvent();
                            item.eventId = event.mId;
                            item.setIconResource(event.mEventType.getIconId());
                            item.start = event.mStart;
                            item.endTime = event.mEnd;
                            ((ArrayList) dayList.get(day)).add(item);
                        }
                    }
                }
            }
        }
        
    }
    
    /**
     * Unlike distributeEvents, this makes one full card per event in todayList, in list order,
     * with the title, a time-span subtitle for day and an empty tag; todayList must not be null.
     */
    public static void createEventItems(Context context, ArrayList todayList, ArrayList dayEvents,
            Time day) {
        Iterator iterator = todayList.iterator();
        
        while (iterator.hasNext()) {
            CalendarEventModel event = (CalendarEventModel) iterator.next();
            SimpleDayEvent item = new SimpleDayEvent();
            item.eventId = event.mId;
            item.start = event.mStart;
            item.endTime = event.mEnd;
            item.setTitle(event.mTitle);
            item.setSubtitle(getTimeSpanText(context, day, event));
            item.setTag("");
            item.setIconResource(event.mEventType.getIconId());
            dayEvents.add(item);
        }
    }
    
    /**
     * Mutates time in place to midnight and returns it converted to millis.
     */
    private static long getDayStartMillis(Time time) {
        time.hour = 0;
        time.minute = 0;
        time.second = 0;
        return TimeUtils.toMillis(time, true);
    }
    
    /**
     * Sets the 24-hour pattern on the formatter from DateFormats before each use, so a time of
     * 9:05 pm prints as 21:05.
     */
    private static String formatHourMinute(long value) {
        SimpleDateFormat f = DateFormats.getSimpleDateFormat();
        f.applyPattern("HH:mm");
        return f.format(new Date(value));
    }
    
    @Override
    public boolean isShownAt(Time t) {
        return TimeUtils.normalize(t, true) > this.endTime;
    }
    
    @Override
    public void prepare(Context c) {
        Logger.debug(TAG, "startDetailActivity:" + this.eventId + "-" + this.start + ":" + this.endTime);
        // Explicit intent to the detail activity. Its data URI is EventsProvider.CONTENT_URI with
        // "events/<id>" appended, and beginTime and endTime carry the event's start and end
        // millis.
        Intent eventIntent = new Intent("android.intent.action.VIEW");
        Uri uri = EventsProvider.CONTENT_URI;
        Uri.Builder builder = uri.buildUpon();
        builder.appendEncodedPath("events/" + this.eventId);
        eventIntent.setData(builder.build());
        eventIntent.setClass(c, EventDetailsAcitivity.class);
        eventIntent.putExtra("beginTime", this.start);
        eventIntent.putExtra("endTime", this.endTime);
        c.startActivity(eventIntent);
        // Uses the same id string as StatisticsManager.startEventDetails, labelled with the
        // day-view source.
        StatisticsManager.onEventWithLabel("start_event_details",
                StatisticsManager.sourceDayView);
    }
}
