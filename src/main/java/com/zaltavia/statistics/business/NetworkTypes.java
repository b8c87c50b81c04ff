/*
 * Coarse network categories: mobile 0, Wi-Fi 1, other 2, and -1 when unknown.
 */
package com.zaltavia.statistics.business;

/**
 * 网络类型定义<br/>
 */
public final class NetworkTypes {

    public static final int NETWORK_MOBILE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_OTHER = 2;

    public static final int NETWORK_UNKNOWN = -1;
}
