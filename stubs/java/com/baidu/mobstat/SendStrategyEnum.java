// Stand-in for the Baidu analytics SDK (com.baidu.mobstat), which cannot be had: written from its callers in this app.
package com.baidu.mobstat;

/**
 * When collected logs are sent: at app start, once a day, or every N hours.
 */
public enum SendStrategyEnum {
    APP_START,
    ONCE_A_DAY,
    SET_TIME_INTERVAL
}
