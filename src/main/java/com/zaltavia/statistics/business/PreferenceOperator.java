/*
 * Process-wide wrapper over the default SharedPreferences that keeps upload bookkeeping. It stores
 * the last upload time, bytes uploaded today, per-type maximum ids and read positions, a
 * public-info MD5, the current page, the last activity name and the session interval. init must
 * run before getInstance, which throws otherwise. Setters write through one shared Editor and call
 * commit, so each save is synchronous. The per-type keys cover activity, session, app_event and
 * error_report.
 */
package com.zaltavia.statistics.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zaltavia.statistics.util.LogUtils;
import com.zaltavia.statistics.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用preference操作控制器<br/>
 */
public class PreferenceOperator {
    public static final String TAG = "PreferenceOperator";

    private SharedPreferences sharedPreferences;
    /**
     * Created once and shared by every writer; commit saves all puts made so far, including those
     * made by the private saveMaxIdGotten.
     */
    private SharedPreferences.Editor editor;

    // 操作key
    // 上次上传的时间
    private static final String TIME_PREVIOUS_UPLOAD_KEY = "time_previous_upload";
    // 用于保存当天通过gprs已上传的数据量大小及其保存时间
    private static final String UPLOAD_BY_GPRS_TIME_KEY = "upload_by_gprs_time";
    private static final String UPLOADED_BYTES_TODAY_KEY = "uploaded_bytes_today";
    // 已经存储的各类事件的最大id
    private static final String MAX_ID_GOTTEN_PREFIX = "max_id_gotten_";
    private static final String PUBLIC_INFO_MD5_KEY = "GNKey_public_info_md5_code";
    // 各类事件上传的位置点
    private static final String POSITION_KEY_PREFIX = "zaltavia_key_position_";
    private static final String LAST_ACTIVITY_NAME_KEY = "GNKey_last_activity_name";
    // 当前页面信息
    private static final String CURRENT_PAGE_INFO_KEY = "zaltavia_key_current_page_info";
    // 当前会话的时间间隔
    private static final String SESSION_INTERVAL_TIME_KEY = "zaltavia_key_session_interval_time";

    /**
     * Set only by init; until then getInstance throws.
     */
    private static PreferenceOperator instance = null;

    private PreferenceOperator(Context context) {
	sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	editor = sharedPreferences.edit();
    }

    /**
     * Throws rather than creating the instance, because construction needs a Context that only
     * init receives.
     */
    public static PreferenceOperator getInstance() {
	if (instance == null) {
	    throw new RuntimeException("preferenceOperator not init");
	} else {
	    return instance;
	}
    }

    /**
     * For example, type session gives the key max_id_gotten_session.
     */
    private String getMaxIdKey(String type) {
	return MAX_ID_GOTTEN_PREFIX + type;
    }

    /**
     * The NO_VALUE_STRING marker is never written, so an existing id is kept rather than
     * overwritten. Nothing is committed here; saveMaxIdGottenMap commits once after its loop.
     */
    private void saveMaxIdGotten(String type, String maxIdGotten) {
	if (!StatsConstants.NO_VALUE_STRING.equals(maxIdGotten)) {
	    editor.putString(getMaxIdKey(type), maxIdGotten);
	}
    }

    private String getPositionKey(String type) {
	return POSITION_KEY_PREFIX + type;
    }

    /**
     * 每种事件的默认读取位置
     * 
     * @param type 事件类型
     * @return 默认读取位置
     */
    private int getDefaultPosition(String type) {
	// session, app_event and activity get 0, 1 and 2; error_report and any unknown type keep 3.
	// For example, getPosition("error_report") with nothing stored returns 3.
	final int MAX_POSITION_EXCEPT_FOR_DEFAULT = 3;

	int defaultPosition = MAX_POSITION_EXCEPT_FOR_DEFAULT;

	if ("session".equals(type)) {
	    defaultPosition = 0;
	} else if ("app_event".equals(type)) {
	    defaultPosition = 1;
	} else if ("error_report".equals(type)) {
	    // DO NOTHING
	} else if ("activity".equals(type)) {
	    defaultPosition = 2;
	}

	return defaultPosition;
    }

    /**
     * 初始化方法<br/>
     * @param context 上下文
     */
    public static synchronized void init(Context context) {
	// Only the first call's Context is used and later calls do nothing; synchronized stops two
	// threads from each creating an instance.
	if (instance == null) {
	    instance = new PreferenceOperator(context);
	}
    }

    /**
     * 保存各事件类型最大id
     * @param maxIdGottenMap 最大id的map
     */
    public void saveMaxIdGottenMap(Map<String, String> maxIdGottenMap) {
	for (Map.Entry<String, String> entry : maxIdGottenMap.entrySet()) {
	    saveMaxIdGotten(entry.getKey(), entry.getValue());
	}
	editor.commit();
    }

    /**
     * 将各事件类型已获取的最大id填入map
     * @param maxIdGottenMap 待填充的map
     */
    public void fillMaxIdGotten(Map<String, String> maxIdGottenMap) {
	// 每个表的最大id
	maxIdGottenMap.put("activity", getMaxIdGotten("activity"));
	// All four types are put into the map, with NO_VALUE_STRING where nothing is stored, so after
	// the call the map always holds these keys.
	maxIdGottenMap.put("session", getMaxIdGotten("session"));
	maxIdGottenMap.put("app_event", getMaxIdGotten("app_event"));
	maxIdGottenMap.put("error_report", getMaxIdGotten("error_report"));
    }

    /**
     * 获取今天已经上传的数据大小
     * @return
     */
    public int getUploadedBytesToday() {
	// The stored count is returned only when Utils.isDateToday accepts the time of its last save;
	// otherwise the result is 0, which restarts the daily total without clearing the key.
	long saveTime = sharedPreferences.getLong(UPLOAD_BY_GPRS_TIME_KEY, 0);
	if (Utils.isDateToday(saveTime)) {
	    return sharedPreferences.getInt(UPLOADED_BYTES_TODAY_KEY, 0);
	} else {
	    return 0;
	}
    }

    public String getPublicInfoMd5() {
	return sharedPreferences.getString(PUBLIC_INFO_MD5_KEY, "");
    }

    /**
     * 获取上次上传的时间
     * @return
     */
    public long getTimePreviousUpload() {
	return sharedPreferences.getLong(TIME_PREVIOUS_UPLOAD_KEY, 0);
    }

    /**
     * 保存本次上传的时间
     * @param timePreviousUpload
     */
    public void setTimePreviousUpload(long timePreviousUpload) {
	editor.putLong(TIME_PREVIOUS_UPLOAD_KEY, timePreviousUpload);
	editor.commit();
    }

    /**
     * 保存各事件类型的读取位置
     * @param map 事件类型到位置的map
     */
    public void savePositions(HashMap<String, Integer> map) {
	// Writes one int per type under the position prefix, then commits once for the whole map.
	for (Map.Entry<String, Integer> entry : map.entrySet()) {
	    editor.putInt(getPositionKey(entry.getKey()), entry.getValue());
	}
	editor.commit();
    }

    /**
     * 保存公共信息的md5
     * @param md5Code md5值
     */
    public void setPublicInfoMd5(String md5Code) {
	editor.putString(PUBLIC_INFO_MD5_KEY, md5Code);
	editor.commit();
    }

    public int getPosition(String type) {
	// With nothing stored, this falls back to the per-type default from getDefaultPosition.
	return sharedPreferences.getInt(getPositionKey(type), getDefaultPosition(type));
    }

    public String getMaxIdGotten(String type) {
	// Returns NO_VALUE_STRING when the key is absent, the same marker saveMaxIdGotten refuses to
	// store.
	return sharedPreferences.getString(getMaxIdKey(type), StatsConstants.NO_VALUE_STRING);
    }

    public void removeMaxIdGotten(String type) {
	editor.remove(getMaxIdKey(type));
	editor.commit();
    }

    public String getCurrentPageInfo() {
	return sharedPreferences.getString(CURRENT_PAGE_INFO_KEY, "");
    }

    public String getLastActivityName() {
	return sharedPreferences.getString(LAST_ACTIVITY_NAME_KEY, "");
    }

    /**
     * 获取当前会话的间隔时间
     * @return
     */
    public long getSessionIntervalTime() {
	// The interval is saved with putLong, so it is read back with getLong; the int default of
	// 30000 widens to long.
	return sharedPreferences.getLong(SESSION_INTERVAL_TIME_KEY, ConfigDefaults.CFG_DEFAULT_SESSION_INTERVAL_TIME);
    }

    // ---------------------------- 修改preference

    /**
     * 将本次已上传的数据大小记录
     * @param newIncrement
     */
    public void updateUploadedSizeByGprsToday(int newIncrement) {
	// Builds on getUploadedBytesToday, so the sum restarts whenever the last save date is
	// rejected. For example, 4000 stored with an accepted date plus 1500 saves 5500; with a
	// rejected date it saves 1500.
	int gprsSizeLast = getUploadedBytesToday();
	int gprsSize = gprsSizeLast + newIncrement;
	LogUtils.logd(TAG, LogUtils.getMethodPrefix("updateUploadedSizeByGprsToday") + " save gprs size = "
	    + gprsSize);
	editor.putInt(UPLOADED_BYTES_TODAY_KEY, gprsSize);
	// The save time is refreshed on every update, which ties the newly stored total to the current
	// time.
	long milis = System.currentTimeMillis();
	editor.putLong(UPLOAD_BY_GPRS_TIME_KEY, milis);
	editor.commit();
    }

    /**
     * 移除当前的页面数据<br/>
     */
    public void removeCurrentPageInfo() {
	editor.remove(CURRENT_PAGE_INFO_KEY);
	editor.commit();
    }

    /**
     * 保存当前页面数据<br/>
     * @param currentPageInfo 当前页面信息
     */
    public void saveCurrentPageInfo(String currentPageInfo) {
	editor.putString(CURRENT_PAGE_INFO_KEY, currentPageInfo);
	editor.commit();
    }

    /**
     * 保存最后一个activity的name
     * @param activityName 保存当前的activity name
     */
    public void setLastActivityName(String activityName) {
	editor.putString(LAST_ACTIVITY_NAME_KEY, activityName);
	editor.commit();
    }

    /**
     * 设置Session的间隔时间
     * @param time 会话间隔时间
     */
    public void setSessionIntervalTime(long time) {
	editor.putLong(SESSION_INTERVAL_TIME_KEY, time);
	editor.commit();
    }
}
