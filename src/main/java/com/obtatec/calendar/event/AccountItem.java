package com.obtatec.calendar.event;

/**
 * One calendar account offered by EditEventActivity's calendar dialog.
 */
class AccountItem {
    long    mId;
    String  mAccountName;
    String  mOwnerAccount;
    String  mAccountType;
    /**
     * True when the calendar's SYNC_EVENTS column is 1.
     */
    boolean isSyncAccount;
}
