/*
 * Runnable, posted with a delay, that makes the view's today ring transparent and asks it to
 * redraw.
 */
package com.obtatec.calendar.month;

import android.graphics.Color;

class TodayHighlightReset implements Runnable {
    final MonthWeekEventsView view;

    TodayHighlightReset(MonthWeekEventsView monthWeekEventsView) {
        this.view = monthWeekEventsView;
    }

    @Override
    public void run() {
        view.todayPaint.setColor(Color.TRANSPARENT);
        view.invalidate();
    }
}
