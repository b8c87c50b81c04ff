package com.zaltavia.statistics.business;

/**
 *
 * 超时时间的常量集合<br/>
 *
 */
public final class TimeoutConstants {

    /**
     * 连接超时时间
     */
    public static final int CONNECT_TIMEOUT = 10 * 1000;
    /**
     * 读写超时时间
     */
    public static final int READ_TIMEOUT = 15 * 1000;
}
