/*
 * One page of the month pager: a header with the month title and cover image, above a container of
 * week rows filled by MonthEventsAdapter. setup must run before the page is attached, because
 * onAttachedToWindow looks up the child views, builds the adapter and binds the month given by
 * pageIndex. Selecting a page runs an AgendaEventQuery for its month. onQueryCompleted splits the
 * result into per-day lists covering that month plus a week on each side, then hands them to
 * MonthEventLoader with an EventLoadTask that feeds the adapter. Scroll callbacks fade or slide
 * the header, and onPageChange maps numeric codes to rebinding, reloading and header animations.
 */
package com.obtatec.calendar.month;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.calendar.Utils;
import com.obtatec.calendar.PageScrollListener;
import com.obtatec.calendar.R;
import com.obtatec.calendar.cover.CoverManager;
import com.obtatec.calendar.display.DisplayUtils;
import com.obtatec.calendar.display.FontUtils;
import com.obtatec.calendar.display.TimeUtils;
import com.obtatec.calendar.eventhelper.AgendaEventQuery;
import com.obtatec.calendar.eventhelper.EventQueryCallback;
import com.obtatec.calendar.eventhelper.SimpleDayEvent;
import com.obtatec.framework.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class GNMonthEventPage extends FrameLayout implements EventQueryCallback,
        PageScrollListener {

    private static final String TAG = "GNMonthEventPage";
    private static final String MONTH_SUFFIX = "\u6708";

    private Context mContext;
    private MonthEventLoader dataLoader;
    /**
     * Package-private because EventLoadTask and MonthAlphaUpdateListener read these fields
     * directly.
     */
    MonthEventsAdapter eventsAdapter;
    private AgendaEventQuery eventQuery;
    private int mFirstDayOfWeek;
    /**
     * Set by code 4 and cleared by code 3; while it is set, updateEvents skips the query for this
     * page.
     */
    private boolean needsReload;

    /**
     * Pager position of this page; TimeUtils.getMonthTime(pageIndex) gives the month it shows.
     */
    private int pageIndex = 0;
    private ValueAnimator fadeAnimator;
    LinearLayout eventsContainer;
    TextView monthTitle;
    private ImageView coverImage;
    /**
     * Static, so all pages share one value; each page's onLayout overwrites it whenever its data
     * area has a nonzero top.
     */
    private static int coverOffset = 0; // 显示事件str的容器距离顶部的距离

    // 月份数字距离顶部距离比重系数
    private static final float MONTH_REDUCE = 1.2f;

    public GNMonthEventPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        eventQuery = new AgendaEventQuery(context);
        mFirstDayOfWeek = TimeUtils.getFirstDayOfWeek(mContext);
    }

    @Override
    public void onPageScrolled(int position, int positionOffsetPixels,
            float positionOffset) {
        // position is the left page of the visible pair, so the page at position fades out while
        // the page at position + 1 slides in.
        if (pageIndex == position) {
            fadeHeader(positionOffset);
        } else if (position + 1 == pageIndex) {
            slideHeader(positionOffset);
        }
    }

    private void fadeHeader(float value) {
        // Alpha is 1 - sqrt(value): for example, 0.25 gives 0.5, so the title fades quickly at
        // first. The cover drops by value times its height.
        monthTitle.setAlpha((float) (1 - Math.pow(value, 0.5f)));
        coverImage.setTranslationY(value * coverImage.getHeight());
        headerLayout.setTranslationY(0);
    }

    private void slideHeader(float offset) {
        // Alpha rises as offset squared; for example, 0.5 gives 0.25.
        monthTitle.setAlpha(offset * offset);
        coverImage.setTranslationY(0);
        // translate is 1.2 * (1 - offset) capped at 1, so the header stays raised by the full
        // cover offset until offset passes about 0.167, then descends to 0 at offset 1.
        float translate = MONTH_REDUCE * (1 - offset);
        translate = translate >= 1 ? 1 : translate;
        headerLayout.setTranslationY(-getCoverOffset() * translate);
        // Below 0.4 the alpha is (2.5 * offset) cubed; for example, 0.2 gives 0.125. It reaches
        // exactly 1 at 0.4, meeting the else branch without a jump.
        if (offset < 0.4f) {
            coverImage.setAlpha(2.5f * offset * 2.5f * offset * 2.5f * offset);
        } else {
            coverImage.setAlpha(1f);
        }
    }

    public void setup(int index, MonthEventLoader loader) {
        this.pageIndex = index;
        this.dataLoader = loader;
    }

    @Override
    public void onPageSelected(int position) {
        Log.d(TAG, "pagescroll--onScrollFinish:" + position);
        monthTitle.setAlpha(1);
        coverImage.setAlpha(1f);
        coverImage.setTranslationY(0);
        headerLayout.setTranslationY(0);
        // Each page keeps its own lastScrollPosition. A repeat of the same position sends no
        // query, and since the field starts at 0, a first selection of position 0 also sends none.
        final boolean isScrollSettled = lastScrollPosition == position;
        lastScrollPosition = position;
        if (!isScrollSettled) {
            updateEvents(position, false);
        }
    }

    public void showHeader(int position) {
        if (position == pageIndex) {
            // The animator runs from 1 to 0, so start hides the title and events; getFadeAnimator
            // ends any running pass first.
            final ValueAnimator hideAnimator = getFadeAnimator();
            hideAnimator.start();
            // 显示的时候，月份数字和事件字符串向下移动
            ObjectAnimator endAnimator = ObjectAnimator.ofFloat(findViewById(R.id.month_contain),
                    "translationY", 0f, Math.abs(DisplayUtils.getTopBarHeight(mContext)
                            - getCoverOffset()));
            endAnimator.setDuration(200);
            endAnimator.start();
        }
    }

    public void hideHeader(int position) {
        if (position == pageIndex) {
            headerLayout.setTranslationY(0);
            // Reversing runs the same animator back from 0 to 1, restoring the title and events.
            getFadeAnimator().reverse();
        }
    }

    @Override
    public void onCursorLoaded(Cursor cursor) {
        //do nothing
    }

    @Override
    public void onQueryCompleted(ArrayList events) {
        Logger.log(TAG, "onQueryCompleted:" + (events == null ? 0 : events.size()));
        // The range runs from this month's start to the next month's start, each widened by 7
        // days. normalize(true) rolls a monthDay of -6 into the previous month, giving the 25th
        // when that month has 31 days.
        Time rangeStart = TimeUtils.getMonthTime(pageIndex);
        Time rangeEnd = TimeUtils.getMonthTime(pageIndex + 1);
        rangeStart.monthDay -= 7; // 获取月事件列表时，多加载前后各一周事件
        rangeEnd.monthDay += 7;
        rangeStart.normalize(true);
        rangeEnd.normalize(true);
        int firstJulianDay = Time.getJulianDay(TimeUtils.toMillis(rangeStart, true),
                rangeStart.gmtoff);
        // numDays is the Julian-day span of the widened range, for example 44 for a 30-day month;
        // list i receives the events of day firstJulianDay + i.
        int numDays = Time.getJulianDay(TimeUtils.toMillis(rangeEnd, true),
                rangeEnd.gmtoff) - firstJulianDay;
        ArrayList dayEvents = new ArrayList();
        for (int i = 0; i < numDays; i++) {
            dayEvents.add(new ArrayList());
        }
        SimpleDayEvent.distributeEvents(firstJulianDay, numDays, events,
                dayEvents);
        // rangeStart goes into EventLoadTask, which derives the adapter's first Julian day from it
        // to line up index 0.
        loadEvents(dayEvents, rangeStart, rangeEnd);
    }

    private void loadEvents(ArrayList monthEvents, Time start, Time end) {
        EventLoadTask eventTask = new EventLoadTask(this, monthEvents, start);
        dataLoader.load(monthEvents, start, end, eventTask, null);
    }

    private void setMonthCover(Time time) {
        Time nowMonth = TimeUtils.getCurrentTime();
        // For the current month the actual current time is used instead of the month start when
        // looking up the cover.
        time = time.year == nowMonth.year && time.month == nowMonth.month ? nowMonth : time;
        Bitmap cover = CoverManager.getInstance().getCover(time);
        Logger.log(TAG, "setMonthCover:" + time + ",bitmap:" + cover);
        coverImage.setImageBitmap(cover);
        DisplayUtils.scaleImageToScreenWidth(mContext, coverImage, cover);
    }

    protected void setMonthDisplayed(int position) {
        Time time = TimeUtils.getMonthTime(position);
        String monthForm = Utils.formatMonth(mContext, time);
        // The size span covers only the final character of the formatted month, with 24 passed as
        // the size.
        if (monthForm.contains(MONTH_SUFFIX)) {
            monthTitle.setText(DisplayUtils.applyTextSizeSpan(mContext, monthForm, monthForm.length() - 1,
                    monthForm.length(), 24));
        } else {
            monthTitle.setText(monthForm);
        }
        monthTitle.invalidate();
        eventsAdapter.bindMonth(eventsContainer, time);
        setMonthCover(time);
        invalidate();
        Logger.log(TAG, "setMonthDisplayed:" + time);
    }

    public void clearEvents() {
        eventsContainer.removeAllViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.log(TAG, "onAttachedToWindow");
        // Child views are looked up only on attach, so these fields are null until the first
        // attach; resetAlpha checks for that.
        eventsContainer = (LinearLayout) findViewById(R.id.event_list_contain);
        headerLayout = (RelativeLayout) findViewById(R.id.month_contain);
        monthTitle = (TextView) findViewById(R.id.month_title);
        monthTitle.setTypeface(FontUtils.getTypeface());
        initCoverImage();
        setUpAdapter();
        setMonthDisplayed(pageIndex);
        changeColor();
    }

    protected void setUpAdapter() {
        HashMap<String, Integer> params = new HashMap<String, Integer>();
        params.put(MonthWeekView.VIEW_PARAMS_WEEK_START, mFirstDayOfWeek);
        // The adapter is made once per page instance; a reused page keeps it and only gets fresh
        // params, such as a changed week start.
        if (eventsAdapter == null) {
            eventsAdapter = new MonthEventsAdapter(mContext, params, eventsContainer);
        } else {
            eventsAdapter.setParams(params);
        }
    }

    @Override
    public void onPageChange(int position, int what) {
        Logger.log(TAG, "onPageUpdate:" + what + "-" + position);
        // Code 0 re-reads the week start and rebinds; 1 queries; 2 rebinds, queries and reloads
        // the cover; 3 rebinds and clears needsReload; 4 sets needsReload; 5 and 6 show or hide
        // the header; 7 restores alpha. Other codes do nothing.
        switch (what) {
            case 0: {
                mFirstDayOfWeek = TimeUtils.getFirstDayOfWeek(mContext);
                setUpAdapter();
                bindEvents();
            }
                break;

            case 1:
                updateEvents(position, false);
                break;

            case 2: {
                Time time = bindEvents();
                updateEvents(position, false);
                setMonthCover(time);
            }
                break;

            case 3: {
                bindEvents();
                needsReload = false;
            }
                break;

            case 4:
                needsReload = true;
                break;

            case 5:
                showHeader(position);
                break;

            case 6:
                hideHeader(position);
                break;

            case 7:
                resetAlpha();
                break;
        }
    }

    private void resetAlpha() {
        if (monthTitle == null || eventsContainer == null) {
            return;
        }
        monthTitle.setAlpha(1);
        eventsContainer.setAlpha(1);
    }

    private void changeColor() {
        findViewById(R.id.month_data_area).setBackgroundColor(DisplayUtils.getBackgroundColor());
    }

    private void initCoverImage() {
        coverImage = (ImageView) findViewById(R.id.cover_image);
        // The cover is made as tall as the top bar.
        coverImage.getLayoutParams().height = DisplayUtils.getTopBarHeight(mContext);
        coverImage.setAlpha(1f);
    }

    // update bind data
    private Time bindEvents() {
        Time eventsTime = TimeUtils.getMonthTime(pageIndex);
        eventsAdapter.bindMonth(eventsContainer, eventsTime);
        return eventsTime;
    }

    private void updateEvents(int position, boolean updateAll) {
        Logger.log(TAG, "updateEvent:" + position + "updateAll:" + updateAll);
        // Open event popups in every row are reset on each call, even when no query follows.
        eventsAdapter.resetRowState(eventsContainer);
        // With updateAll false, as both callers here pass, only the page whose index matches the
        // position queries, and only while no reload is pending.
        if (updateAll || (position == pageIndex && !needsReload)) {
            Time min = TimeUtils.getMonthTime(pageIndex);
            Time max = TimeUtils.getMonthTime(pageIndex + 1);
            eventQuery.query(min, max, this);
        }
    }

    private int lastScrollPosition = 0;
    private RelativeLayout headerLayout;

    private ValueAnimator getFadeAnimator() {
        // Created lazily and shared by show and hide; a running pass is ended first so that start
        // or reverse begins from an end value.
        if (fadeAnimator == null) {
            fadeAnimator = ValueAnimator.ofFloat(1, 0);
            fadeAnimator.setDuration(200);
            fadeAnimator.addUpdateListener(new MonthAlphaUpdateListener(this));
        }
        if (fadeAnimator.isRunning()) {
            fadeAnimator.end();
        }
        return fadeAnimator;
    }

    private static void setCoverOffset(int top) {
        coverOffset = top;
    }

    public static int getCoverOffset() {
        return coverOffset;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The data area's top is the height of the header above it; it is 0 before a real layout,
        // so 0 leaves the shared offset unchanged.
        int coverHeight = findViewById(R.id.month_data_area).getTop();
        if (coverHeight > 0) {
            setCoverOffset(coverHeight);
        }
    }

}
