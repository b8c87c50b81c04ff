/*
 * Draws one week row of a month grid: for each visible day it paints the day number, a lunar label
 * when the language is Chinese, an event dot, a workday or holiday marker and a ring around today.
 * setParams must run before any lunar label is read, because it sizes the label cache. setEvents
 * takes one event list per displayed day and may open an EventAnimIcon popup on a chosen day. The
 * popup's day then feeds back into the dot colors and into the today ring, which
 * TodayHighlightReset blanks after a delay.
 */
package com.obtatec.calendar.month;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.format.Time;
import android.util.Log;

import com.obtatec.calendar.day.DayCard;
import com.obtatec.calendar.display.DisplayUtils;
import com.obtatec.calendar.display.FontUtils;
import com.obtatec.calendar.display.TimeUtils;
import com.obtatec.calendar.holiday.HolidayCache;
import com.obtatec.calendar.lunar.LunarUtil;
import com.obtatec.calendar.view.EventAnimIcon;
import com.obtatec.framework.LanguageManager;
import com.obtatec.framework.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MonthWeekEventsView extends MonthWeekView {
    private static final String TAG = "GNMonthWeekEventsView";

    private HolidayCache dayTypeProvider;
    /**
     * Cache of lunar labels, one slot per cell, filled lazily by getDayLabel and replaced with an
     * all-null array on each setParams.
     */
    private String[] dayLabels; //lunar show
    private int selectedDay = -1;
    /**
     * One entry per displayed day, each a list of DayCard or null; the field itself is null when
     * no events were set or when their count did not match mNumDays.
     */
    protected List dayEvents = null;
    private EventAnimIcon eventPopup;
    /**
     * Day index whose events the popup shows, or -1 when there is no popup.
     */
    private int popupDay = -1;
    private Rect dayNumberBounds = new Rect();
    private Rect lunarBounds = new Rect();
    private Paint dayNumberPaint;
    private Paint lunarPaint;
    private boolean showLunar = false;
    Paint todayPaint;
    private Paint eventDotPaint;
    private Paint holidayTextPaint;
    private Paint holidayCirclePaint;

    public MonthWeekEventsView(Context context) {
        super(context);
        initPaints();
        dayTypeProvider = HolidayCache.getInstance();
        showLunar = LanguageManager.getInstance().isChinese();
    }

    /**
     * Gives the baseline y for day numbers: the bounds height of the first label plus the padding,
     * so every day shares one baseline.
     */
    private float measureDayNumberHeight(float textPadding) {
        DisplayUtils.measureText(dayNumberPaint, weekDayLabels[0], dayNumberBounds);
        return dayNumberBounds.height() + textPadding;
    }

    /**
     * Measures the label at position 0, which also fills cache slot 0 as a side effect.
     */
    private float measureLunarHeight(float textPadding) {
        DisplayUtils.measureText(lunarPaint, getDayLabel(0, null),
            lunarBounds);
        return lunarBounds.height() + textPadding;
    }

    @Override
    public void setParams(HashMap params, String tz) {
        super.setParams(params, tz);
        // A fresh array drops the labels of the previous week, so a reused view never shows stale
        // lunar text.
        dayLabels = new String[mNumCells];
    }

    /***
     * get day lunar str
     *should not access out of sequence
     ****/
    private String getDayLabel(int position, Time time) {
        // Each slot is computed once from julian day mFirstJulianDay + position (e.g. first day
        // 2460000, position 3 gives 2460003). A Time passed in by the caller is reused; otherwise
        // a new one is made.
        String text = dayLabels[position];
        if (text == null) {
            if (time == null) {
                time = new Time();
            }
            time.setJulianDay(mFirstJulianDay + position);
            text = LunarUtil.getLunarMonthDayOrFestivalAt(time);
            dayLabels[position] = text;
        }
        return text;
    }

    private void drawDayNumber(Canvas canvas, int position, float monthNumX, float y) {
        final String text = weekDayLabels[position];
        DisplayUtils.measureText(dayNumberPaint, text, dayNumberBounds);
        int textWidth = dayNumberBounds.width();
        // Places the text at 45% of the free width, slightly left of center. For example,
        // cellWidth 100 and textWidth 20 give an offset of 36. Single-character numbers are then
        // nudged right by one density-scaled pixel.
        float textX = (cellWidth - textWidth) * 0.45f + monthNumX;
        if (text.length() == 1) {
            textX = textX + 1 * DisplayUtils.getDensity();
        }
        canvas.drawText(text, textX, y, dayNumberPaint);
    }

    private void drawHolidayMarker(Canvas canvas, int position, float iconSize, float left, float top) {
        if (!showLunar) {
            return;
        }
        if (DisplayUtils.needsMarkerShift(mContext)) {
            top = top + 4;
        }
        int julianDay = position + mFirstJulianDay;
        int dayType = this.dayTypeProvider.getType(julianDay);
        if (dayType != HolidayCache.TYPE_NONE) {
            // If the type is neither workday nor holiday, the text stays empty and the circle
            // keeps whatever color the paint had last.
            String text = "";
            if (dayType == HolidayCache.TYPE_WORKDAY) {
                text = DisplayUtils.getWorkdayLabel();
                holidayCirclePaint.setColor(DisplayUtils.getToolbarColor());
            } else if (dayType == HolidayCache.TYPE_HOLIDAY) {
                text = DisplayUtils.getHolidayLabel();
                holidayCirclePaint.setColor(DisplayUtils.getToolbarTextColor());
            }
            canvas.drawCircle(left, top, iconSize, holidayCirclePaint);
            Rect bounds = new Rect();
            holidayTextPaint.getTextBounds(text, 0, text.length(), bounds);
            // Centers the text horizontally on the circle and puts the baseline 40% of the text
            // height below the circle's center.
            float textLeft = left - bounds.width() * 0.5f;
            float textTop = top + bounds.height() * 0.4f;
            canvas.drawText(text, textLeft, textTop, holidayTextPaint);
        }
    }

    private void drawLunarText(Canvas canvas, int position, float lunarNumX, float y) {
        final String text = getDayLabel(position, null);
        DisplayUtils.measureText(lunarPaint, text, lunarBounds);
        int textWidth = lunarBounds.width();
        // Centers the label in the cell; cellWidth 100 and textWidth 30 put it 35 px right of the
        // cell's left edge.
        lunarNumX = lunarNumX + (cellWidth - textWidth) * 0.5f;
        canvas.drawText(text, lunarNumX, y, lunarPaint);
    }

    /**
     * Sets the events for this view (to show dots and data). If{
     * setSelected} is true and the selected day has events, they will be
     * displayed.
     */
    public boolean setEvents(List events, boolean setSelected) {
        // Any open popup is reset first. A list whose size differs from mNumDays is logged and
        // discarded, leaving dayEvents null and returning false. A null list also returns false.
        boolean shown = false;
        if (eventPopup != null) {
            eventPopup.reset();
        }
        dayEvents = events;
        if (dayEvents != null) {
            if (dayEvents.size() != mNumDays) {
                Log.e(TAG, "Events size must be same as days displayed: size="
                    + events.size() + " days=" + mNumDays);
                dayEvents = null;
            } else {
                shown = selectDayWithEvents(dayEvents, setSelected);
                invalidate();
            }
        }
        return shown;
    }

    private boolean selectDayWithEvents(List events, boolean setSelected) {
        // Without setSelected no popup is opened, yet the method still reports true.
        if (!setSelected) {
            return true;
        }
        if (isDataReady() && getLastVisibleDay() >= TimeUtils.getTodayJulianDay()) {
            // Weeks wholly before today get no popup. In a later week, the popup opens on the
            // first visible day that has events. In today's week, the choice goes to
            // hasCurrentEvents.
            if (!mHasToday) {
                for (int j = 0, size = events.size(); j < size; j++) {
                    // This local list shadows the dayEvents field and holds one day's events.
                    List dayEvents = (List) events.get(j);
                    if (dayEvents != null && dayEvents.size() > 0 && dayVisible[j]) {
                        showEventsForDay(j);
                        return true;
                    }
                }
                return false;
            }
            return hasCurrentEvents(events);
        }
        return false;
    }

    private void drawTodayCircle(Canvas canvas, int position, float startX) {
        if (position == todayIndex) {
            float padding = DisplayUtils.getItemPadding();
            // The ring sits near the top of the cell: its radius is the item padding minus the
            // margin, and its center is centered horizontally in the cell.
            float radius = padding - DisplayUtils.getItemMargin();
            float x = startX + cellWidth * 0.5f;
            float y = radius + DisplayUtils.getItemMargin() * 0.5f;
            canvas.drawCircle(x, y, radius, todayPaint);
        }
    }

    private void drawEventDot(Canvas canvas, int position, float startX, float dotY) {
        // Today's cell never gets a dot.
        if (position == todayIndex) {
            return;
        }
        // Entries must be ArrayList instances, or this cast throws a ClassCastException.
        boolean hasDot = dayEvents.get(position) != null &&
            ((ArrayList) dayEvents.get(position)).size() > 0;
        if (hasDot) {
            float dotSize = DisplayUtils.getIconPadding();
            canvas.drawCircle(startX + cellWidth * 0.5f + dotSize * 0.5f, dotY, dotSize, eventDotPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The vertical layout stacks up. The day-number baseline is its text height plus the font
        // size. The lunar baseline adds the cell width, that baseline and the lunar text height.
        // The dot row adds the cell height and icon padding to the lunar baseline, which without
        // lunar text equals the day-number baseline.
        float dayNumberBase = DisplayUtils.getFontSize();
        float dayNumberY = measureDayNumberHeight(dayNumberBase);
        boolean lunar = this.showLunar;
        float lunarNumberY = dayNumberY;
        if (lunar) {
            lunarNumberY = measureLunarHeight(DisplayUtils.getCellWidth() + dayNumberY);
        }
        float dotY = DisplayUtils.getCellHeight() + lunarNumberY + DisplayUtils.getIconPadding();
        // Checked once per draw, so drawEventDot never runs with a null list.
        boolean hasEvent = this.dayEvents != null && this.dayEvents.size() != 0;
        float circleRadius = DisplayUtils.getIconSize();
        // The holiday circle's center is one radius in from the cell's right edge and one radius
        // down from the top.
        float holidayLeft = cellWidth - circleRadius;
        for (int day = 0; day < mNumDays; day++) {
            if (isDayVisible(day)) {
                float startX = getDayLeft(day);
                // All days share the same paints, so their colors must be set for this day before
                // anything is drawn.
                setupDayColors(day);
                drawDayNumber(canvas, day, startX, dayNumberY);
                if (lunar) {
                    drawLunarText(canvas, day, startX, lunarNumberY);
                }
                if (hasEvent) {
                    drawEventDot(canvas, day, startX, dotY);
                }
                drawHolidayMarker(canvas, day, circleRadius, startX + holidayLeft, circleRadius);
                drawTodayCircle(canvas, day, startX);
            }
        }
    }

    private boolean isDayVisible(int position) {
        return dayVisible[position];
    }

    @Override
    public int getDayAtX(float x) {
        int startX = gridPadding;
        if (useGridPadding) {
            int cellCount = mNumCells;
            int columnCellSize = (mWidth - gridPadding * 2) / cellCount;
            startX += columnCellSize;
        }
        if (x >= startX && x <= mWidth - gridPadding) {
            int result = (int) ((x - startX) * mNumDays / (mWidth - startX - gridPadding));
            // Clamping keeps x at the far right edge, which would compute mNumDays, inside the
            // array.
            result = Math.min(result, dayVisible.length - 1);
            result = Math.max(result, 0);
            return dayVisible[result] ? result : -1;
        }
        return -1;
    }

    /**
     * Positions are relative to the week start. A Monday start marks 5 and 6 as the weekend, a
     * Sunday start marks 0 and 6, and a Saturday start marks 0 and 1. Any other start, or a
     * position outside 0 to 6, throws, which makes onDraw throw too.
     */
    private boolean isWeekend(int position) {
        if (position < 0 || position >= 7) {
            throw new RuntimeException("isWeekend(): invalid day " + position);
        }
        if (mWeekStart == Time.MONDAY) {
            return position == 5 || position == 6;
        } else if (mWeekStart == Time.SUNDAY) {
            return position == 0 || position == 6;
        } else if (mWeekStart == Time.SATURDAY) {
            return position == 0 || position == 1;
        } else {
            throw new RuntimeException("isWeekend(): doesn't support week start day " + mWeekStart);
        }
    }

    private void setupDayColors(int position) {
        boolean isSelected = position == selectedDay;
        boolean isToday = position == todayIndex;
        boolean isWeekend = isWeekend(position);
        boolean isPopup = position == popupDay;
        int textColor;
        // Priority order is selected, then today, then weekend, then normal. The day number and
        // the lunar label always share the same color.
        if (isSelected) {
            textColor = DisplayUtils.getLineColor();
        } else if (!isSelected && isToday) {
            textColor = DisplayUtils.getAccentColor();
        } else if (isWeekend) {
            textColor = DisplayUtils.getAccentColor();
        } else {
            textColor = DisplayUtils.getContentPrimaryColor();
        }
        this.dayNumberPaint.setColor(textColor);
        this.lunarPaint.setColor(textColor);

        // The popup's day keeps color 0 (transparent), which hides its dot. Days in a past week or
        // before today's column use the secondary color, and the rest use the accent color.
        int dotColor = 0;
        if (!isPopup) {
            if (isBeforeToday() || position < todayIndex) {
                dotColor = DisplayUtils.getSecondaryColor();
            } else {
                dotColor = DisplayUtils.getAccentColor();
            }
        }
        eventDotPaint.setColor(dotColor);
    }

    private void showEventsForDay(int dayInWeek) {
        // Display the popup
        if (isDayVisible(dayInWeek)) {
            // The popup is anchored at the horizontal center of the day's cell, at the top of the
            // view.
            float left = getDayLeft(dayInWeek);
            float centerX = left + cellWidth * 0.5f;
            float top = 0;
            ArrayList events = (ArrayList) dayEvents.get(dayInWeek);
            // The popup is created lazily on first use and then reused for later days.
            if (eventPopup == null) {
                eventPopup = new EventAnimIcon(this);
            }
            popupDay = dayInWeek;
            eventPopup.updateEvents(events, centerX, top);
        } else {
            // A hidden day closes the popup and clears popupDay.
            removeView(eventPopup);
            eventPopup = null;
            popupDay = -1;
        }
        // Set the today's highlight circle
        setTodayHighlight(popupDay, false);
    }

    /**
     * selectDayWithEvents
     * <p/>
     * showEventsForDay    用于显示
     * <p/>
     * resetEventPopup     用于重置
     */
    private void setTodayHighlight(int position, boolean forceReset) {
        // When the popup is on today, the ring is blanked after 500 ms by TodayHighlightReset.
        // Otherwise, or when forced, the accent color is restored at once and the view is redrawn.
        if (!forceReset && position == todayIndex) {
            // Clear the color in 500ms
            postDelayed(new TodayHighlightReset(this), 500);
        } else {
            todayPaint.setColor(DisplayUtils.getAccentColor());
            invalidate();
        }
    }

    public void resetEventPopup() {
        if (eventPopup != null) {
            eventPopup.reset();
        }
        // Reset the today's highlight circle
        setTodayHighlight(popupDay, true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePopupPosition();
    }

    private void updatePopupPosition() {
        // Re-anchors the popup to its day's center after a resize, so it follows the new cell
        // width.
        if (popupDay != -1 && eventPopup != null) {
            float left = getDayLeft(popupDay) + cellWidth * 0.5f;
            eventPopup.setPosition(left, 0);
        }
    }

    private boolean isBeforeToday() {
        // True only when this week has no today column and its last visible day is past.
        return todayIndex == -1
            && getLastVisibleDay() < TimeUtils.getTodayJulianDay();
    }

    /**
     * Scans days from todayIndex onward (every day when todayIndex is -1). It opens the popup on
     * the first day that has a card for which isShownAt(now) is false and returns true; otherwise
     * it returns false.
     */
    private boolean hasCurrentEvents(List events) {
        Logger.debug(TAG, "hasEventValid");
        if (events == null || events.size() <= 0) {
            return false;
        }
        Time time = TimeUtils.getCurrentTime();

        for (int j = 0, size = events.size(); j < size; j++) {
            if (j < todayIndex) {
                continue;
            }
            List dayEvents = (List) events.get(j);
            if (dayEvents != null && dayEvents.size() > 0) {
                for (int i = 0, childSize = dayEvents.size(); i < childSize; i++) {
                    DayCard t = (DayCard) dayEvents.get(i);
                    if (!t.isShownAt(time)) {
                        showEventsForDay(j);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void initPaints() {
        dayNumberPaint = new Paint();
        dayNumberPaint.setTypeface(FontUtils.getTypeface());
        dayNumberPaint.setAntiAlias(true);
        dayNumberPaint.setFakeBoldText(true);
        dayNumberPaint.setTextSize(DisplayUtils.getSmallTextSize());

        lunarPaint = new Paint();
        lunarPaint.setAntiAlias(true);
        lunarPaint.setTypeface(FontUtils.getTypeface());
        lunarPaint.setTextSize(DisplayUtils.getMediumTextSize());

        todayPaint = new Paint();
        todayPaint.setAntiAlias(true);
        todayPaint.setColor(DisplayUtils.getAccentColor());
        todayPaint.setStyle(Paint.Style.STROKE);
        todayPaint.setStrokeWidth(DisplayUtils.getItemMargin());

        eventDotPaint = new Paint();
        eventDotPaint.setAntiAlias(true);

        holidayTextPaint = new Paint();
        holidayTextPaint.setTypeface(FontUtils.getTypeface());
        holidayTextPaint.setTextSize(DisplayUtils.getLargeTextSize());
        holidayTextPaint.setColor(Color.WHITE);
        holidayTextPaint.setAntiAlias(true);
        holidayCirclePaint = DisplayUtils.getAccentPaint();
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        // Set after super.initView, so this fixed height replaces any value the superclass
        // assigned.
        mHeight = (int) DisplayUtils.getBaseHeight(mContext);
    }

    public boolean hasEventsOnDay(int day) {
        if (dayEvents == null) {
            return false;
        }
        // Out-of-range days and days without a list report false instead of throwing.
        if (day >= 0 && day < dayEvents.size()) {
            ArrayList<DayCard> es = (ArrayList<DayCard>) dayEvents.get(day);
            return es != null && es.size() > 0;
        }
        return false;
    }
}
