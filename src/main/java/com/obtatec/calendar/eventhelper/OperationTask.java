package com.obtatec.calendar.eventhelper;

/**
 * Runs one polled operation on a pool thread; the service sends the reply itself.
 */
class OperationTask implements Runnable {
    private final AsyncQueryOperation operation;
    private final AsyncQueryServiceHelper service;

    OperationTask(AsyncQueryOperation operation, AsyncQueryServiceHelper service) {
        this.operation = operation;
        this.service = service;
    }

    @Override
    public void run() {
        // executeOperation sends any reply itself; run returns nothing to the pool.
        service.executeOperation(operation);
    }
}
