package com.obtatec.calendar.event;

/**
 * Records which parts of the loaded event were set: title, all-day and recurrence rule.
 */
class EditFlags {
    private boolean mTitleChanged;
    private boolean mAllDayChanged;
    private boolean mRruleChanged;

    /**
     * Each setter overwrites, so passing false clears an earlier true.
     */
    void setTitleChanged(final boolean changed) {
        mTitleChanged = changed;
    }

    void setAllDayChanged(final boolean changed) {
        mAllDayChanged = changed;
    }

    void setRruleChanged(final boolean changed) {
        mRruleChanged = changed;
    }
}
