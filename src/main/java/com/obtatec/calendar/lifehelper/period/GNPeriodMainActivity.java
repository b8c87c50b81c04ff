/*
 * Hosts the period-tracking screen: a ViewPager of month pages, a year.month header, previous and
 * next buttons, a notice line and a today icon in the action bar. Period data is built by
 * DataInitTask on a fixed thread pool, and updates come back through onPeriodUpdated, which
 * toggles the buttons, the notice and the icon. Page views learn about data or selection changes
 * from notifyPagesChanged, which passes a REFRESH_* code, the data helper and the selected Julian
 * day to each one. Every onResume moves the pager to the selected month, or to the current month
 * if none is chosen, and recomputes the selection; onPause saves the data.
 */
package com.obtatec.calendar.lifehelper.period;

import amigoui.app.AmigoActionBar;
import amigoui.app.AmigoActionBar.LayoutParams;
import amigoui.widget.AmigoButton;
import amigoui.widget.AmigoTextView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obtatec.calendar.BaseCalendarActivity;
import com.obtatec.calendar.R;
import com.obtatec.calendar.ThemeColors;
import com.obtatec.calendar.display.CalendarSettingsWatcher;
import com.obtatec.calendar.display.CalendarTimeHelper;
import com.obtatec.calendar.display.DisplayUtils;
import com.obtatec.calendar.display.TimeUtils;
import com.obtatec.calendar.lifehelper.period.setting.GNPeriodInfoSetting;
import com.obtatec.calendar.lifehelper.period.setting.GNPeriodSetting;
import com.obtatec.framework.ThreadManager;
import com.obtatec.framework.log.Logger;

public class GNPeriodMainActivity extends BaseCalendarActivity 
                                implements PeriodChangeListener {
    
    private static final String TAG = "PeriodMainActivity";
    
    CalendarTimeHelper timeHelper; 
    /**
     * Integer.MAX_VALUE means no page has been chosen, and goToSelectedDay then falls back to the
     * current month.
     */
    int selectedPosition = Integer.MAX_VALUE; 
    
    float pageOffset = 0f;
    boolean jumpingToMonth = false;
    
    PeriodDataHelper dataHelper = null; 
    
    /**
     * Julian day highlighted on the pages, or -1 when the shown month is not the current month
     * (see computeSelectedJulianDay).
     */
    private int mSelectedDay = -1;
    private ViewPager monthPager;
    private AmigoButton prevButton;
    private AmigoButton nextButton;
    private AmigoTextView headerText;
    private ImageView todayIcon; 
    private AmigoTextView noticeText;
    private CalendarSettingsWatcher settingsWatcher;
    private View titleContainer;
    
    
    /**
     * Request code for the settings screen; onActivityResult reloads data only when that screen
     * returns RESULT_SETTING_CHANGED.
     */
    public static final int REQUEST_SETTING = 101;
    public static final int RESULT_SETTING_CHANGED = 102;
    
    
    /**
     * Event codes passed to each page's onMonthEvent: REFRESH_PAGES after new data reaches the
     * adapter, and REFRESH_SELECTION after the selected day changes.
     */
    public static final int REFRESH_PAGES = 11;
    public static final int REFRESH_SELECTION = 13;
    
    
    
    @Override
    protected boolean canRunningInEnglishEnvironment() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Data loads on a pool thread, so dataHelper stays null until it arrives and the
        // null-guarded methods below do nothing until then.
        ThreadManager.executeOnFixedPool(new DataInitTask(this,this.getApplicationContext()));
        initView();
        timeHelper = new CalendarTimeHelper(getApplicationContext());
        initSettingsWatcher(); 
        
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_period_setting, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
        // Clearing the listener stops the helper from calling back into this activity after it is
        // destroyed.
        if (dataHelper != null) {
            dataHelper.setListener(null);
        }
        stopSettingsWatcher();
        super.onDestroy();
    }
    

    @Override
    protected void onResume() {
        super.onResume();
        refreshAll();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Persists data whenever the screen leaves the foreground; this is skipped if loading has
        // not finished yet.
        if (dataHelper != null) {
            dataHelper.save();
        }
    }
    
    private void showDate(String year,String month) {
        headerText.setText(year + "." + month);
    }
    
    private void initView() {
        setContentView(R.layout.layout_period_main);
        setupActionBar();
        headerText = (AmigoTextView)findViewById(R.id.headerText);
        initTitleView();
        initNavButtons();
        initPager();
        noticeText = (AmigoTextView) findViewById(R.id.notice);
    }

    private void setupActionBar() {
        super.initActionBar(getString(R.string.period_title));
        AmigoActionBar actionbar = getAmigoActionBar();
        if (actionbar != null) {
            actionbar.setDisplayShowCustomEnabled(true);
            ViewGroup todayLayout = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.today_icon, null);
            todayIcon = (ImageView)todayLayout.findViewById(R.id.today_icon);
            ThemeColors.tintDrawables(todayIcon.getDrawable(),todayIcon.getBackground());
            actionbar.a(todayLayout, new LayoutParams(
                                         (int)(50 * DisplayUtils.getDensity()),
                                         LayoutParams.WRAP_CONTENT,
                                         Gravity.RIGHT|Gravity.CENTER_VERTICAL));
            todayIcon.setOnClickListener(new TodayClickListener(this));
        }
        
    }
    
    /**
     * Week-start changes reset the pages and midnight refreshes them, through the two runnables
     * given to the watcher; stopSettingsWatcher releases it in onDestroy.
     */
    private void initSettingsWatcher() {
        settingsWatcher = new CalendarSettingsWatcher(this);
        settingsWatcher.setWeekStartCallback(new ResetPageRunnable(this))
                    .setMidnightCallback(new RefreshPageRunnable(this));
    }
    
    private void initNavButtons() {
        prevButton = (AmigoButton) findViewById(R.id.prev);
        nextButton = (AmigoButton) findViewById(R.id.next);
        // Both buttons start disabled; onPeriodUpdated enables them once the helper reports an
        // earlier or later period.
        prevButton.setEnabled(false);
        nextButton.setEnabled(false);
        prevButton.setOnClickListener(new StartOffsetClickListener(this));
        nextButton.setOnClickListener(new EndOffsetClickListener(this));
    }
    

    
    private void initTitleView() {
        titleContainer = findViewById(R.id.header);
        titleContainer.setOnClickListener(new DatePickerClickListener(this));
        ImageView arrow = (ImageView) findViewById(R.id.selectMonth);
        int textColor = headerText.getCurrentTextColor();
        // Drops the alpha byte and compares the packed RGB value with mid-grey. Text colour
        // 0xFF333333 gives 0x333333, which is below 0x888888, so the default arrow stays; white
        // text gives 0xFFFFFF and switches to the white arrow. Red weighs most in this comparison
        // because it holds the top byte.
        boolean dark = (textColor&0x00FFFFFF ) < 0x00888888;
        if (!dark) {
            arrow.setImageResource(R.drawable.header_white);
        }
    }
    
    private void initPager() {
        monthPager = (ViewPager)findViewById(R.id.monthPager);
        // dataHelper is usually still null here; refreshPagerDay hands the real helper to the
        // adapter later.
        monthPager.setAdapter(new PeriodMonthPagerAdapter(getApplicationContext(), dataHelper));
        // Item 10 is only a starting point; onResume calls refreshAll, which jumps to the selected
        // or current month.
        monthPager.setCurrentItem(10);
        monthPager.setOnPageChangeListener(new PageChangeListener(this));
    }

    private void stopSettingsWatcher() {
        settingsWatcher.release();
    }

    final void goToMonth(Time time) {
        int position = TimeUtils.timeToPosition(time);
        // The flag is set before the pager moves, and the jump is made without smooth scrolling;
        // the selected day is then recomputed for the new page.
        jumpingToMonth = true;
        monthPager.setCurrentItem(position, false);
        updateSelectedDay();
        Logger.debug(TAG, "goToMonth-" + position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) { 
	    boolean ret = true; 
        switch (item.getItemId()) {
            case R.id.action_today: {
                break;
            }
            case R.id.action_settings:
                Intent intent = new Intent(this, GNPeriodSetting.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent,REQUEST_SETTING);
                break;
            default: {
                ret = super.onOptionsItemSelected(item);
                break;
            }
        }
        return ret;
    }
    
    private void goToSelectedDay() {
        Time now = TimeUtils.getCurrentTime();
        goToMonth(selectedPosition != Integer.MAX_VALUE ?
                TimeUtils.positionToTime(selectedPosition)
                : now);
    }
    
    private void refreshAll() {
        // Moves the pager first, then rebuilds the header text and the selected day from
        // selectedPosition.
        goToSelectedDay();
        refreshHeader(selectedPosition);
        updateSelectedDay();
    }
    
    final void notifyPagesChanged(int parameter) {
        if (monthPager != null) {
            // Every pager child is cast to MonthEventListener, so each page view the adapter
            // creates must implement it; only children currently attached to the pager are
            // notified.
            int count = monthPager.getChildCount();
            for (int i = 0;i < count;i++) {
                ((MonthEventListener)monthPager.getChildAt(i)).onMonthEvent(parameter, dataHelper, mSelectedDay);
            }
        }
    }
    
    final void updateSelectedDay() {
        if (dataHelper != null) {
            mSelectedDay = computeSelectedJulianDay();
            // The whole block is skipped until dataHelper arrives, which leaves mSelectedDay and
            // the today icon unchanged.
            dataHelper.updateDay(mSelectedDay);
            notifyPagesChanged(REFRESH_SELECTION);
            updateTodayIcon(mSelectedDay);
        }
    }
    
    private void updateTodayIcon(int jday) {
        // Hidden when the given day is today; shown for any other day, including -1.
        if (TimeUtils.getTodayJulianDay() == jday) {
            todayIcon.setVisibility(View.INVISIBLE);
        } else {
            todayIcon.setVisibility(View.VISIBLE);
        }
    }
    
    private int computeSelectedJulianDay() {
        int ret = -1;
        Time timeNow = TimeUtils.getCurrentTime();
        Time time = TimeUtils.positionToTime(selectedPosition);
        // Only a page in the current year and month yields a day, namely today's Julian day
        // computed from the current time's millis and GMT offset. Any other month keeps -1, so no
        // day is selected.
        if (timeNow.year==time.year && timeNow.month == time.month) {
            long millis = TimeUtils.toMillis(timeNow, true);
            ret = Time.getJulianDay(millis, timeNow.gmtoff);
        }
        return ret;
    }
    
    final void refreshPagerDay() {
        if (monthPager != null && monthPager.getAdapter() != null) {
            ((PeriodMonthPagerAdapter)monthPager.getAdapter()).setDataHelper(dataHelper);
            notifyPagesChanged(REFRESH_PAGES);
        }
    }

    @Override
    public void onPeriodUpdated(int julianDay,boolean hasPrevious,boolean hasNext,String notice) {
        // Each button's state follows whether the helper reports a period before or after the
        // shown one.
        if (hasPrevious && prevButton != null) {
            prevButton.setEnabled(true);
        } else {
            prevButton.setEnabled(false);
        }
        if (hasNext && nextButton != null) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
        showNotice(notice);
        updateTodayIcon(julianDay);
    }
    
    public static void startPeriodPage(Context context) {
        // Sends the user to the info setup screen when the period info is incomplete. NO_HISTORY
        // keeps that screen off the back stack, and the BACK_TO_MAIN_KEY extra is passed along
        // with it.
        boolean infoComplete = GNPeriodInfoSetting.isPeriodInfoComplete(context.getApplicationContext());
        Intent intent = new Intent();
        if (infoComplete) {
            intent.setClass(context, GNPeriodMainActivity.class);
        } else {
            intent.setClass(context, GNPeriodInfoSetting.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.putExtra(GNPeriodInfoSetting.BACK_TO_MAIN_KEY, true);
        }
        context.startActivity(intent);
    }
    
    private void showNotice(String notice) {
        // An empty or null notice hides the line with GONE, so it takes no space.
        if (!TextUtils.isEmpty(notice)) {
            noticeText.setText(notice);
            noticeText.setVisibility(View.VISIBLE);
        } else {
            noticeText.setVisibility(View.GONE);
        }
    }
    
    final void refreshHeader(int pageIndex) {
        // Turns the page position into that month's time and normalizes it before timeHelper
        // formats it into the year and month strings that showDate joins.
        Time firstDay = TimeUtils.positionToTime(pageIndex);
        if (timeHelper != null) {
            timeHelper.setContext(this);
            timeHelper.setTime(TimeUtils.normalize(firstDay, true));
            String[] sa = timeHelper.getYearMonth();
            showDate(sa[0], sa[1]);
        }
    }
    
    @Override
    public void onActivityResult(int request,int result,Intent data) {
        super.onActivityResult(request, result, data);
        if (this == null || result == Activity.RESULT_CANCELED) {
            return;
        }
        switch (request) {
            case REQUEST_SETTING:
                // Data is reloaded on the pool thread, as in onCreate, only when the settings
                // screen reports a change; a cancelled result returns earlier.
                if (result == RESULT_SETTING_CHANGED) {
                    ThreadManager.executeOnFixedPool(new DataInitTask(this,this.getApplicationContext()));
                }
                break;
        }
    }

    
}
