/*
 * Integer event codes grouped by hundreds: 100s for page, app and exception events, 200s for
 * session states, 600s for upload states. UPLOAD_TIMEOUT, 599, is the Handler message code that
 * ZaltaViaManager schedules and UploadHandler handles.
 */
package com.zaltavia.statistics.business;

/**
 * 事件类型定义<br/>
 */
public final class EventTypes {

	// 页面相关
	public static final int INIT = 100;
	public static final int ACTIVITY_START = 103;
	public static final int ACTIVITY_QUIT = 104;
	public static final int APP_EVENT = 105;
	public static final int EXCEPTION = 106;

	// session相关
	public static final int SESSION_START = 201;
	public static final int SESSION_END = 202;
	public static final int SESSION_PAUSE = 203;
	public static final int SESSION_RESUME = 204;
	public static final int SESSION_TIMEOUT = 205;

	public static final int SESSION_ERROR = 206;

	// 数据上传相关
	public static final int UPLOAD_TIMEOUT = 599;
	public static final int UPLOAD_START = 600;
	public static final int UPLOAD_SUCCESS = 601;
	public static final int UPLOAD_FAILED = 602;
	public static final int UPLOAD_RETRY = 603;

}
