package com.android.calendar.selectcalendars;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.calendar.R;
import com.obtatec.calendar.provider.EventsContract;

/**
 * Lists calendars from a calendars cursor: name, colour and a check mark that shows the row's
 * visible value. The rows are copied out of the cursor, so toggling a row changes only this list.
 */
public class SelectCalendarsSimpleAdapter extends BaseAdapter {
    private final Context mContext;
    private final LayoutInflater mInflater;
    private final int mLayout;
    private long[] mIds = new long[0];
    private String[] mNames = new String[0];
    private int[] mColors = new int[0];
    private int[] mVisible = new int[0];

    public SelectCalendarsSimpleAdapter(Context context, int layout, Cursor cursor) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mLayout = layout;
        changeCursor(cursor);
    }

    /** Takes the rows of the cursor (null empties the list); the caller keeps owning the cursor. */
    public void changeCursor(Cursor cursor) {
        int count = cursor == null ? 0 : cursor.getCount();
        mIds = new long[count];
        mNames = new String[count];
        mColors = new int[count];
        mVisible = new int[count];
        if (cursor != null) {
            int idIndex = cursor.getColumnIndexOrThrow(EventsContract._ID);
            int nameIndex = cursor.getColumnIndex(EventsContract.CALENDAR_DISPLAY_NAME);
            int accountIndex = cursor.getColumnIndex(EventsContract.ACCOUNT_NAME);
            int typeIndex = cursor.getColumnIndex(EventsContract.ACCOUNT_TYPE);
            int colorIndex = cursor.getColumnIndex(EventsContract.CALENDAR_COLOR);
            int visibleIndex = cursor.getColumnIndexOrThrow(EventsContract.VISIBLE);
            cursor.moveToPosition(-1);
            for (int i = 0; cursor.moveToNext(); i++) {
                mIds[i] = cursor.getLong(idIndex);
                String name = nameIndex >= 0 ? cursor.getString(nameIndex) : null;
                if (typeIndex >= 0 && EventsContract.ACCOUNT_TYPE_LOCAL.equalsIgnoreCase(cursor.getString(typeIndex))) {
                    name = mContext.getString(R.string.calendar_account_local);
                } else if (TextUtils.isEmpty(name) && accountIndex >= 0) {
                    name = cursor.getString(accountIndex);
                }
                mNames[i] = name;
                mColors[i] = colorIndex >= 0 && !cursor.isNull(colorIndex) ? (int) cursor.getLong(colorIndex) : 0xff888888;
                mVisible[i] = cursor.getInt(visibleIndex);
            }
        }
        notifyDataSetChanged();
    }

    public int getVisible(int position) {
        return mVisible[position];
    }

    public void setVisible(int position, int visible) {
        mVisible[position] = visible;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mIds.length;
    }

    @Override
    public Object getItem(int position) {
        return mNames[position];
    }

    @Override
    public long getItemId(int position) {
        return mIds[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : mInflater.inflate(mLayout, parent, false);
        ((TextView) view.findViewById(R.id.calendar_item_name)).setText(mNames[position]);
        view.findViewById(R.id.calendar_item_color).setBackgroundColor(mColors[position]);
        ((CheckBox) view.findViewById(R.id.calendar_item_check)).setChecked(mVisible[position] != 0);
        return view;
    }
}
