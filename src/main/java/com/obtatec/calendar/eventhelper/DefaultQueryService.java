package com.obtatec.calendar.eventhelper;

/**
 * The service class AsyncQueryServiceHelper names by default: the helper itself under its own name.
 */
public class DefaultQueryService extends AsyncQueryServiceHelper {

    public DefaultQueryService() {
        // A public no-argument constructor lets the system create this service.
        super("DefaultQueryService");
    }
}
