/*
 * Connection callbacks for ServiceStateReader's bind. On connect, the binder is wrapped into the
 * service interface and stored in the reader's static field. On disconnect, that field is cleared
 * so later reads bind again. Both writes hold the owner's lock, the one the reader takes around
 * its reads.
 */
package com.zaltavia.statistics.business;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obtatec.b.a.a.StatisticsInterfaceStub;
import com.zaltavia.statistics.util.LogUtils;

class StatisticsServiceConnection implements ServiceConnection {
    final ServiceStateReader owner;

    StatisticsServiceConnection(ServiceStateReader owner) {
	this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
	synchronized (owner.lock) {
	    LogUtils.logd(ServiceStateReader.TAG, LogUtils.getMethodPrefix("onServiceConnected") +
		    "customer service bind success!");
	    ServiceStateReader.statisticsInterface = StatisticsInterfaceStub.asInterface(service);
	}
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
	synchronized (owner.lock) {
	    ServiceStateReader.statisticsInterface = null;
	}
    }
}
