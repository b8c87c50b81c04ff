/*
 * Serializes two kinds of packet into exact-size byte arrays through ByteWriter. buildDevicePacket
 * loads a DeviceInfo and sizes the buffer with its getTotalLength. It then writes the common
 * header with type 1, followed by the device fields. buildPacket sizes its buffer with
 * computePacketLength and writes an optional type-2 header, the network type, the model, the app
 * version and a 2-byte count. Variable fields use a one-byte length prefix, which keeps only the
 * low eight bits of a length. Sizing re-queries the same sources as writing, so field order and
 * widths must match exactly.
 */
package com.zaltavia.statistics.business.config;

import android.content.Context;

import com.zaltavia.statistics.AppInfo;
import com.zaltavia.statistics.business.settings.ConfigHolder;
import com.zaltavia.statistics.util.AppInfoUtils;
import com.zaltavia.statistics.util.ByteUtils;
import com.zaltavia.statistics.util.NetworkUtils;
import com.zaltavia.statistics.util.SdkConstants;
import com.zaltavia.statistics.util.Utils;

public class PacketBuilder {
	public static byte[] getAppIdBytes() {
		return AppInfo.getAppID().getBytes();
	}

	/**
	 * Uses SdkConstants.MODEL in UTF-8, unlike DeviceInfo, which stores PRODUCT_MODEL in the
	 * platform charset. An encoding failure gives an empty array.
	 */
	private static byte[] getModelBytes() {
		byte[] bytes = null;
		try {
			bytes = SdkConstants.MODEL.getBytes("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			bytes = new byte[0];
		}
		return bytes;
	}

	public static byte[] getAppKeyBytes() {
		return AppInfo.getAppKey().getBytes();
	}

	/**
	 * The cast keeps only the low eight bits: a config version of 300 is sent as 44.
	 */
	protected static byte getConfigVersion() {
		return (byte)ConfigHolder.getInstance().getConfigVersion();
	}

	public static void writeTwoByteInt(final int n, final ByteWriter byteWriter) {
		byteWriter.writeBytesPadded(ByteUtils.intToBytes(n, 2), 2);
	}

	/**
	 * Header layout: start byte 19, length-prefixed app ID, packet type byte, config version byte,
	 * length-prefixed device ID. Both size calculations count this as 5 bytes plus the app ID and
	 * device ID lengths.
	 */
	public static void writeHeader(final Context context, final byte b, final ByteWriter byteWriter) {
		byteWriter.writeByte((byte) 19);
		writeAppId(byteWriter);
		byteWriter.writeByte(b);
		writeConfigVersion(byteWriter);
		writeImei(context, byteWriter);
	}

	public static void writeImei(final Context context, final ByteWriter byteWriter) {
		byteWriter.writeLengthPrefixed(getDeviceIdBytes(context));
	}

	public static void writeConfigVersion(final ByteWriter byteWriter) {
		byteWriter.writeByte(getConfigVersion());
	}

	private static void writePackageName(final DeviceInfo deviceInfo, final ByteWriter byteWriter) {
		byteWriter.writeLengthPrefixed(deviceInfo.getPackageName());
	}

	/**
	 * When b is true the header is skipped, so the buffer starts with the network type; n is
	 * always written last as two bytes. Sizing uses the same b, so the buffer matches whichever
	 * layout is written.
	 */
	public static byte[] buildPacket(final Context context, final boolean b, final int n) {
		final int computePacketLength = computePacketLength(context, b);
		final ByteWriter byteWriter = new ByteWriter(computePacketLength);
		if (!b) {
			writeHeader(context, (byte) 2, byteWriter);
		}
		writeNetworkType(context, byteWriter);
		writeModel(byteWriter);
		writeAppVersion(context, byteWriter);
		writeTwoByteInt(n, byteWriter);
		return byteWriter.getBuffer();
	}

	private static void writeAppVersion(final Context context, final ByteWriter byteWriter) {
		byteWriter.writeLengthPrefixed(getAppVersionBytes(context));
	}

	public static void writeAppId(final ByteWriter byteWriter) {
		byteWriter.writeLengthPrefixed(getAppIdBytes());
	}

	private static void writeModelSoftwareVersion(final DeviceInfo deviceInfo, final ByteWriter byteWriter) {
		byteWriter.writeLengthPrefixed(deviceInfo.getModelSoftwareVersion());
	}

	public static void writeNetworkType(final Context context, final ByteWriter byteWriter) {
		// Fixed 2-byte slot: a 1-byte string is followed by a zero, and a 4-byte string keeps only
		// its first 2 bytes.
		byteWriter.writeBytesPadded(NetworkUtils.getNetworkType(context).getBytes(), 2);
	}

	private static void writeModel(final ByteWriter byteWriter) {
		byteWriter.writeLengthPrefixed(getModelBytes());
	}

	private static void writeTimeZone(final DeviceInfo deviceInfo, final ByteWriter byteWriter) {
		byteWriter.writeLengthPrefixed(deviceInfo.getTimeZone());
	}

	protected static byte[] getNetworkTypeBytes(final Context context) {
		return NetworkUtils.getNetworkType(context).getBytes();
	}

	// Uses the IMEI unless it is missing or all zeros, then the Android ID.
	protected static byte[] getDeviceIdBytes(final Context context) {
		final String imei = Utils.getImei();
		return (Utils.isStringNull(imei) || isZeroImei(imei)) ? Utils.getAndroidId(context).getBytes() : imei.getBytes();
	}

	private static byte[] getAppVersionBytes(final Context context) {
		byte[] bytes = null;
		try {
			bytes = AppInfoUtils.getAppVersionName(context).getBytes("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			bytes = new byte[0];
		}
		return bytes;
	}

	/**
	 * The write order must follow DeviceInfo.getTotalLength: user ID padded to 8, resolution width
	 * then height, MAC padded to 12. The header's device ID comes from a fresh lookup rather than
	 * from deviceInfo.
	 */
	public static byte[] buildDevicePacket(final Context context) {
		final DeviceInfo deviceInfo = new DeviceInfo(context);
		final ByteWriter byteWriter = new ByteWriter(deviceInfo.getTotalLength());
		writeHeader(context, (byte) 1, byteWriter);
		writeModelData(deviceInfo, byteWriter);
		writeSystemVersion(deviceInfo, byteWriter);
		writeRomVersion(deviceInfo, byteWriter);
		writeUserId(deviceInfo, byteWriter);
		writeOperatorA(deviceInfo, byteWriter);
		writeOperatorB(deviceInfo, byteWriter);
		writeChannelId(deviceInfo, byteWriter);
		writeSdkVersion(deviceInfo, byteWriter);
		writeResolution(deviceInfo, byteWriter);
		writePhoneType(deviceInfo, byteWriter);
		writeMac(deviceInfo, byteWriter);
		writeAndroidId(deviceInfo, byteWriter);
		writeTimeZone(deviceInfo, byteWriter);
		writeModelSoftwareVersion(deviceInfo, byteWriter);
		writePackageName(deviceInfo, byteWriter);
		return byteWriter.getBuffer();
	}

	private static void writeAndroidId(final DeviceInfo deviceInfo, final ByteWriter byteWriter) {
		byteWriter.writeLengthPrefixed(deviceInfo.getAndroidId());
	}

	private static void writeMac(final DeviceInfo deviceInfo, final ByteWriter byteWriter) {
		byteWriter.writeBytesPadded(deviceInfo.getMac(), 12);
	}

	private static void writePhoneType(final DeviceInfo deviceInfo, final ByteWriter byteWriter) {
		byteWriter.writeByte(deviceInfo.getPhoneType());
	}

	private static void writeResolution(final DeviceInfo deviceInfo, final ByteWriter byteWriter) {
		byteWriter.writeBytesPadded(deviceInfo.getResolutionWidth(), 2);
		byteWriter.writeBytesPadded(deviceInfo.getResolutionHeight(), 2);
	}

	/**
	 * Matches only strings of exactly 15 or 14 zeros; any other all-zero length counts as a real
	 * IMEI.
	 */
	private static boolean isZeroImei(final String s) {
		return "000000000000000".equals(s) || "00000000000000".equals(s);
	}

	private static void writeSdkVersion(final DeviceInfo deviceInfo, final ByteWriter byteWriter) {
		byteWriter.writeLengthPrefixed(deviceInfo.getSdkVersion());
	}

	/**
	 * The body is the model prefix and bytes, the 2-byte network type, the version prefix and
	 * bytes, and the 2-byte count. Example: a 2-byte model and a 3-byte version give 1+2+2+1+3+2 =
	 * 11. With the header, a 3-byte app ID and a 15-byte device ID add 2+3+3+15 = 23, for a total
	 * of 34.
	 */
	public static int computePacketLength(final Context context, final boolean b) {
		final int n = 1 + getModelBytes().length + 2 + 1 + getAppVersionBytes(context).length + 2;
		if (!b) {
			return n + (2 + AppInfo.getAppID().getBytes().length + 1 + 1 + 1 + getDeviceIdBytes(context).length);
		}
		return n;
	}

	private static void writeChannelId(final DeviceInfo deviceInfo, final ByteWriter byteWriter) {
		byteWriter.writeLengthPrefixed(deviceInfo.getChannelId());
	}

	private static void writeOperatorA(final DeviceInfo deviceInfo, final ByteWriter byteWriter) {
		byteWriter.writeLengthPrefixed(deviceInfo.getOperatorA());
	}

	private static void writeOperatorB(final DeviceInfo deviceInfo, final ByteWriter byteWriter) {
		byteWriter.writeLengthPrefixed(deviceInfo.getOperatorB());
	}

	private static void writeUserId(final DeviceInfo deviceInfo, final ByteWriter byteWriter) {
		byteWriter.writeBytesPadded(deviceInfo.getUserId(), 8);
	}

	private static void writeRomVersion(final DeviceInfo deviceInfo, final ByteWriter byteWriter) {
		byteWriter.writeLengthPrefixed(deviceInfo.getRomVersion());
	}

	private static void writeSystemVersion(final DeviceInfo deviceInfo, final ByteWriter byteWriter) {
		byteWriter.writeLengthPrefixed(deviceInfo.getSystemVersion());
	}

	private static void writeModelData(final DeviceInfo deviceInfo, final ByteWriter byteWriter) {
		byteWriter.writeLengthPrefixed(deviceInfo.getModel());
	}
}
