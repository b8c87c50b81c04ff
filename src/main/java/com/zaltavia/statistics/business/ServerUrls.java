/*
 * Upload and configuration-sync endpoints, each with a production and a test variant; both upload
 * URLs carry the same query parameters.
 */
package com.zaltavia.statistics.business;

/**
 * 服务端地址常量<br/>
 */
public final class ServerUrls {

	public static final String UPLOAD_URL = "http://stats.example/stats/uploadData?vno=5&c=2";
	public static final String TEST_UPLOAD_URL = "http://test1.example/stats/uploadData?vno=5&c=2";
	public static final String SYNC_CONFIG_URL = "http://stats.example/stats/sysncfg";
	public static final String TEST_SYNC_CONFIG_URL = "http://test1.example/stats/sysncfg";
}
