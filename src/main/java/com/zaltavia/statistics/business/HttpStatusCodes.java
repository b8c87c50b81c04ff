/*
 * Response codes: standard HTTP statuses for success and failure, followed by further numeric
 * codes.
 */
package com.zaltavia.statistics.business;

/**
 * HTTP状态码<br/>
 */
public final class HttpStatusCodes {

    // 成功
    public static final int HTTP_OK = 200;
    // 失败
    public static final int HTTP_BAD_REQUEST = 400;
    public static final int HTTP_METHOD_NOT_ALLOWED = 405;
    public static final int HTTP_INTERNAL_ERROR = 500;
    public static final int HTTP_BAD_GATEWAY = 502;

    /**
     * These codes lie outside the standard HTTP status range; this class defines only their
     * numbers, not their meaning.
     */
    public static final int SERVER_CODE_900 = 900;
    public static final int SERVER_CODE_901 = 901;
    public static final int SERVER_CODE_902 = 902;

    public static final int RESPONSE_CODE_4000 = 4000;
    public static final int RESPONSE_CODE_4001 = 4001;
    public static final int RESPONSE_CODE_4002 = 4002;
    public static final int RESPONSE_CODE_1000 = 1000;
}
