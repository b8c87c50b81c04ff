package com.android.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;

import com.obtatec.calendar.CalendarMainActivity;

/**
 * The entry other screens return to. It brings up the month screen (the one already running, if
 * any) and finishes.
 */
public class AllInOneActivity extends Activity {

    /** What a screen was asked to show or edit: an event, its times and flags. */
    public static class EventInfo {
        public long id;
        public String eventTitle;
        public long calendarId;
        public Time startTime;
        public Time endTime;
        /** 16 marks an all-day event. */
        public long extraLong;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, CalendarMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
