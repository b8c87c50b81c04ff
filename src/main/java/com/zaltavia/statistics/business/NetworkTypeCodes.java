/*
 * Network type numbers with the same values as the like-named TelephonyManager constants.
 */
package com.zaltavia.statistics.business;

/**
 * 不在android底层定义的网络类型编码<br/>
 */
public final class NetworkTypeCodes {

    public static final int NETWORK_TYPE_EVDO_B = 12;
    public static final int NETWORK_TYPE_LTE = 13;
    public static final int NETWORK_TYPE_EHRPD = 14;
    public static final int NETWORK_TYPE_HSPAP = 15;
}
