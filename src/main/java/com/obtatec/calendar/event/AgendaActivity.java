/*
 * A scrolling agenda of calendar events, with search, jump-to-date and back-to-selection controls
 * in the action bar. onCreate builds the handler, adapter and AgendaLoader before the views. The
 * loader posts MSG_REFRESH messages carrying event lists to the handler. refreshEvents copies
 * those lists into the activity's own list and restores the scroll position. While searching,
 * query text is debounced into MSG_SEARCH messages, and provider changes are deferred until search
 * ends. The destroyed flag set in onDestroy makes late refresh and change callbacks return without
 * touching views.
 */
package com.obtatec.calendar.event;

import amigoui.app.AmigoActionBar;
import amigoui.widget.AmigoListView;
import amigoui.widget.AmigoSearchView;
import amigoui.widget.AmigoTextView;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Message;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import com.android.calendar.R;
import com.android.calendar.Utils;
import com.obtatec.calendar.BaseCalendarActivity;
import com.obtatec.calendar.ThemeColors;
import com.obtatec.calendar.display.CalendarTimeHelper;
import com.obtatec.calendar.display.TimeUtils;
import com.obtatec.calendar.eventhelper.CalendarEventModel;
import com.obtatec.calendar.pressure.PressureConfigParser;
import com.obtatec.calendar.provider.EventsContract;
import com.obtatec.calendar.statistics.StatisticsManager;
import com.obtatec.calendar.view.DayHidingDatePickerDialog;
import com.obtatec.framework.LanguageManager;
import com.obtatec.framework.component.AppContextHolder;
import com.obtatec.framework.log.Logger;

import java.util.ArrayList;

public class AgendaActivity extends BaseCalendarActivity {

    private static final String TAG = "Agenda";

    private static final boolean DEBUG = true;

    /**
     * Orders events by ascending mStart, with equal starts comparing as 0; it compares rather than
     * subtracts, so a large gap between two long values cannot overflow an int result.
     */
    private static class EventComparator implements java.io.Serializable, java.util.Comparator {
        private static final long serialVersionUID = 1L;

        private EventComparator() {
        }

        public int compareEvents(CalendarEventModel e1, CalendarEventModel e2) {
            return e1.mStart < e2.mStart ? -1 : e1.mStart == e2.mStart ? 0 : 1;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareEvents((CalendarEventModel) lhs,(CalendarEventModel) rhs);
        }
    }

    /**
     * Handler message code; AgendaLoader sends it with its event list as obj.
     */
    static final int MSG_REFRESH = 1;

    /**
     * Handler message code; dispatchSearch sends it with the query string as obj.
     */
    static final int MSG_SEARCH = 2;

    /**
     * The activity's own copy of the events; refreshEvents clears and refills it, so the adapter
     * does not share the loader's list.
     */
    private ArrayList events;

    AgendaAdapter adapter;

    /**
     * Index returned by adapter.setEvents; used as the scroll target and to decide whether the
     * back button shows.
     */
    int selectionIndex;

    private AgendaLoader loader;

    boolean firstLoad = false;

    boolean listIdle = true;

    AgendaHandler handler;

    /**
     * Created with the main handler, so ContentObserver delivers its change callbacks on that
     * handler's thread.
     */
    private final ContentObserver mObserver = new AgendaChangeObserver(this, AppContextHolder.getInstance().getMainHandler());

    boolean jumpToTodayPending = false;

    private boolean destroyed = false;

    AmigoListView listView;

    private View loadingView;

    private View noEventsView;

    private ImageButton backButton;

    private AmigoTextView titleText;

    private boolean searching;

    /**
     * With mTop, the row and pixel offset that refreshEvents restores when the list is reloaded on
     * first load or while scrolling.
     */
    AgendaItem anchorItem;

    int anchorIndex;

    private Menu menu;

    String searchQuery;

    private TimezoneChangeReceiver timezoneReceiver = null;

    int mTop = 0;

    AmigoSearchView searchView;

    public String timeZone;

    Time time;

    private CalendarTimeHelper timeHelper;

    boolean isResumed = false;

    /**
     * Set when a refresh is due while paused; onResume then schedules a refresh instead of
     * resuming the loader, and clears it.
     */
    boolean pendingRefresh = false;

    /**
     * Set when events change during a search; onBackPressed reloads the full list once search
     * ends.
     */
    private boolean needsRefresh = false;

    /**
     * Passed to Utils.getTimeZone in onCreate.
     */
    private final Runnable refreshRunnable = new RefreshRunnable(this);

    private final Runnable eventsChangedRunnable = new EventsChangedRunnable(this);

    /**
     * Passes begin and end times as intent extras to the event editor; the create menu item passes
     * -1 for both.
     */
    private void startNewEvent(long beginMillis, long endMillis, boolean allDay) {
        StatisticsManager.onEventWithLabel("me_ce", "me_ce_a");

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(this, EditEventActivity.class);
        intent.putExtra("beginTime", beginMillis);
        intent.putExtra("endTime", endMillis);
        startActivity(intent);
    }

    /**
     * Does nothing after onDestroy. A null or empty list switches to the no-events view and leaves
     * the previous list contents in place.
     */
    final void refreshEvents(ArrayList events, boolean cursorChanged) {
        Logger.log(TAG, "refresh! mIsDestroy=" + destroyed);
        if (!destroyed) {
            if (events != null && events.size() != 0) {
                showEvents();
                Logger.log(TAG, "refresh! size =" + events.size());
                this.events.clear();
                this.events.addAll(events);
                // setEvents returns the index to select, which updateButtonVisibility later
                // compares with the visible range.
                selectionIndex = adapter.setEvents(this.events);
                adapter.notifyDataSetChanged();

                // On first load, or while the list is not idle, the anchor item is kept at offset
                // mTop. A result of -1 means the anchor is gone, and the scroll position is left
                // unchanged.
                if (firstLoad || !listIdle) {
                    int idxInFiltered = adapter.indexOfItem(anchorItem);
                    if (idxInFiltered != -1) {
                        listView.setSelectionFromTop(idxInFiltered, mTop);
                    }
                } else {
                    // Otherwise the list jumps so that selectionIndex is the first visible row.
                    listView.setSelection(selectionIndex);
                }
            } else {
                Logger.log(TAG, "showNoEventsView!");
                showNoEvents();
            }
        }
    }

    /**
     * Called for MSG_SEARCH messages; the loader runs the query.
     */
    final void searchEvents(String query) {
        loader.startSearch(query);
    }

    /**
     * Debounces typing: any pending search is dropped before the new one is queued. For example,
     * "a" at 0 ms and "ab" at 50 ms deliver only "ab", at about 150 ms.
     */
    final void dispatchSearch(String query) {
        Logger.log(TAG, "dispatchSearchingAction " + query);
        handler.removeMessages(MSG_SEARCH);
        Message msg = handler.obtainMessage(MSG_SEARCH);
        msg.obj = query;
        handler.sendMessageDelayed(msg, 100);
    }

    private void initView() {
        loadingView = findViewById(R.id.loading_view);
        noEventsView = findViewById(R.id.no_event_view);
        listView = (AmigoListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AgendaScrollListener(this));
    }

    /**
     * Hides the button when the whole list fits on screen, or when selectionIndex is visible. For
     * example, with firstVisibleItem 10 and visibleItemCount 8 the visible rows are 10 to 17, so
     * index 12 hides the button and index 20 shows it.
     */
    final void updateButtonVisibility(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount <= visibleItemCount) {
            setBackButtonVisibility(View.GONE);
        } else if (firstVisibleItem <= selectionIndex && selectionIndex < firstVisibleItem + visibleItemCount) {
            setBackButtonVisibility(View.GONE);
        } else {
            setBackButtonVisibility(View.VISIBLE);
        }
    }

    private void unregisterTimezoneReceiver() {
        if (timezoneReceiver != null) {
            AppContextHolder.getInstance().getApplicationContext().unregisterReceiver(timezoneReceiver);
            timezoneReceiver = null;
        }
    }

    /**
     * Debounces provider changes: each call restarts a 200 ms wait, so a burst of changes runs
     * eventsChangedRunnable only once.
     */
    final void scheduleRefresh() {
        handler.removeCallbacks(eventsChangedRunnable);
        handler.postDelayed(eventsChangedRunnable, 200);
    }

    /**
     * During an active search with a query, it reruns the search and marks the full reload as
     * pending. Otherwise it reloads both pagers at once.
     */
    final void handleEventsChanged() {
        Logger.log(TAG, "onEventsChanged " + destroyed);
        if (!destroyed) {
            if (searching && searchQuery != null) {
                dispatchSearch(searchQuery);
                needsRefresh = true;
            } else {
                loader.reload();
            }
        }
    }

    /**
     * Records a statistics event when the activity was started with the pressure-sensor all-agenda
     * action.
     */
    private void handleSensorIntent() {
        Intent intent = getIntent();

        if (intent != null && PressureConfigParser.ACTION_ALL_AGENDA.equals(intent.getAction())) {
            StatisticsManager.onEvent("d_sensor_agenda");
        }
    }

    /**
     * notifyForDescendants is true, so changes to any URI under CONTENT_URI trigger the observer.
     */
    private void registerEventsObserver() {
        getContentResolver().registerContentObserver(EventsContract.CONTENT_URI, true, mObserver);
    }

    /**
     * Focuses the field and toggles the soft keyboard so it opens for it, then passes a query
     * listener to searchView.a.
     */
    private void showSearchView() {
        searchView.requestFocus();
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        searchView.a(new AgendaQueryListener(this));
    }

    /**
     * Swaps the action bar's custom view between the search field and the agenda title bar. Only
     * the search branch invalidates the options menu, and both branches set the menu hide mode
     * from the searching flag.
     */
    private void updateActionBar() {
        AmigoActionBar actionBar = getAmigoActionBar();
        Logger.log(TAG, "actionBar!" + actionBar);
        if (actionBar != null) {
            if (searching) {
                invalidateOptionsMenu();

                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
                actionBar.setCustomView(R.layout.action_bar_search_view);
                actionBar.setDisplayHomeAsUpEnabled(true);
                searchView = (AmigoSearchView) actionBar.getCustomView().findViewById(R.id.search_view);
                showSearchView();
            } else {
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setCustomView(R.layout.action_bar_agenda);
                titleText = (AmigoTextView) actionBar.getCustomView().findViewById(R.id.date_text);
                titleText.setTextColor(ThemeColors.getAppbarPrimaryColor_T1());
                // backButton is set only in this branch, and setBackButtonVisibility relies on it
                // being non-null.
                backButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.toback_btn);
                backButton.setOnClickListener(new TodayClickListener(this));
                if (LanguageManager.getInstance().isNotChinese()) {
                    backButton.setImageResource(R.drawable.back_today_icon_g);
                } else {
                    backButton.setImageResource(R.drawable.back_today_icon);
                }
                ThemeColors.tintDrawables(backButton.getDrawable(), backButton.getBackground());
            }

            setOptionsMenuHideMode(searching);
            actionBar.show();
        }
    }

    private void showNoEvents() {
        loadingView.setVisibility(View.GONE);
        noEventsView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    private void showEvents() {
        loadingView.setVisibility(View.GONE);
        noEventsView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Receives the date chosen in the picker that showDatePicker opens.
     */
    amigoui.app.u datePickedListener = new AgendaDateSetListener(this);

    /**
     * getDateFields yields year, month and day as strings, and the month is 1-based. For example,
     * month "3" becomes 2, because the dialog takes 0-based months.
     */
    private void showDatePicker() {
        String dateFields[] = timeHelper.getDateFields();
        int year = Integer.parseInt(dateFields[0]);
        int month = Integer.parseInt(dateFields[1]);
        int day = Integer.parseInt(dateFields[2]);
        DayHidingDatePickerDialog dialog = new DayHidingDatePickerDialog(this, 6, datePickedListener, year, month - 1, day);
        TimeUtils.styleDialog(dialog);
        dialog.show();
    }

    private void openClearCalendars() {
        Intent intent = new Intent(this, ClearableCalendarsActivity.class);
        this.startActivity(intent);
    }

    /**
     * In search mode, back leaves search instead of closing the activity. It restores the normal
     * action bar, lets the loader post results if paging is finished, and runs any reload that was
     * deferred during the search.
     */
    @Override
    public void onBackPressed() {
        if (searching) {
            searching = false;
            updateActionBar();
            loader.deliverResultsIfDone();
            if (needsRefresh) {
                loader.reload();
                needsRefresh = false;
            }
        } else
            super.onBackPressed();
    }

    /**
     * The null check prevents a second registration. It registers on the application context,
     * which is the same context that unregisterTimezoneReceiver uses.
     */
    private void registerTimezoneReceiver() {
        if (timezoneReceiver == null) {
            IntentFilter timezoneFilter = new IntentFilter();
            timezoneFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            timezoneReceiver = new TimezoneChangeReceiver(this);
            AppContextHolder.getInstance().getApplicationContext().registerReceiver(timezoneReceiver, timezoneFilter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reset before updateActionBar, so the normal bar is built and backButton is assigned
        // before any scroll callback uses it.
        searching = false;
        timeZone = Utils.getTimeZone(this, refreshRunnable);
        timeHelper = new CalendarTimeHelper(this);
        time = new Time(timeZone);

        // The handler, adapter and loader must exist before initView attaches the adapter and
        // before any loader result reaches refreshEvents.
        handler = new AgendaHandler(this);
        events = new ArrayList();
        adapter = new AgendaAdapter(this);

        loader = new AgendaLoader(this);
        loader.setupLoaders();

        setContentView(R.layout.agenda_main_layout);

        updateActionBar();
        initView();

        registerEventsObserver();

        registerTimezoneReceiver();

        handleSensorIntent();
    }

    /**
     * Touches the view only when the visibility actually changes, which avoids redundant updates
     * on every scroll callback.
     */
    final void setBackButtonVisibility(int visibility) {
        if (visibility != backButton.getVisibility()) {
            backButton.setVisibility(visibility);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.agenda_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * destroyed is set first so late callbacks return early. Removing all handler callbacks and
     * messages drops pending refresh and search work before the observer and receiver are
     * unregistered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        loader.release();
        handler.removeCallbacksAndMessages(null);
        getContentResolver().unregisterContentObserver(mObserver);
        unregisterTimezoneReceiver();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.create:
                startNewEvent(-1, -1, false);
                break;
            case R.id.search:
                // Guarded so a repeated tap during search does not rebuild the action bar.
                if (!searching) {
                    searching = true;
                    StatisticsManager.onEvent("search_event");
                    updateActionBar();
                }
                break;
            case R.id.choose_date:
                showDatePicker();
                StatisticsManager.onEvent("choose_date");
                break;
            case R.id.clear_event:
                openClearCalendars();
                StatisticsManager.onEvent("clear_all_events");
                break;
            // The home (up) button closes the activity.
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        loader.pause();
    }

    /**
     * A refresh that was flagged while paused is debounced through scheduleRefresh; otherwise the
     * loader's pagers are resumed. The time helper is then reset to now on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        isResumed = true;
        if (pendingRefresh) {
            scheduleRefresh();
        } else {
            loader.resume();
        }
        pendingRefresh = false;

        // Local Time, separate from the time field; only the helper receives it.
        Time time = new Time();
        time.setToNow();
        timeHelper.attach(this);
        timeHelper.setTime(TimeUtils.toCalendarTime(time, true));
    }
}
