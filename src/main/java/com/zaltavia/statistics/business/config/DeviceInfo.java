/*
 * Collects device, app and account attributes once, at construction, into byte arrays ready for
 * the device packet that PacketBuilder.buildDevicePacket writes. The constructor seeds every field
 * with an empty or fixed-width zero array, then loadAll fills each one from the platform,
 * SdkConstants, AppInfo, Utils or PacketBuilder. Getters hand back the stored arrays.
 * getTotalLength must count exactly the bytes buildDevicePacket writes from them, so the two have
 * to change together. toString renders the same values, plus the raw IMEI and the current cell
 * info, as a ContentValues string.
 */
package com.zaltavia.statistics.business.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.zaltavia.statistics.AppInfo;
import com.zaltavia.statistics.business.device.CellInfoManager;
import com.zaltavia.statistics.util.ByteUtils;
import com.zaltavia.statistics.util.CursorUtils;
import com.zaltavia.statistics.util.LogUtils;
import com.zaltavia.statistics.util.NetworkUtils;
import com.zaltavia.statistics.util.SdkConstants;
import com.zaltavia.statistics.util.Utils;

import java.util.TimeZone;

public class DeviceInfo {
	/**
	 * Byte widths of the packet fields. getTotalLength and PacketBuilder use literal numbers
	 * rather than these constants, so editing one here changes no computed size or written slot.
	 */
	public static final int START_FLAG_SIZE = 1;
	public static final int APP_ID_LENGTH_SIZE = 1;
	public static final int PACKET_TYPE_SIZE = 1;
	public static final int CFG_VERSION_SIZE = 1;
	public static final int DEVICE_ID_LENGTH_SIZE = 1;
	public static final int MODEL_LENGTH_SIZE = 1;
	public static final int SYSTEM_VERSION_LENGTH_SIZE = 1;
	public static final int ROM_VERSION_LENGTH_SIZE = 1;
	public static final int USER_ID_SIZE = 8;
	public static final int OPERATOR_A_LENGTH_SIZE = 1;
	public static final int NETWORK_TYPE_SIZE = 2;
	public static final int OPERATOR_B_LENGTH_SIZE = 1;
	public static final int CHANNEL_ID_LENGTH_SIZE = 1;
	public static final int SDK_VERSION_LENGTH_SIZE = 1;
	public static final int RESOLUTION_WIDTH_SIZE = 2;
	public static final int RESOLUTION_HEIGHT_SIZE = 2;
	public static final int PHONE_TYPE_SIZE = 1;
	public static final int CELL_INFO_SIZE = 2;
	public static final int RECORD_COUNT_SIZE = 2;
	public static final int MAC_SIZE = 12;
	public static final int ANDROID_ID_LENGTH_SIZE = 1;
	/**
	 * Packet type bytes: buildDevicePacket passes 1 to writeHeader and buildPacket passes 2,
	 * matching these values.
	 */
	public static final byte PACKET_TYPE_DATA = 2;
	public static final byte PACKET_TYPE_DEVICE = 1;
	public static final int SHORT_VALUE_SIZE = 2;
	public static final int TIME_ZONE_LENGTH_SIZE = 1;
	public static final int MODEL_SOFTWARE_VERSION_LENGTH_SIZE = 1;
	public static final int PACKAGE_NAME_LENGTH_SIZE = 1;
	public static final int APP_VERSION_LENGTH_SIZE = 1;
	private static final String TAG;
	private byte cfgVersion;
	private byte[] appId;
	private byte[] deviceId;
	private byte[] model;
	private byte[] systemVersion;
	private byte[] romVersion;
	private byte[] userId;
	private byte[] operatorA;
	private byte[] operatorB;
	private byte[] channelId;
	private byte[] mac;
	private byte[] sdkVersion;
	private byte[] appKey;
	private byte[] resolutionHeight;
	private byte[] resolutionWidth;
	private byte phoneType;
	private byte[] androidId;
	private byte[] timeZone;
	private byte[] modelSoftwareVersion;
	private byte[] packageName;
	/**
	 * Raw IMEI, read only by toString; the packet carries deviceId instead, which may hold the
	 * Android ID.
	 */
	private String imei;
	private Context mContext = null;

	static {
		TAG = DeviceInfo.class.getSimpleName();
	}

	/**
	 * Fields start as empty arrays, or zero-filled at fixed widths (user ID 8, MAC 12, each
	 * resolution half 2). A loader that fails or skips therefore still leaves getTotalLength and
	 * the padded writes consistent. The SDK version is set only here; loadAll never changes it.
	 * mContext must be assigned before loadAll, since most loaders use it.
	 */
	public DeviceInfo(final Context mContext) {
		this.appId = new byte[0];
		this.deviceId = new byte[0];
		this.model = new byte[0];
		this.systemVersion = new byte[0];
		this.romVersion = new byte[0];
		this.userId = new byte[8];
		this.operatorA = new byte[0];
		this.operatorB = new byte[0];
		this.channelId = new byte[0];
		this.mac = new byte[12];
		this.sdkVersion = "2.0.2.e".getBytes();
		this.appKey = new byte[0];
		this.resolutionHeight = new byte[2];
		this.resolutionWidth = new byte[2];
		this.androidId = new byte[0];
		this.timeZone = new byte[0];
		this.modelSoftwareVersion = new byte[0];
		this.packageName = new byte[0];
		this.mContext = mContext;
		this.loadAll();
	}

	private void loadConfigVersion() {
		this.cfgVersion = PacketBuilder.getConfigVersion();
	}

	private void loadAppId() {
		this.appId = PacketBuilder.getAppIdBytes();
	}

	/**
	 * The IMEI and deviceId are looked up separately. deviceId falls back to the Android ID when
	 * the IMEI is unusable, so the two can differ.
	 */
	private void loadDeviceId() {
		this.imei = Utils.getImei();
		this.deviceId = PacketBuilder.getDeviceIdBytes(this.mContext);
	}

	private void loadModel() {
		this.model = SdkConstants.PRODUCT_MODEL.getBytes();
	}

	private void loadSystemVersion() {
		this.systemVersion = Build.VERSION.RELEASE.getBytes();
	}

	private void loadRomVersion() {
		this.romVersion = SdkConstants.ROM_VERSION.getBytes();
	}

	private void loadChannelId() {
		this.channelId = AppInfo.getChannelID().getBytes();
	}

	private void loadOperators() {
		this.operatorA = Utils.getOperatorA().getBytes();
	}

	private void loadOperatorB() {
		this.operatorB = Utils.getOperatorB().getBytes();
	}

	private void loadOperatorInfo() {
		this.loadOperators();
		this.loadOperatorB();
	}

	private void loadAppKey() {
		this.appKey = AppInfo.getAppKey().getBytes();
	}

	// Prefers the hidden getRealMetrics (full screen size) and falls back to getMetrics.
	private void loadResolution() {
		DisplayMetrics outMetrics = null;
		final Display defaultDisplay = ((WindowManager) this.mContext.getSystemService("window"))
				.getDefaultDisplay();
		final DisplayMetrics outMetrics2 = new DisplayMetrics();
		// Reflection reaches getRealMetrics, which isn't public API. Any failure, such as the
		// method being absent, falls back to getMetrics filling the same object.
		try {
			defaultDisplay.getClass().getDeclaredMethod("getRealMetrics", new Class[] { DisplayMetrics.class })
					.invoke(defaultDisplay, new Object[] { outMetrics2 });
			outMetrics = outMetrics2;
		} catch (Exception e) {
			defaultDisplay.getMetrics(outMetrics2);
			outMetrics = outMetrics2;
		}
		// Each dimension is stored as two bytes. For example, 2340 by 1080 becomes two separate
		// 2-byte arrays, which PacketBuilder writes width first.
		this.resolutionHeight = ByteUtils.intToBytes(outMetrics.heightPixels, 2);
		this.resolutionWidth = ByteUtils.intToBytes(outMetrics.widthPixels, 2);
	}

	private void loadPhoneType() {
		// Only codes 1, 2 and 3 pass through; any other value from Utils.getPhoneType, for example
		// 5, is stored as 0.
		switch (Utils.getPhoneType(this.mContext)) {
		case 1:
			this.phoneType = 1;
			break;
		case 2:
			this.phoneType = 2;
			break;
		case 3:
			this.phoneType = 3;
			break;
		default:
			this.phoneType = 0;
			break;
		}
	}

	private void loadAndroidId() {
		try {
			// A failing lookup yields an empty array, so the packet carries a zero length prefix
			// and no bytes for this field.
			this.androidId = Utils.getAndroidId(this.mContext).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
			this.androidId = "".getBytes();
		}
	}

	private void loadTimeZone() {
		try {
			// Same fallback as the Android ID: an empty time zone ID on any failure.
			this.timeZone = TimeZone.getDefault().getID().getBytes();
		} catch (Exception e) {
			e.printStackTrace();
			this.timeZone = "".getBytes();
		}
	}

	private void loadModelSoftwareVersion() {
		this.modelSoftwareVersion = SdkConstants.MODEL_SOFTWARE_VERSION.getBytes();
	}

	/**
	 * Each loader overwrites one field, and loadDeviceId also records imei. No loader reads
	 * another's result, so the order only matters for matching the packet layout when reading
	 * along. All of them finish before the constructor returns, so getters and getTotalLength see
	 * loaded values.
	 */
	private void loadAll() {
		this.loadConfigVersion();
		this.loadAppId();
		this.loadDeviceId();
		this.loadModel();
		this.loadSystemVersion();
		this.loadRomVersion();
		this.loadUserId();
		this.loadOperatorInfo();
		this.loadChannelId();
		this.loadAppKey();
		this.loadResolution();
		this.loadPhoneType();
		this.loadMac();
		this.loadAndroidId();
		this.loadTimeZone();
		this.loadModelSoftwareVersion();
		this.loadPackageName();
	}

	private void loadMac() {
		// Without a Wi-Fi service the MAC stays 12 zero bytes. An exception inside the try keeps
		// whatever gy last held: empty if the address lookup threw, the unformatted address if
		// only formatting threw.
		final WifiManager systemService = (WifiManager) this.mContext.getSystemService("wifi");
		if (systemService != null) {
			String gy = "";
			try {
				gy = systemService.getConnectionInfo().getMacAddress();
				gy = NetworkUtils.formatMacAddress(gy);
			} catch (Exception ex) {
			}
			final byte[] bytes = gy.getBytes();
			// The copy starts at offset 0, leaving trailing zeros when the result is under 12
			// bytes. The result must not exceed 12 bytes, because this copy sits outside the try.
			System.arraycopy(bytes, 0, this.mac, 0, bytes.length);
		}
	}

	public byte getCfgVersion() {
		return this.cfgVersion;
	}

	public byte[] getAppId() {
		return this.appId;
	}

	public byte[] getDeviceId() {
		return this.deviceId;
	}

	public byte[] getModel() {
		return this.model;
	}

	public byte[] getSystemVersion() {
		return this.systemVersion;
	}

	public byte[] getRomVersion() {
		return this.romVersion;
	}

	public byte[] getChannelId() {
		return this.channelId;
	}

	public byte[] getUserId() {
		return this.userId;
	}

	// Reads the logged-in account's numeric user name from the account provider, if any.
	public void loadUserId() {
		Cursor cursor = null;
		try {
			cursor = this.mContext.getContentResolver().query(
					Uri.parse("content://com.obtatec.account/accountStatus"), null, null, null, null);
			if (!CursorUtils.isCursorHasNoRecord(cursor)) {
				cursor.moveToFirst();
				final String string = cursor.getString(cursor.getColumnIndex("status"));
				if (string != null && string.equals("login")) {
					this.userId = ByteUtils.longToBytes(Long.valueOf(cursor.getString(cursor.getColumnIndex("username"))), 8);
				}
			}
		}  catch (Exception ex) {
			LogUtils.logd(DeviceInfo.TAG, LogUtils.formatLog("") + ex.toString());
		}
		finally {
			CursorUtils.closeCursor(cursor);
		}
	}

	public byte[] getMac() {
		return this.mac;
	}

	public byte[] getOperatorA() {
		return this.operatorA;
	}

	public byte[] getOperatorB() {
		return this.operatorB;
	}

	public byte[] getAppKey() {
		return this.appKey;
	}

	public byte[] getResolutionHeight() {
		return this.resolutionHeight;
	}

	public byte[] getResolutionWidth() {
		return this.resolutionWidth;
	}

	public byte getPhoneType() {
		return this.phoneType;
	}

	public byte[] getSdkVersion() {
		return this.sdkVersion;
	}

	public byte[] getAndroidId() {
		return this.androidId;
	}

	public byte[] getTimeZone() {
		return this.timeZone;
	}

	public byte[] getModelSoftwareVersion() {
		return this.modelSoftwareVersion;
	}

	public void loadPackageName() {
		this.packageName = this.mContext.getPackageName().getBytes();
	}

	public byte[] getPackageName() {
		return this.packageName;
	}

	// Size of the device packet: header, length-prefixed fields and the fixed-width fields.
	public int getTotalLength() {
		return this.appId.length + 2 + 1 + 1 + 1 + this.deviceId.length + 1 + this.model.length + 1
				+ this.systemVersion.length + 1 + this.romVersion.length + this.userId.length + 2 + this.operatorA.length
				+ this.operatorB.length + 1+ this.channelId.length +1+ this.sdkVersion.length +2+2+1+ 12 + this.androidId.length+1+1+this.timeZone.length+1+this.modelSoftwareVersion.length+1+this.packageName.length;
	}

	@Override
	public String toString() {
		// cfgVersion and phoneType go in as Byte values, and the resolution halves are decoded
		// back to ints. Cell info is fetched at call time, not at construction. Byte fields are
		// decoded with the platform charset.
		final ContentValues contentValues = new ContentValues();
		contentValues.put("AppID", new String(this.appId));
		contentValues.put("channelId", new String(this.channelId));
		contentValues.put("model", new String(this.model));
		contentValues.put("imei", this.imei);
		contentValues.put("cfg_version", this.cfgVersion);
		contentValues.put("system_version", new String(this.systemVersion));
		contentValues.put("rom_version", new String(this.romVersion));
		contentValues.put("operatorA", new String(this.operatorA));
		contentValues.put("operatorB", new String(this.operatorB));
		contentValues.put("SDK_version", new String(this.sdkVersion));
		contentValues.put("resolutionHeight", ByteUtils.bytesToInt(this.resolutionHeight));
		contentValues.put("resolutionWidth", ByteUtils.bytesToInt(this.resolutionWidth));
		contentValues.put("phone_type", this.phoneType);
		contentValues.put("mac", new String(this.mac));
		contentValues.put("cell", CellInfoManager.getInstance().getCellInfo());
		contentValues.put("android_id", new String(this.androidId));
		contentValues.put("time_zone", new String(this.timeZone));
		contentValues.put("model_software_version", new String(this.modelSoftwareVersion));
		contentValues.put("package_name", new String(this.packageName));
		return contentValues.toString();
	}
}
