/*
 * Shows the calendars returned by AgendaEventQuery as a checkable list so the user can choose
 * calendars to clear. Each tapped row flips the adapter's visible flag and adds or removes its
 * calendar id in selectedIds, and the clear button is enabled only while that list is non-empty.
 * swapCursor installs a new cursor whose visible column is reset to 0 and drops any earlier
 * selection, keeping the checks and selectedIds in step. Button clicks, dialog clicks and query
 * results go to separate listener classes that are given this activity.
 */
package com.obtatec.calendar.event;

import amigoui.app.AmigoActionBar;
import amigoui.widget.AmigoButton;
import amigoui.widget.AmigoListView;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.android.calendar.Utils;
import com.android.calendar.selectcalendars.SelectCalendarsSimpleAdapter;
import com.obtatec.calendar.BaseCalendarActivity;
import com.obtatec.calendar.R;
import com.obtatec.calendar.eventhelper.AgendaEventQuery;
import com.obtatec.framework.log.Logger;

import java.util.ArrayList;

public class ClearableCalendarsActivity extends BaseCalendarActivity
  implements AdapterView.OnItemClickListener
{
  private static final String TAG = "clearCalendar";
  private static final int DEFAULT_FLAG = 0;
  private SelectCalendarsSimpleAdapter mAdapter;
  private Cursor mCursor;
  private AmigoListView listView;
  Handler mHandler;
  AmigoButton clearButton;
  /**
   * Holds the Long ids of rows checked since the last cursor swap.
   */
  ArrayList selectedIds = new ArrayList<Long>();
  amigoui.app.q dialog;
  amigoui.app.x progressDialog = null;
  private View.OnClickListener clickListener = new ClearCalendarsClickListener(this);
  DialogInterface.OnClickListener dialogClickListener = new ConfirmClickListener(this);

  private void toggleCalendar(int position)
  {
    Logger.log("clearCalendar", "Toggling calendar at " + position);
    long calendarId = this.mAdapter.getItemId(position);
    // XOR with 1 flips the flag: 1 becomes 0 and 0 becomes 1.
    int visible = this.mAdapter.getVisible(position) ^ 0x1;
    this.mAdapter.setVisible(position, visible);
    // Checked rows add their id; unchecked rows remove it by value, since the Long overload keeps
    // the id from being taken as an index.
    if (visible != 0)
      this.selectedIds.add(Long.valueOf(calendarId));
    else if (this.selectedIds.contains(calendarId))
      this.selectedIds.remove(Long.valueOf(calendarId));
    if (!this.selectedIds.isEmpty())
      this.clearButton.setEnabled(true);
    else
      this.clearButton.setEnabled(false);
  }

  final void swapCursor(Cursor cursor)
  {
    // The incoming cursor is closed inside clearVisibleColumn, so only the copy is kept.
    Cursor cleared = clearVisibleColumn(cursor);
    this.mAdapter.changeCursor(cleared);
    this.mCursor = cleared;
    // Every row starts unchecked in the new cursor, so the old selection and the enabled button
    // are reset to match.
    if (!this.selectedIds.isEmpty())
    {
      this.selectedIds.clear();
      this.clearButton.setEnabled(false);
    }
  }

  private amigoui.app.x createProgressDialog()
  {
    amigoui.app.x dialog = new amigoui.app.x(this);
    dialog.setMessage(getString(R.string.clear_events_progress));
    dialog.setIndeterminate(true);
    dialog.setCancelable(false);
    return dialog;
  }

  /**
   * Copies every row into an in-memory cursor, reading all values as strings and forcing the
   * visible column to "0"; the input must have a visible column and is closed before returning, so
   * callers must not use it afterwards.
   */
  public Cursor clearVisibleColumn(Cursor cursor)
  {
    String[] columnNames = cursor.getColumnNames();
    int nameCount = columnNames.length;
    int j = 0;
    // This loop only logs the column names.
    while (j < nameCount)
    {
      String name = columnNames[j];
      Logger.log("clearCalendar", "string " + name);
      j++;
    }
    MatrixCursor cleared = new MatrixCursor(cursor.getColumnNames());
    int columnCount = cursor.getColumnCount();
    String[] row = new String[columnCount];
    Logger.log("clearCalendar", "count " + cursor.getColumnCount());
    while (cursor.moveToNext())
    {
      int k = 0;
      while (k < columnCount)
      {
        row[k] = cursor.getString(k);
        k++;
      }
      row[cursor.getColumnIndex("visible")] = String.valueOf(0);
      cleared.addRow(row);
    }
    cursor.close();
    return cleared;
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.clear_calendars_activity);
    AmigoActionBar actionBar = getAmigoActionBar();
    if (actionBar != null)
    {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setTitle(R.string.clear_calendars_title);
    }
    this.listView = ((AmigoListView)findViewById(R.id.clear_calendars_list));


    this.mHandler = new Handler();

    this.clearButton = ((AmigoButton)findViewById(R.id.btn_clear_calendar_ok));
    // The button stays disabled until a row is checked; both buttons share one click listener.
    if (this.clearButton != null)
    {
      this.clearButton.setOnClickListener(this.clickListener);
      this.clearButton.setEnabled(false);
    }
    AmigoButton cancelButton = (AmigoButton)findViewById(R.id.btn_clear_calendar_cancel);
    if (cancelButton != null)
      cancelButton.setOnClickListener(this.clickListener);

    // The adapter starts with no cursor, so the list is empty until one is supplied.
    this.mAdapter = new SelectCalendarsSimpleAdapter(this, R.layout.clear_calendars_item, null);
    this.listView.setAdapter(this.mAdapter);
    this.listView.setOnItemClickListener(this);

    this.progressDialog = createProgressDialog();

    // The query result is delivered to ClearCalendarsQueryListener, which is given this activity.
    new AgendaEventQuery(this).query(new ClearCalendarsQueryListener(this));
  }

  protected void onDestroy()
  {
    super.onDestroy();
    if (this.mCursor != null)
    {
      // Detaching the cursor from the adapter before closing it keeps the list from reading a
      // closed cursor.
      this.mAdapter.changeCursor(null);
      this.mCursor.close();
      this.mCursor = null;
    }
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // Ignores positions at or beyond the adapter's row count.
    if ((this.mAdapter != null) && (this.mAdapter.getCount() > position))
      toggleCalendar(position);
  }

  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean bool;
    // The up arrow returns to the calendar home screen instead of using the default handling.
    if (android.R.id.home == item.getItemId())
    {
      Utils.returnToCalendarHome(this);
      bool = true;
    }
    else
    {
      bool = super.onOptionsItemSelected(item);
    }
    return bool;
  }
}
