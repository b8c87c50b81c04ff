// Stand-in for the Baidu analytics SDK (com.baidu.mobstat), which cannot be had: written from its callers in this app.
package com.baidu.mobstat;

/**
 * When collected logs are sent: every N hours.
 */
public enum SendStrategyEnum {
    SET_TIME_INTERVAL
}
