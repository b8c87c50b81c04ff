package com.obtatec.calendar.eventhelper;

/**
 * What getLastCancelableOperation reports about a queued, delayed operation.
 */
public class CancelableOperationInfo {
    public int token;
    public int op;
    /**
     * This is when the operation is due to run.
     */
    public long scheduledExecutionTime;
}
