/*
 * Day view screen: a ViewPager of day pages backed by a DayEventLoader whose background thread
 * runs from onCreate to onDestroy. selectedDay is set from the launching intent and decides the
 * cover image, the today button and which page onResume shows. Event changes, calendar reset,
 * limit refresh and preference changes all go through postRefresh, which later calls updatePages
 * to push an operation code to every attached page. When the main calendar activity started this
 * screen for a result, closing asks the current page to animate and plays the header animator in
 * reverse before finishing.
 */
package com.obtatec.calendar.day;

import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.calendar.R;
import com.android.calendar.Utils;
import com.obtatec.calendar.SimpleCalendarActivity;
import com.obtatec.calendar.cover.CoverManager;
import com.obtatec.calendar.display.DisplayUtils;
import com.obtatec.calendar.display.SensorLauncher;
import com.obtatec.calendar.display.TimeUtils;
import com.obtatec.calendar.inveno.InvenoNewsManager;
import com.obtatec.calendar.statistics.StatisticsManager;
import com.obtatec.framework.LanguageManager;
import com.obtatec.framework.log.Logger;

public class GNDayActivity extends SimpleCalendarActivity {

    public static final int SCROLL_DURATION_MS = 200;
    public static final int UPDATE_REFRESH = 1;
    public static final int UPDATE_CLOSE = 2;
    private static final String TAG = "GNDayActivity";
    private static final int ANIM_DURATION_MS = 200;
    public static final int UPDATE_RESET = 0;
    protected Time selectedDay = new Time();
    /**
     * updatePages passes this to each page as the page to act on; nothing in this class assigns
     * it, and it starts at Integer.MAX_VALUE.
     */
    int visiblePage = Integer.MAX_VALUE;
    float scrollOffset = 0.0f;
    boolean isDragging = false;
    View headerView;
    ImageButton todayButton;
    ViewPager viewPager;
    private View todayView;
    private TextView titleView;
    private ImageView coverView;
    private DayEventLoader eventLoader;
    private Runnable pendingCloseAnimation;
    private boolean launchedFromMonth = false;
    private ValueAnimator closeAnimator;
    protected Handler mHandler;
    /**
     * Makes obtainAnimator use 140 ms instead of ANIM_DURATION_MS.
     */
    boolean useShortAnimation = true;
    private Runnable refreshPagesTask = new RefreshPagesTask(this);
    private Runnable refreshDayTask = new RefreshDayTask(this);

    private void initViewPager(final DayEventLoader loader) {
        viewPager = (ViewPager) findViewById(R.id.day_pager);

        DayPagerAdapter adapter = new DayPagerAdapter(this, loader);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new PageChangeListener(this));
        viewPager.setPageTransformer(true, new DayPageTransformer(this));
    }

    void updateTodayButton(final Time time) {
        if (TimeUtils.isToday(time)) {
            // INVISIBLE, rather than GONE, keeps the button's layout space.
            todayButton.setVisibility(View.INVISIBLE);
        } else {
            todayButton.setVisibility(View.VISIBLE);
        }
    }

    private void setTitleText(final String text) {
        titleView.setText(text);
    }

    /**
     * Removing the pending copy first debounces: several triggers within 200 ms collapse into a
     * single run. Calls made before the pager exists are ignored.
     */
    private void postRefresh(final Runnable task) {
        if (viewPager != null) {
            viewPager.removeCallbacks(task);
            viewPager.postDelayed(task, 200);
        }
    }

    /**
     * Only pages the pager currently holds as children are updated, and each child must implement
     * DayPageView or the cast throws.
     */
    void updatePages(final int op) {
        if (viewPager != null) {
            final int N = viewPager.getChildCount();
            for (int i = 0; i < N; i++) {
                final DayPageView pv = (DayPageView) viewPager.getChildAt(i);
                pv.setDayOffset(visiblePage, op);
            }
        }
    }

    /**
     * One animator is reused. removeAllListeners drops the previous end action but not the header
     * alpha update listener, which is added only once, at creation. For example, with
     * useShortAnimation true every call sets 140 ms, overriding the 200 ms set at creation.
     */
    ValueAnimator obtainAnimator(final Runnable action) {
        if (closeAnimator == null) {
            closeAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            closeAnimator.setDuration(ANIM_DURATION_MS);
            closeAnimator.addUpdateListener(new HeaderAlphaUpdateListener(this));
        }
        closeAnimator.removeAllListeners();
        if (action != null) {
            closeAnimator.addListener(new EndActionAnimatorListener(this, action));
        }
        if (useShortAnimation) {
            closeAnimator.setDuration(140L);
        } else {
            closeAnimator.setDuration(ANIM_DURATION_MS);
        }
        return closeAnimator;
    }

    private void handleIntent(final Intent intent) {
        // Order matters: handleCallFromMonth builds the cover from selectedDay, so the day must be
        // read first.
        initSelectedDay(intent);
        handleCallFromMonth();
    }

    private void initSelectedDay(final Intent intent) {
        final long millis = timeFromIntentInMillis(intent);
        // -1 means the intent carried no time, and selectedDay keeps its previous value.
        if (millis != -1) {
            selectedDay.set(millis);
            selectedDay.normalize(true);
            Logger.log(TAG, "initSelectedDay:" + selectedDay);
        }
    }

    private void findHeaderViews() {
        headerView = findViewById(R.id.header);
        titleView = (TextView) findViewById(R.id.day_title);
        todayView = (View) findViewById(R.id.today_clickable);
        todayView.setOnClickListener(new ToolbarClickListener(this));
    }

    private void initTodayButton() {
        todayButton = (ImageButton) findViewById(R.id.today_button);
        // Only non-Chinese locales swap in this icon; otherwise the layout's image stays.
        if (LanguageManager.getInstance().isNotChinese()) {
            todayButton.setImageResource(R.drawable.ic_menu_today);
        }
        todayButton.setOnClickListener(new TodayClickListener(this));
    }

    void updateMonthTitle(final Time time) {
        final String fmt = Utils.formatMonth(this, time);
        setTitleText(fmt);
    }

    private void checkSensorIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // Only a launch with this sensor action string triggers the sensor handling and its
            // statistics event.
            if ("gionee.pressure.sensor.action.calendar.curday.agenda".equals(intent.getAction())) {
                SensorLauncher.onSensorLaunch(this);
                StatisticsManager.onEvent("d_sensor_day");
            }
        }
    }

    private void initCoverView() {
        coverView = (ImageView) findViewById(R.id.day_cover);
        coverView.getLayoutParams().height = DisplayUtils.getTopBarHeight(getBaseContext());
    }

    private void adjustHeaderMargin() {
        final View toolbar = (View) findViewById(R.id.toolbar_cover);
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
        // Pushes the toolbar down by the status bar inset; the cast requires the toolbar's parent
        // to be a RelativeLayout.
        layoutParams.setMargins(0, DisplayUtils.getStatusBarInset(), 0, 0);
    }

    private void switchToLocalTimezone() {
        final String tz = Time.getCurrentTimezone();
        selectedDay.switchTimezone(tz);
        selectedDay.normalize(true);
    }

    // When opened from the main calendar screen, hide the header and fade the pages in on resume.
    private void handleCallFromMonth() {
        // getCallingActivity is non-null only when this activity was started for a result, so a
        // plain launch from the main screen is not detected here.
        ComponentName callingActivity = getCallingActivity();
        Logger.log(TAG, "handleCallFromMonth:" + callingActivity);
        if (callingActivity != null) {
            if ("com.obtatec.calendar.CalendarMainActivity".equals(callingActivity.getClassName())) {
                launchedFromMonth = true;
                updateCover(selectedDay);
                headerView.setAlpha(0.0f);
                todayButton.setAlpha(0.0f);
                // onResume uses this once and then clears it.
                pendingCloseAnimation = new FadeOutRunnable(this);
            }
        }
    }

    void onCloseRequested() {
        if (launchedFromMonth) {
            // Presses while the close animation is running are ignored, so the finish action is
            // queued only once.
            if ((closeAnimator == null) || !closeAnimator.isRunning()) {
                updatePages(UPDATE_CLOSE);
                // reverse runs the animator from 1 back to 0, with FinishRunnable attached as its
                // end action.
                obtainAnimator(new FinishRunnable(this)).reverse();
            }
        } else {
            // Without the main-screen launch there is no animation, and the activity finishes at
            // once.
            finish();
        }
    }

    void updateCover(Time time) {
        if (TimeUtils.isToday(time)) {
            // For today, the current clock time replaces the given time before the cover lookup; a
            // null bitmap leaves the previous cover in place.
            time = TimeUtils.getCurrentTime();
        }
        final Bitmap bmp = CoverManager.getInstance().getBlurCover(time);
        Logger.log(TAG, "updateCover,time:" + time + "-bitmap:" + bmp);
        if (bmp != null) {
            coverView.setImageBitmap(bmp);
            DisplayUtils.scaleImageToScreenWidth(this, coverView, bmp);
        }
    }

    @Override
    public void eventsChanged() {
        Logger.log(TAG, "eventsChanged");
        postRefresh(refreshPagesTask);
    }

    public void goToDayByTime(final Time day) {
        final int dayOffset = TimeUtils.getDayIndex(day);
        // Jumps to the page without smooth scrolling.
        viewPager.setCurrentItem(dayOffset, false);
        Logger.log(TAG, "goToDayByTime-" + dayOffset);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing zero for both resources turns off the transition animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCalendarReset() {
        super.onCalendarReset();
        postRefresh(refreshDayTask);
    }

    @Override
    public void onRefreshLimit() {
        super.onRefreshLimit();
        Logger.log(TAG, "onRefreshLimit");
        postRefresh(refreshPagesTask);
    }

    @Override
    public void onBackPressed() {
        onCloseRequested();
    }

    @Override
    protected void onCreate(final Bundle state) {
        super.onCreate(state);
        // selectedDay is moved to the device timezone before any intent time is applied to it.
        switchToLocalTimezone();
        eventLoader = new DayEventLoader(getApplicationContext());
        // The loader thread starts before the pager adapter receives the loader; onDestroy stops
        // it.
        eventLoader.startBackgroundThread();
        setContentView(R.layout.gndate_day_view);
        checkSensorIntent();
        adjustHeaderMargin();
        initCoverView();
        // The header, cover and today button views must exist before handleIntent, because
        // handleCallFromMonth changes their alpha and the cover image.
        findHeaderViews();
        initViewPager(eventLoader);
        initTodayButton();
        handleIntent(getIntent());
        InvenoNewsManager.getInstance().initialize();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.day_title_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        InvenoNewsManager.getInstance().release();
        eventLoader.stopBackgroundThread();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_today:
                // This item starts a new event on selectedDay and records the statistics label.
                newEvent(selectedDay);
                StatisticsManager.onEventWithLabel("me_ce", "me_ce_d");
                return true;
            case R.id.action_month:
                showMonthView();
                return true;
            case R.id.action_week:
                showWeekView();
                return true;
            case R.id.action_day:
                showDayView();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingCloseAnimation != null) {
            // Cleared before posting so that a later resume does not run it again; the pager
            // starts fully transparent, and the task is posted to run after this pass.
            Runnable task = pendingCloseAnimation;
            pendingCloseAnimation = null;
            viewPager.setAlpha(0.0f);
            viewPager.post(task);
        }
        // Every resume brings the today button, cover and visible page back in line with
        // selectedDay.
        updateTodayButton(selectedDay);
        updateCover(selectedDay);
        goToDayByTime(selectedDay);
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {
        super.onSharedPreferenceChanged(prefs, key);
        Logger.log(TAG, "onSharedPreferenceChanged:" + key);
        // Each of these keys, like the inveno key below, leads to one debounced page refresh.
        if ("preference_show_almanac".equals(key) || "preference_show_constellation".equals(key)
                || "astro_index".equals(key)
                || "preference_show_the_history_of_today".equals(key)
                || "preference_driving_restrictions_remind_enable".equals(key)) {
            postRefresh(refreshPagesTask);
        } else if ("preference_show_inveno".equals(key)) {
            postRefresh(refreshPagesTask);
        }
    }
}
