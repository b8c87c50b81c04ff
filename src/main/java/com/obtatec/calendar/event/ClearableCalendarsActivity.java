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
  ArrayList selectedIds = new ArrayList<Long>();
  amigoui.app.q dialog;
  amigoui.app.x progressDialog = null;
  private View.OnClickListener clickListener = new ClearCalendarsClickListener(this);
  DialogInterface.OnClickListener dialogClickListener = new ConfirmClickListener(this);

  private void toggleCalendar(int paramInt)
  {
    Logger.log("clearCalendar", "Toggling calendar at " + paramInt);
    long l = this.mAdapter.getItemId(paramInt);
    // The adapter's visible flag doubles as the selection mark, and XOR with 1 flips it between 0
    // and 1.
    int visible = this.mAdapter.getVisible(paramInt) ^ 0x1;
    this.mAdapter.setVisible(paramInt, visible);
    if (visible != 0)
      this.selectedIds.add(Long.valueOf(l));
    else if (this.selectedIds.contains(l))
      this.selectedIds.remove(Long.valueOf(l));
    // The clear button is enabled exactly while at least one calendar is selected.
    if (!this.selectedIds.isEmpty())
      this.clearButton.setEnabled(true);
    else
      this.clearButton.setEnabled(false);
  }

  final void swapCursor(Cursor paramCursor)
  {
    // The new cursor starts with nothing marked, so the old ids are stale and get dropped.
    Cursor localCursor = clearVisibleColumn(paramCursor);
    this.mAdapter.changeCursor(localCursor);
    this.mCursor = localCursor;
    if (!this.selectedIds.isEmpty())
    {
      this.selectedIds.clear();
      this.clearButton.setEnabled(false);
    }
  }

  private amigoui.app.x createProgressDialog()
  {
    amigoui.app.x localx = new amigoui.app.x(this);
    localx.setMessage(getString(R.string.clear_events_progress));
    localx.setIndeterminate(true);
    localx.setCancelable(false);
    return localx;
  }

  /**
   * Copies every row into a MatrixCursor as strings, with visible forced to "0", then closes the
   * source. The source must have a "visible" column, and rows before its current position are not
   * copied.
   */
  public Cursor clearVisibleColumn(Cursor paramCursor)
  {
    String[] arrayOfString = paramCursor.getColumnNames();
    int i = arrayOfString.length;
    int j = 0;
    while (j < i)
    {
      String str = arrayOfString[j];
      Logger.log("clearCalendar", "string " + str);
      j++;
    }
    MatrixCursor localMatrixCursor = new MatrixCursor(paramCursor.getColumnNames());
    j = paramCursor.getColumnCount();
    arrayOfString = new String[j];
    Logger.log("clearCalendar", "count " + paramCursor.getColumnCount());
    while (paramCursor.moveToNext())
    {
      int k = 0;
      while (k < j)
      {
        arrayOfString[k] = paramCursor.getString(k);
        k++;
      }
      // The row array is reused for every row, so only the visible slot is overwritten.
      arrayOfString[paramCursor.getColumnIndex("visible")] = String.valueOf(0);
      localMatrixCursor.addRow(arrayOfString);
    }
    paramCursor.close();
    return localMatrixCursor;
  }

  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.clear_calendars_activity);
    AmigoActionBar localAmigoActionBar = getAmigoActionBar();
    if (localAmigoActionBar != null)
    {
      localAmigoActionBar.setDisplayHomeAsUpEnabled(true);
      localAmigoActionBar.setTitle(R.string.clear_calendars_title);
    }
    this.listView = ((AmigoListView)findViewById(R.id.clear_calendars_list));


    this.mHandler = new Handler();

    this.clearButton = ((AmigoButton)findViewById(R.id.btn_clear_calendar_ok));
    if (this.clearButton != null)
    {
      this.clearButton.setOnClickListener(this.clickListener);
      // Stays disabled until toggleCalendar records a selection.
      this.clearButton.setEnabled(false);
    }
    AmigoButton localAmigoButton = (AmigoButton)findViewById(R.id.btn_clear_calendar_cancel);
    if (localAmigoButton != null)
      localAmigoButton.setOnClickListener(this.clickListener);

    this.mAdapter = new SelectCalendarsSimpleAdapter(this, R.layout.clear_calendars_item, null);
    this.listView.setAdapter(this.mAdapter);
    this.listView.setOnItemClickListener(this);

    // Created once, indeterminate and not cancelable, so it blocks until dismissed in code.
    this.progressDialog = createProgressDialog();

    new AgendaEventQuery(this).query(new ClearCalendarsQueryListener(this));
  }

  protected void onDestroy()
  {
    super.onDestroy();
    if (this.mCursor != null)
    {
      // Detaches the adapter before closing, so the list never reads a closed cursor.
      this.mAdapter.changeCursor(null);
      this.mCursor.close();
      this.mCursor = null;
    }
  }

  public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    // Ignores clicks on positions beyond the adapter's current rows.
    if ((this.mAdapter != null) && (this.mAdapter.getCount() > paramInt))
      toggleCalendar(paramInt);
  }

  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    boolean bool;
    if (android.R.id.home == paramMenuItem.getItemId())
    {
      Utils.returnToCalendarHome(this);
      bool = true;
    }
    else
    {
      bool = super.onOptionsItemSelected(paramMenuItem);
    }
    return bool;
  }
}
