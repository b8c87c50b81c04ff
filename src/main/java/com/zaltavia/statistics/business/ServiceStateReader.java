/*
 * Reads the user-improvement switch through a bound service. The constructor starts a bind, and
 * StatisticsServiceConnection later stores the proxy in the static statisticsInterface, which all
 * instances share. Until the proxy is set, each read returns false and asks for another bind. A
 * call that throws unbinds and clears the proxy, so the next read binds again.
 */
package com.zaltavia.statistics.business;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;

import com.obtatec.b.a.a.a;
import com.zaltavia.statistics.util.LogUtils;

public class ServiceStateReader extends ImprovementStateReader {

    protected static final String TAG = ServiceStateReader.class
	    .getSimpleName();
    static a statisticsInterface = null;
    /**
     * Also taken by StatisticsServiceConnection around its writes to statisticsInterface.
     */
    Object lock = new Object();
    private ServiceConnection serviceConnection = new StatisticsServiceConnection(this);

    public ServiceStateReader(Context context) {
	super(context);
	bindStatisticsService();
    }

    private boolean isInterfaceNull() {
	return statisticsInterface == null;
    }

    private void bindStatisticsService() {
	synchronized (lock) {
	    try {
		LogUtils.logd(TAG, "Thread " + Thread.currentThread().getId()
			+ " bindIStatisticsService ");
		// 以接口的类名作为绑定服务的action
		Intent intent = new Intent(a.class.getName());
		// From Android 5.0 a service must be bound by an explicit intent, so the action is
		// resolved to the service that serves it.
		ResolveInfo info = mContext.getPackageManager().resolveService(intent, 0);
		// When no service matches the action, the intent keeps only its action and bindService is
		// still called; any exception is only logged.
		if (info != null) {
		    intent.setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
		}
		mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	    } catch (Exception e) {
		LogUtils.logd(TAG, LogUtils.getMethodPrefix("bindIStatisticsService")
			+ e.toString());
	    }
	}
    }

    private void unbindStatisticsService() {
	synchronized (lock) {
	    try {
		LogUtils.logd(TAG, "unbindIStatisticsService");
		// Cleared here so the next read finds no proxy and starts a new bind.
		statisticsInterface = null;
		mContext.unbindService(serviceConnection);
	    } catch (Exception e) {
		LogUtils.logd(TAG, LogUtils.getMethodPrefix("unbindIStatisticsService")
			+ e.toString());
	    }
	}
    }

    /**
     * 服务尚未连接时重新绑定并返回false；调用出错时解绑服务
     */
    @Override
    protected boolean getUserImprovementState() {
	try {
	    synchronized (lock) {
		// The bind completes asynchronously through the connection callback, so this read cannot
		// wait for it and reports false.
		if (isInterfaceNull()) {
		    bindStatisticsService();
		    LogUtils.loge(TAG, "getImprovementStateFromCustomerService()"
			    + " sIStatisticsInterface is null");
		    return false;
		} else {
		    return statisticsInterface.getUserImprovementState();
		}
	    }
	} catch (Exception e) {
	    LogUtils.loge(TAG, "getImprovementStateFromCustomerService ", e);
	    // A failing call drops the connection, so the following read starts from a fresh bind.
	    unbindStatisticsService();
	}
	return false;
    }

    @Override
    public boolean isUserImprovementSwitchHere() {
	// Always reports presence, which makes this reader the final fallback in
	// ImprovementStateManager.
	return true;
    }
}
