/*
 * One page of the day pager, showing a header (day number, weekday date and lunar text) and the
 * event list for a single day. bindPage should run before the page is attached, because
 * onAttachedToWindow builds the header from pageIndex and bindPage does not update it. Events load
 * only for the current page: AgendaEventQuery calls back onQueryCompleted, the results become list
 * items, and the shared DayEventLoader adds cards and posts ReloadEventsRunnable with the same
 * list. setPageAlpha moves the header texts at different speeds during a swipe, and setDayOffset
 * answers the activity's refresh and close codes.
 */
package com.obtatec.calendar.day;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.calendar.R;
import com.android.calendar.Utils;
import com.obtatec.calendar.display.DisplayUtils;
import com.obtatec.calendar.display.FontUtils;
import com.obtatec.calendar.display.TimeUtils;
import com.obtatec.calendar.eventhelper.AgendaEventQuery;
import com.obtatec.calendar.eventhelper.EventQueryCallback;
import com.obtatec.calendar.eventhelper.SimpleDayEvent;
import com.obtatec.calendar.lunar.LunarUtil;
import com.obtatec.calendar.month.GNMonthEventPage;
import com.obtatec.framework.log.Logger;

import java.util.ArrayList;

public class GNDayEventPage extends FrameLayout implements DayPageView, EventQueryCallback {

    private static final String TAG = "GNDayEventPage";
    TextView emptyView;
    private Time selectedDay;
    private ListView eventList;
    private int pageIndex = 0;
    private LayoutAnimationController enterAnimation;
    private LayoutAnimationController exitAnimation;
    /**
     * Holds the day passed to the last setSelectedDay; it starts at -1 so the first call always
     * acts.
     */
    private int lastScrollPage = -1;
    private DayEventLoader eventLoader;
    EventListAdapter eventAdapter;
    /**
     * The smallest swipe fraction seen below 0.2 since the last reset; 0.2 means none has been
     * seen.
     */
    private float swipeThreshold = 0.2f;
    private boolean isAtEdge = false;
    TextView dayNumberView;
    TextView dateRangeView;
    TextView lunarView;
    private AgendaEventQuery eventHelper;
    private int dayNumberOffset;
    private int dateRangeOffset;
    private int lunarOffset;
    private ValueAnimator fadeAnimator;

    public GNDayEventPage(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        eventHelper = new AgendaEventQuery(context);
        initAnimations();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Views are looked up here rather than in the constructor, and every attach installs a new
        // adapter.
        dayNumberView = (TextView) findViewById(R.id.month_day_number);
        dateRangeView = (TextView) findViewById(R.id.month_date_range);
        lunarView = (TextView) findViewById(R.id.month_lunar);
        dayNumberView.setTypeface(FontUtils.getTypeface());
        dateRangeView.setTypeface(FontUtils.getTypeface());
        lunarView.setTypeface(FontUtils.getTypeface());
        emptyView = (TextView) findViewById(R.id.empty_view);
        eventList = (ListView) findViewById(R.id.event_list);
        eventAdapter = new EventListAdapter(mContext);
        eventList.setAdapter(eventAdapter);
        dayNumberView.setTranslationX(0);
        dateRangeView.setTranslationX(0);
        lunarView.setTranslationX(0);
        updateHeader(pageIndex);
        applyColors();
    }

    private void applyColors() {
        final View header = findViewById(R.id.month_event_page_header);
        final int bgColor = DisplayUtils.getBackgroundColor();
        header.setBackgroundColor(bgColor);
        emptyView.setTextColor(DisplayUtils.getPlaceholderColor());
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);
        final View header = findViewById(R.id.month_event_page_header);
        // Runs after each layout, so the header's top always sits at the content top offset
        // whatever position the layout pass gave it.
        header.setTop(DisplayUtils.getContentTopOffset(mContext));
    }

    private void initAnimations() {
        enterAnimation = new LayoutAnimationController(
                AnimationUtils.loadAnimation(mContext, R.anim.dayview_events_entry_animation));
        enterAnimation.setOrder(LayoutAnimationController.ORDER_NORMAL);
        enterAnimation.setDelay(0.1f);
        exitAnimation = new LayoutAnimationController(
                AnimationUtils.loadAnimation(mContext, R.anim.dayview_events_exit_animation));
        exitAnimation.setOrder(LayoutAnimationController.ORDER_NORMAL);
        exitAnimation.setDelay(0.1f);
    }

    private void computeOffsets() {
        // These are fractions of the screen width: 0.35 for the day number, 0.2 for the date line
        // and 0.35 for the lunar line. For example, a 1080 px screen gives 378, 216 and 378. They
        // stay 0 until updateHeader first runs.
        dayNumberOffset = (int) (DisplayUtils.getScreenWidth(mContext) * 0.7 * 0.5);
        dateRangeOffset = (int) (DisplayUtils.getScreenWidth(mContext) * 0.5 * 0.4);
        lunarOffset = (int) (DisplayUtils.getScreenWidth(mContext) * 0.5 * 0.7);
    }

    /**
     * Near rest (a magnitude below 0.2), the smallest value seen is kept as the threshold, and
     * isAtEdge turns true once the fraction grows past it again. Reaching 0.95 resets both. For
     * example, 0.15 then 0.1 leaves the threshold at 0.1 and isAtEdge false; a following 0.12 sets
     * isAtEdge true; 0.96 restores 0.2 and false.
     */
    private void updateSwipeThreshold(final float fraction) {
        final float absFraction = Math.abs(fraction);
        if (absFraction < 0.2) {
            if (absFraction <= swipeThreshold) {
                isAtEdge = false;
                swipeThreshold = absFraction;
            } else {
                isAtEdge = true;
            }
        }
        if (absFraction >= 0.95) {
            swipeThreshold = 0.2f;
            isAtEdge = false;
        }
    }

    private void updateHeader(final int day) {
        Time time = TimeUtils.getTimeForDayIndex(day);
        dayNumberView.setText("" + time.monthDay);
        // The same start and end millis make formatDateRange print a single date, and the weekday
        // flag adds the day's name.
        String dateRange = Utils.formatDateRange(mContext, TimeUtils.toMillis(time, true),
                TimeUtils.toMillis(time, true), DateUtils.FORMAT_SHOW_WEEKDAY);
        dateRangeView.setText(dateRange);
        updateLunarText(time);
        invalidate();
        computeOffsets();
    }

    private void updateLunarText(Time time) {
        // Lunar text is set only when the alternate font is enabled; otherwise the view keeps its
        // existing text.
        if (DisplayUtils.isAlternateFontEnabled()) {
            lunarView.setText(LunarUtil.getLunarTimeText(mContext, time));
        }
    }

    private void applyLayoutAnimation(final boolean selected) {
        if (selected) {
            eventList.setLayoutAnimation(enterAnimation);
        } else {
            eventList.setLayoutAnimation(exitAnimation);
        }
    }

    private void startLoadEvents() {
        Logger.log(TAG, "startLoadEvents:" + selectedDay);
        // Queries with a copy, because setDayOffset changes selectedDay's timezone in place.
        eventHelper.startQuery(new Time(selectedDay), this);
    }

    public void bindPage(final int position, final DayEventLoader eventLoader) {
        pageIndex = position;
        selectedDay = TimeUtils.getTimeForDayIndex(position);
        selectedDay.timezone = Time.getCurrentTimezone();
        selectedDay.hour = 0;
        selectedDay.minute = 0;
        selectedDay.second = 0;
        TimeUtils.normalize(selectedDay, true);
        this.eventLoader = eventLoader;
    }

    @Override
    public void setSelectedDay(final int day, final boolean selected) {
        Logger.log(TAG, "pagescroll--onScrollFinish:" + day + "-" + pageIndex);
        dayNumberView.setTranslationX(0);
        dateRangeView.setTranslationX(0);
        lunarView.setTranslationX(0);
        // A repeated call for the same day only resets the translations. Otherwise the current
        // page reloads and every other page clears its list.
        final boolean sameDayScroll = lastScrollPage == day;
        lastScrollPage = day;
        if (!sameDayScroll) {
            applyLayoutAnimation(selected);
            if (day == pageIndex) {
                startLoadEvents();
            } else {
                eventAdapter.setEvents(null);
            }
        }
    }

    @Override
    public void setPageAlpha(final float fraction) {
        // Example on a 1080 px screen at fraction 0.5, not at the edge: the day number moves -189,
        // the date line -108, and the lunar line +56.7 because of the -0.3 factor. At the edge,
        // the day number stays put and the lunar line moves -141.75. A fraction of 0, or a
        // magnitude of 1 or more, puts all three back at 0.
        updateSwipeThreshold(fraction);
        float lunarFactor = -0.3f;
        if (isAtEdge) {
            dayNumberView.setTranslationX(0);
            lunarFactor = 0.75f;
        } else {
            dayNumberView.setTranslationX(dayNumberOffset * -fraction);
        }
        if (Math.abs(fraction) >= 1.0f || fraction == 0) {
            dayNumberView.setTranslationX(0);
            dateRangeView.setTranslationX(0);
            lunarView.setTranslationX(0);
        } else {
            dateRangeView.setTranslationX(dateRangeOffset * -fraction);
            lunarView.setTranslationX(lunarFactor * (lunarOffset * -fraction));
        }
    }

    public void animatePageShow(int position) {
        // Only the visible page animates.
        if (position == pageIndex) {
            // The header rises by the magnitude of the top bar height minus the cover offset. The
            // list moves down by that signed difference and slides right by its own width, all
            // over 200 ms alongside the fade.
            int xOffset = DisplayUtils.getTopBarHeight(mContext) - GNMonthEventPage.getCoverOffset();
            getFadeAnimator().start();
            ObjectAnimator.ofFloat(findViewById(R.id.month_event_page_header),
                    "translationY", 0, -Math.abs(xOffset)).setDuration(200).start();
            ObjectAnimator.ofFloat(eventList, "translationY", 0, xOffset).setDuration(200).start();
            ObjectAnimator.ofFloat(eventList, "translationX", 0, eventList.getWidth()).setDuration(200).start();
        }
    }

    private ValueAnimator getFadeAnimator() {
        // Created once and reused; it runs from 1 to 0 over 200 ms and is applied through
        // EventPageAlphaListener.
        if (fadeAnimator == null) {
            fadeAnimator = ValueAnimator.ofFloat(1, 0);
            fadeAnimator.setDuration(200);
            fadeAnimator.addUpdateListener(new EventPageAlphaListener(this));
        }
        return fadeAnimator;
    }

    @Override
    public void onQueryCompleted(final ArrayList events) {
        ArrayList eventItems = new ArrayList<>();
        // Raw query results are turned into list items for a copy of selectedDay before the cards
        // are added.
        SimpleDayEvent.createEventItems(mContext, events, eventItems, new Time(selectedDay));
        Logger.log(TAG, "onQueryCompleted");
        queueEventLoad(eventItems);
    }

    @Override
    public void onCursorLoaded(final Cursor cursor) {

    }

    private void queueEventLoad(final ArrayList events) {
        // The cancel callback is null, so a skipped request posts nothing for this page.
        eventLoader.queueLoad(events, new Time(selectedDay), new ReloadEventsRunnable(this, events), null);
    }

    public void hideEmptyView() {
        emptyView.setVisibility(GONE);
    }

    @Override
    public void setDayOffset(final int pageOffset, final int operation) {
        Logger.log(TAG, "onUpdatePage:" + operation);
        switch (operation) {
            // Reset and refresh share one path: reapply the device timezone, renormalize, then
            // reload if this is the current page or clear the list otherwise.
            case GNDayActivity.UPDATE_RESET:
            case GNDayActivity.UPDATE_REFRESH:
                selectedDay.timezone = Time.getCurrentTimezone();
                TimeUtils.normalize(selectedDay, true);
                if (pageOffset == pageIndex) {
                    startLoadEvents();
                } else {
                    eventAdapter.setEvents(null);
                }
                break;
            case GNDayActivity.UPDATE_CLOSE:
                animatePageShow(pageOffset);
                break;
            default:
                break;
        }
    }
}
