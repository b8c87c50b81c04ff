/*
 * Process-wide coordinator built once by init. It starts two HandlerThreads, initialises the
 * database, preferences, configuration, device info and improvement state, and registers an
 * ActivityTimeoutListener on app_event. Inserts there cancel and re-arm a delayed UPLOAD_TIMEOUT
 * message; when it fires, UploadHandler calls postUploadTask on the same thread. Session-end tasks
 * run on the second thread. Static flags hold upload permission and activity state.
 */
package com.zaltavia.statistics.business;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.zaltavia.statistics.business.config.ConfigHolder;
import com.zaltavia.statistics.business.device.DeviceInfo;
import com.zaltavia.statistics.business.listener.ActivityEventListener;
import com.zaltavia.statistics.business.listener.ActivityListener;
import com.zaltavia.statistics.database.DatabaseHelper;
import com.zaltavia.statistics.task.SessionEndTask;
import com.zaltavia.statistics.task.SessionReportTask;
import com.zaltavia.statistics.task.UploadTask;
import com.zaltavia.statistics.util.LogUtils;
import com.zaltavia.statistics.util.NetworkUtils;
import com.zaltavia.statistics.util.SdkConstants;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 统计管理器<br/>
 * 负责整个统计业务的初始化，储存，上传
 */
public final class ZaltaViaManager {

    private static final String TAG = "ZaltaViaManager";

    /**
     * Static, so setUploadEnabled can be called before init; it starts out false.
     */
    private static AtomicBoolean uploadEnabled = new AtomicBoolean(false);
    private static AtomicBoolean activityResumed = new AtomicBoolean(false);
    /**
     * Session interval in milliseconds, loaded from preferences at construction and written back
     * by setContinueSessionMillis.
     */
    private AtomicLong continueSessionMillis;
    private ActivityEventListener appEventListener;
    private static ZaltaViaManager instance = null;
    private HandlerThread mainHandlerThread;
    private HandlerThread waitedHandlerThread;
    private UploadHandler mainHandler;
    private ImprovementStateManager improvementManager;
    /**
     * Copy-on-write lets notifyActivityListeners iterate while other threads add or remove
     * listeners.
     */
    private static List activityListeners = new CopyOnWriteArrayList<>();
    private Context mContext;
    private Handler workHandler;

    private ZaltaViaManager(Context context) {
        mainHandlerThread = new HandlerThread("MainHandlerThread");
        waitedHandlerThread = new HandlerThread("WaitedHandlerThread");
        appEventListener = new ActivityTimeoutListener(this);
        mContext = context;

        // The main handler is started before the app_event listener is registered, because an
        // insert calls cancelUploadTimeout on it. PreferenceOperator.init runs before
        // initSessionInterval, which reads from it.
        startMainHandler();
        initAppEventListener();
        initPreferences();
        initBuffer();
        initCacheComponent();
        initImprovementManager();
        startWaitedHandler();
        initSessionInterval();
    }

    final void cancelUploadTimeout() {
        // Removes every pending UPLOAD_TIMEOUT message, so only a schedule made after this call
        // can fire.
        mainHandler.removeMessages(EventTypes.UPLOAD_TIMEOUT);
    }

    public static boolean isActivityPaused() {
        return !activityResumed.get();
    }

    private void initSessionInterval() {
        continueSessionMillis = new AtomicLong(PreferenceOperator//
                .getInstance() //
                .getSessionIntervalTime());
    }

    private void initCacheComponent() {
        DeviceInfo.init(mContext);
    }

    private void startWaitedHandler() {
        waitedHandlerThread.start();
        // getLooper waits until the just-started thread has created its looper, so the handler
        // never receives a null looper.
        workHandler = new Handler(waitedHandlerThread.getLooper());
    }

    private void initBuffer() {
        ConfigHolder.init(mContext);
    }

    private void initAppEventListener() {
        DatabaseHelper.init(mContext);
        // From here on, inserts into app_event reach ActivityTimeoutListener.onDataInserted.
        DatabaseHelper//
                .getInstance()//
                .registerListener("app_event", //
                        appEventListener);
    }

    private void startMainHandler() {
        mainHandlerThread.start();
        mainHandler = new UploadHandler(this, mainHandlerThread.getLooper());
    }

    public static ZaltaViaManager getInstance() {
        if (instance == null) {
            throw new RuntimeException("manager not init");
        }
        return instance;
    }

    public static void addActivityListener(ActivityListener activityListener) {
        // Null is ignored; a listener added twice is stored twice and notified twice.
        if (activityListener != null) {
            activityListeners.add(activityListener);
        }
    }

    public static void removeActivityListener(ActivityListener activityListener) {
        if (activityListener != null) {
            activityListeners.remove(activityListener);
        }
    }

    private static void notifyActivityListeners(boolean resume) {
        for (Object o : activityListeners) {
            ActivityListener listener = (ActivityListener) o;
            if (resume) {
                listener.onResume();
            } else {
                listener.onPause();
            }
        }
    }

    public static void setUploadEnabled(boolean uploadEnable) {
        uploadEnabled.set(uploadEnable);
    }

    public static synchronized void init(Context context) {
        // Only the first Context is kept; synchronized stops two threads from each building a
        // manager and its threads.
        if (instance == null) {
            instance = new ZaltaViaManager(context);
        }
    }

    public static boolean isActivityResumed() {
        return activityResumed.get();
    }

    private boolean isUserImprovementEnabled() {
        return improvementManager.isUserImprovementEnabled();
    }

    public static void setActivityResumed(boolean resume) {
        // Listeners run on the caller's thread after the flag is set, so they see the new value.
        activityResumed.set(resume);
        notifyActivityListeners(resume);
    }

    public void scheduleUploadTimeout() {
        // Fires on the main handler thread after 300000 ms, five minutes, unless
        // cancelUploadTimeout removes it first.
        mainHandler.sendEmptyMessageDelayed(
                EventTypes.UPLOAD_TIMEOUT,
                ConfigDefaults.DEFAULT_ACTIVITY_TIMEOUT_MILLIS//
        );
    }

    public void reportSession() {
        // Runs the report task synchronously on the calling thread instead of posting it.
        new SessionReportTask(System.currentTimeMillis()).run();
    }

    public boolean isUploadEnabled() {
        return uploadEnabled.get();
    }

    public void initImprovementManager() {
        improvementManager = new ImprovementStateManager(mContext);
    }

    public void initPreferences() {
        PreferenceOperator.init(mContext);
    }

    /**
     * 判断是否上传<br/>
     * 网络可用时允许上传；需要检查且开启了上传开关时，还需用户改善状态为开启
     */
    public boolean shouldUpload() {
        // When NetworkUtils reports an invalid network, the result is false. Otherwise the user
        // switch is consulted only when both checkUserImprovement and the upload flag are true.
        // Every other case returns true, including the check being on while the upload flag is
        // false.
        boolean allowed = false;
        if (NetworkUtils.isNetworkInvalid(mContext)) {
            LogUtils.logd(TAG, "network isn't valid!");
        } else if (SdkConstants.checkUserImprovement) {
            if (isUploadEnabled()) {
                if (isUserImprovementEnabled()) {
                    allowed = true;
                } else {
                    LogUtils.logi(TAG, "user improvement disabled, can not upload");
                }
            } else {
                allowed = true;
            }
        } else {
            allowed = true;
        }

        return allowed;
    }

    /**
     * 将上传任务发送到主线程队列中
     */
    public void postUploadTask() {
        UploadTask uploadEntity = new UploadTask(mContext);
        // Queued on the main handler thread, the same thread that handles the timeout message.
        mainHandler.post(uploadEntity);
    }

    public void postSessionEndTask(long requestCode) {
        // The pending upload timeout is cancelled even when the end task is not posted.
        cancelUploadTimeout();
        SessionEndTask endSessionTask = SessionEndTask.create(requestCode);
        // The task goes to the work thread only while no activity is resumed; otherwise it is
        // created but not run.
        if (isActivityPaused()) {
            workHandler.post(endSessionTask);
        }
    }

    public long getContinueSessionMillis() {
        return continueSessionMillis.get();
    }

    public void setContinueSessionMillis(long millis) {
        // Kept in memory and persisted, so initSessionInterval in a new process starts from this
        // value.
        continueSessionMillis.set(millis);
        PreferenceOperator//
                .getInstance()//
                .setSessionIntervalTime(millis);
    }

}
