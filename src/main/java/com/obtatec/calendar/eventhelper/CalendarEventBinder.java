package com.obtatec.calendar.eventhelper;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.Time;

import com.obtatec.calendar.R;
import com.obtatec.calendar.lunar.LunarUtil;
import com.obtatec.calendar.provider.EventsContract;

import java.util.ArrayList;

/**
 * Fills the model parts the instance cursor holds beyond the indexed columns, and builds the lunar
 * repeat choices of the edit screen.
 */
public final class CalendarEventBinder {

    private CalendarEventBinder() {
    }

    /** Reads the lunar flag, event type and event colour by column name, where present. */
    public static void fillFromCursor(Cursor cursor, CalendarEventModel event) {
        // getColumnIndex gives -1 for a column the cursor lacks; the field then keeps its value.
        int lunarIndex = cursor.getColumnIndex(EventsContract.IS_LUNAR);
        if (lunarIndex >= 0) {
            // Only the value 1 counts as lunar.
            event.mIsLunar = cursor.getInt(lunarIndex) == 1;
        }
        int typeIndex = cursor.getColumnIndex(EventsContract.EVENT_TYPE);
        if (typeIndex >= 0) {
            event.mEventType = EventType.fromTypeValue(cursor.getInt(typeIndex));
        }
        int colorIndex = cursor.getColumnIndex(EventsContract.EVENT_COLOR);
        // A null colour leaves mEventColorInitialized false, so saving writes no colour.
        if (colorIndex >= 0 && !cursor.isNull(colorIndex)) {
            event.setEventColor(cursor.getInt(colorIndex));
        }
    }

    /**
     * Repeat choices for a lunar event starting on now's date: values 0 (none), 8 (every lunar
     * month), 9 (every lunar year) and, for a rule the choices cannot show, 7 (custom). labels
     * and values are refilled; the labels are returned as an array.
     */
    public static String[] buildLunarRepeatOptions(Context context, Time now, ArrayList labels,
            ArrayList values, boolean isCustom) {
        // Both lists are cleared first, so index i of labels always pairs with index i of values.
        labels.clear();
        values.clear();
        labels.add(context.getString(R.string.does_not_repeat));
        values.add(0);

        String lunarDate = LunarUtil.getLunarDayText(context, now.year, now.month, now.monthDay, false);
        // A missing lunar date leaves an empty slot in the yearly label rather than the text
        // "null".
        if (TextUtils.isEmpty(lunarDate)) {
            lunarDate = "";
        }
        labels.add(context.getString(R.string.every_lunar_month));
        values.add(8);
        labels.add(String.format(context.getString(R.string.every_lunar_year), lunarDate));
        values.add(9);

        // Custom is appended last, so the first three indexes are always 0, 8 and 9.
        if (isCustom) {
            labels.add(context.getString(R.string.custom_repeat));
            values.add(7);
        }
        // The array is a copy; later changes to labels don't reach it.
        return (String[]) labels.toArray(new String[0]);
    }
}
