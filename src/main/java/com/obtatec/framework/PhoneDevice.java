/*
 * Static helpers that read device and network identifiers: local IP address, Wi-Fi MAC address,
 * Android ID, SIM serial, device ID, locale and build fields. Methods wrapped in a try block
 * return an empty string when the lookup throws. The telephony getters have no such guard, so
 * their exceptions reach the caller.
 */
package com.obtatec.framework;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.obtatec.framework.component.AppContextHolder;
import com.obtatec.framework.component.BaseApplication;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.http.conn.util.InetAddressUtils;

public final class PhoneDevice {

    private static final String TAG = "PhoneDevice";
    private static final boolean DEBUG = false;
    /**
     * Fetched when the class loads, so the application context must be available before this class
     * is first used.
     */
    private static final TelephonyManager telephonyManager = (TelephonyManager) BaseApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);

	/**
	 * Walks every interface and address, skipping loopback. It returns the first IPv4 address when
	 * useIPv4 is true, or else the first non-IPv4 address. The result is an empty string if
	 * nothing matches or if enumeration throws.
	 */
	public static String getIpAddressOfType(final boolean useIPv4) {
	    String address = "";
	    try {
	        List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
	        for (NetworkInterface intf : interfaces) {
	            List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
	            for (InetAddress addr : addrs) {
	                if (!addr.isLoopbackAddress()) {
	                    // Upper-cased, so fe80::1%wlan0 becomes FE80::1%WLAN0, and the strip below
	                    // returns FE80::1.
	                    String sAddr = addr.getHostAddress().toUpperCase();
	                    boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
	                    if (useIPv4) {
	                        if (isIPv4) {
	                            return sAddr;
	                        }
	                    } else {
	                        if (!isIPv4) {
	                            // Strip the IPv6 zone suffix
	                            int delim = sAddr.indexOf('%');
	                            return delim < 0 ? sAddr : sAddr.substring(0, delim);
	                        }
	                    }
	                }
	            }
	        }
	    } catch (Exception e) {
	    }
	    return address;
	}

	public static String getCountry() {
	    return Locale.getDefault().getCountry();
	}

	public static String getIPAddress() {
	    return getIpAddressOfType(true);
	}

	public static String getLanguage() {
	    return Locale.getDefault().getLanguage();
	}

	public static String getMacAddress() {
	    String macAddress = "";
	    try {
	        WifiManager wm = (WifiManager) AppContextHolder.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	        WifiInfo wifiInfo = wm == null ? null : wm.getConnectionInfo();
	        // A missing WifiManager or connection info leaves null, which the return turns into an
	        // empty string.
	        macAddress = null == wifiInfo ? null : wifiInfo.getMacAddress();
	    } catch (Exception e) {
	    }
	    return null != macAddress ? macAddress : "";
	}

	public static String getSimSerialNumber() {
	    return telephonyManager.getSimSerialNumber();
	}

	public static String getHardware() {
	    return Build.HARDWARE;
	}

	public static String getBrand() {
	    return Build.BRAND;
	}

	public static String getOsVersion() {
	    return Build.VERSION.RELEASE;
	}

	public static String getModel() {
	    return Build.MODEL;
	}

	/**
	 * An exception gives an empty string; a null from the settings lookup is returned as it is.
	 */
	public static String getAndroidId() {
	    String androidId = "";
	    try {
	        androidId = Settings.Secure.getString(AppContextHolder.getContext().getApplicationContext()
	                .getContentResolver(), Settings.Secure.ANDROID_ID);
	    } catch (Exception e) {
	    }
	    return androidId;
	}

	public static String getDeviceId() {
	    return telephonyManager.getDeviceId();
	}
}
