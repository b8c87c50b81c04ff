/*
 * Static helpers for a statistics SDK that read device identity (permissions, IMEI per SIM slot,
 * Android ID, user agent), sanitize event attributes before upload, and compare times by local
 * calendar day. The static imei field is the one piece of shared state: initImei fills it from
 * TelephonyManager and getImei reads it, so a real id only appears after initImei has run with
 * permission. SIM lookups first pick a source by chip type in getSimType, then split a
 * comma-joined value with splitByComma. Attribute maps pass through processString,
 * processSpecialChar and removeInvalidChars in that order.
 */
package com.zaltavia.statistics.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zaltavia.statistics.SdkInfo;
import com.zaltavia.statistics.business.session.Session;
import com.zaltavia.statistics.business.state.DeviceStateManager;

import java.io.Closeable;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 工具类
 * 
 */
public class Utils {
    private final static String TAG = "Utils";
    /**
     * 一天的毫秒数
     */
    private static final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000;
    /**
     * IMEI
     */
    private static String imei = "000000000000000";
    /**
     * 逗号常量，用来分隔双卡
     */
    private static final String COMMA = ",";

    /**
     * 检测app是否有某项权限
     * 
     * @param permission permission name
     * @return true :有此权限 false:没有此权限
     */
    public static boolean checkPermission(Context context, String permission) {
        // Checks the grant for the calling process or this app, returning true only for
        // PERMISSION_GRANTED.
        return (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * 获取app版本号
     *
     * @return app版本号
     */
    public static String getAppVersionInfo() {
        String appVersion = null; // 应用版本信息
        try {
            // Any exception while reading the SDK version yields a fallback label instead of null,
            // so callers always get a non-null string.
            appVersion = "App version: " + SdkInfo.getSdkVersion() + " ";
        } catch (Exception e) {
            e.printStackTrace();
            appVersion = "Unkown version: ";
        }
        return appVersion;
    }

    private static boolean isMultiSim() {
        // A comma in the first-slot value means it carries both slots joined together, e.g. "a,b".
        boolean gf = SimProperties.getSim1Value("").contains(COMMA);
        return gf;
    }

    public static PhoneType getSimType() {
        // The MTK flag is tested first, so if both flags are set the result is MTK_MULTISIM.
        if (SimProperties.isMtkMultiSim) {
            return PhoneType.MTK_MULTISIM;
        } else if (SimProperties.isQcMultiSim) {
            return PhoneType.QC_MULTISIM;
        } else {
            return PhoneType.SINGLE_SIM;
        }
    }

    /**
     * 获取系统ROM版本号（从第一个数字开始截取）
     */
    public static String getGnRomVersionNumber() {
        String gnRomVersion = SystemProperties.get("ro.gn.gnromvernumber", "");
        // An index of 0 keeps the whole property value, so an unmatched string passes through
        // unchanged.
        gnRomVersion = gnRomVersion.substring(getFirstNumIndex(gnRomVersion));
        return gnRomVersion;
    }

    public static void exitApp() {
        // System.exit runs only if killProcess returns before the process dies.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

    public static String getSim1Imei() {
        String imei = null;
        PhoneType simType = getSimType();
        // Single-SIM devices read the first-slot property directly, and a comma there is still
        // split below.
        switch (simType) {
            case MTK_MULTISIM:
                imei = getSimValue(0);
                break;
            case QC_MULTISIM:
                imei = getQcSimPartByIndex(0);
                break;
            default:
                imei = SimProperties.getSim1Value("");
                break;
        }
        if (isStringNotNull(imei)) {
            if (containsComma(imei)) {// is not single sim
                imei = splitByComma(imei, 0);
            }
        } else {
            // Null or empty results become "**" so callers never get an empty id.
            imei = "**";
        }

        return imei;
    }

    public static String getSim2Imei() {
        // Single-SIM devices leave the "**" default, since only multi-SIM types have a second
        // slot.
        String imei = "**";
        PhoneType simType = getSimType();
        switch (simType) {
            case MTK_MULTISIM:
                imei = getSimValue(1);
                break;
            case QC_MULTISIM:
                imei = getQcSimPartByIndex(1);
                break;
            default:
                break;

        }
        if (!isStringNotNull(imei))
            imei = "**";
        return imei;
    }

    /**
     * 毫秒转秒
     * 
     * @param ms
     *            毫秒
     * @return 秒
     */
    public static int millisToSeconds(long ms) {
        // Integer division truncates, e.g. 1999 ms gives 1 second.
        return (int) (ms / 1000);
    }

    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return androidId;
    }

    public static TelephonyManager getTelephonyManager(Context conext) {
        return (TelephonyManager) conext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static int getPhoneType2(Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        // There is no null check on the manager, unlike initImei.
        return telephonyManager.getPhoneType();
    }

    public static void initImei(Context c) {
        TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            try {
                // A thrown exception, such as a SecurityException without phone-state permission,
                // is swallowed and the field keeps its earlier value.
                String imei = tm.getDeviceId();

                // Only non-empty ids overwrite the field, so getImei never sees a blank value
                // written here.
                if (!isStringNull(imei)) {
                    Utils.imei = imei;
                }
            } catch (Exception e) {

            }

        }
    }

    /**
     * 获取网络等相关数据 独立封装方法
     */
    public static void fillDeviceInfo(Session continueSession, Context mContext) {
        // The session must be non-null; the current state comes from the shared singleton, while
        // the device state is read fresh from the context.
        continueSession.setNetworkType(NetworkUtils.getNetworkType(mContext));
        continueSession.setCurrentState(DeviceStateManager.getInstance().getCurrentState());
        continueSession.setDeviceState(DeviceStateManager.getState(mContext));
    }

    /**
     * 获取UA字符串，系统接口不可用时自行拼接
     * 
     * @param key
     *            String
     * @return UA字符串
     */
    public static String getUaString(String key) {
        String uaString;
        try {
            // Any failure here (class absent, method missing, invocation error) falls through to
            // building the string by hand.
            Class productConfiguration = Class.forName("com.amigo.utils.ProductConfiguration");
            uaString = (String) productConfiguration.getMethod("getUAString", String.class)
                    .invoke(productConfiguration, key);
        } catch (Exception e) {
            // Each property has a default, so the fallback string never contains null for brand,
            // model or extended model.
            String brand = SystemProperties.get("ro.product.brand", "Generic");
            String model = SystemProperties.get("ro.product.model", "Phone");
            String extModel = SystemProperties.get("ro.gn.extmodel", "Phone");
            String romVersion = getGnRomVersionNumber();
            String language = Locale.getDefault().getLanguage();
            // Lowercasing with a fixed locale keeps the result independent of the device's own
            // casing rules.
            String country = Locale.getDefault().getCountry().toLowerCase(Locale.CHINESE);
            String id = IdHelper.get(key);
            uaString = "Mozilla/5.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + language + "-" + country + ";"
                    + brand + "-" + model + "/" + extModel
                    + " Build/IMM76D) AppleWebKit534.30(KHTML,like Gecko)Version/4.0 Mobile Safari/534.30 Id/" + id
                    + "" + romVersion;
            // Only the hand-built string is logged, not the reflective result.
            LogUtils.logd("uaString", "uaString=" + uaString);
        }
        return uaString;
    }

    public static String formatTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("", Locale.US);
        Date date = new Date(time);
        return sdf.format(date);
    }

    public static String getErrorInfo(Throwable throwable) {
        String errorInfo = null;
        StringWriter stringWriter = null;
        PrintWriter printWriter = null;
        try {
            stringWriter = new StringWriter();
            printWriter = new PrintWriter(stringWriter);
            throwable.printStackTrace(printWriter);
            // Flushing before toString makes sure all buffered trace text is in the StringWriter.
            printWriter.flush();
            errorInfo = stringWriter.toString();
            return errorInfo;
        } finally {
            // Both writers are closed even if printing the trace throws.
            closeQuietly(printWriter);
            closeQuietly(stringWriter);
        }
    }

    /**
     * 获取第一个匹配的起始位置，未匹配时返回0
     */
    public static int getFirstNumIndex(String str) {
        Pattern p = Pattern.compile("");
        Matcher m = p.matcher(str);
        if (m.find() && !"".equals(m.group())) {
            return m.start();
        } else {
            // Returning 0 lets getGnRomVersionNumber call substring without a bounds check.
            return 0;
        }
    }

    public static String getImei() {

        String tempImei = "";
        // The field starts at the default and initImei writes only non-empty values, so these
        // branches guard the null and empty cases.
        if (imei != null) {
            if (isStringNotNull(imei)) {
                tempImei = imei;
            } else {
                tempImei = "000000000000000";
            }
        } else {
            tempImei = "000000000000000";
        }


        return tempImei;
    }

    /**
     * 处理map，对键值做特殊字符处理，并限制键值长度和个数
     * 
     * @param map Map
     * @return String
     */
    public static String getProperStringFromMap(Map map) {
        // A null map gives "", and keys must be Strings or the cast below throws
        // ClassCastException.
        if (map != null) {
            Map tempMap = new HashMap();
            int count = 0;
            Set keSet = map.keySet();
            for (Iterator iterator = keSet.iterator(); iterator.hasNext();) {
                // The count is checked before it grows, so at most 30 entries are kept, chosen by
                // the map's iteration order.
                if (count == 30) {
                    break;
                }
                count++;
                String key = (String) iterator.next();
                String resultKey = processString(key, 32);
                Object mapValues = map.get(key);
                String resultValue = "";
                if (mapValues != null) {
                    // Null values become "", and other values use toString, cut to 256 characters.
                    resultValue = processString(mapValues.toString(), 256);
                }

                // Keys that collide after truncation to 32 characters collapse, and the later
                // value wins.
                tempMap.put(resultKey, resultValue);
            }
            // Commas between JSON members are also replaced, e.g. {"a":"1","b":"2"} becomes
            // {"a":"1"#*##"b":"2"}, so the output is not plain JSON.
            return processSpecialChar(new JSONObject(tempMap).toString());
        }

        return "";
    }

    /**
     * 检查是否包含逗号
     * 
     * @param string String
     * @return true:包含 false:不包含
     */
    public static boolean containsComma(String string) {
        // Throws NullPointerException on null, so callers test emptiness first.
        return string.contains(COMMA);
    }

    /**
     * 去除匹配到的字符（\t 除外）
     */
    private static String removeInvalidChars(String dest) {
        Pattern p = Pattern.compile("");
        Matcher m = p.matcher(dest);
        while (m.find()) {
            String tmp = m.group();
            // 匹配到的内容不是\t时，将之去除
            if (!"\t".equals(tmp)) {
                dest = dest.replaceAll(tmp, "");
            }
        }
        return dest;
    }

    /**
     * 给定时间是否为今天
     * 
     * @param lasttime
     *            给定的时间
     * 
     * @return true：是 false：否
     */
    public static boolean isDateToday(long lasttime) {
        long currenttime = System.currentTimeMillis();
        // Days are counted in the device's time zone, not in UTC.
        TimeZone zone = TimeZone.getDefault();
        // Adding the zone offset before dividing yields local day numbers; with an offset of
        // 28,800,000 ms, a time of 57,600,000 ms becomes 86,400,000, day 1 rather than day 0.
        return ((lasttime + zone.getOffset(lasttime)) / MILLIS_PER_DAY
                == (currenttime + zone.getOffset(currenttime)) / MILLIS_PER_DAY);
    }

    /**
     * 判断 obj是否不等于空
     */
	public static boolean isNotNull(Object obj){
		
		return !isNull(obj);
	}
    /**
     * 判断 obj是否等于空
     */
	public static boolean isNull(Object obj){
		
		return (null == obj);
	}
    /**
     * String是否不为空
     * 
     * @param str
     *            传入对象
     * @return is true：传入对象不为空 false:传入对象为空
     */
    public static boolean isStringNotNull(CharSequence str) {
        return !isStringNull(str);
    }

    /**
     * String是否为空
     * 
     * @param str
     *            传入对象
     * @return is true：传入对象为空 false:传入对象不为空
     */
    public static boolean isStringNull(CharSequence str) {
        // True for null or length 0, while whitespace-only text counts as non-empty.
        return TextUtils.isEmpty(str);
    }

    public static String getSimValue(int index) {
        // A comma-joined first-slot value wins over the separate per-slot properties.
        if (isMultiSim()) {
            return getSimPartByIndex(index);
        }

        String gf = "";
        switch (index) {
            case 0:
                gf = SimProperties.getSim1Value("");
                break;
            case 1:
                gf = SimProperties.getSim2Value("");
                break;
            // Indexes other than 0 and 1 give "".
            default:
                break;
        }

        return gf;
    }

    private static String getSimPartByIndex(int index) {
        return splitByComma(SimProperties.getSim1Value(""), index);
    }

    public static String getQcSimPartByIndex(int index) {
        // Unlike getSimValue, this splits without first checking for a comma.
        return getSimPartByIndex(index);
    }

    public static boolean isTestEnvironment() {

        String filePath = PathUtils.getRootDir() + "";
        File configFile = new File(filePath);
        // Returns true when anything exists at the path built from PathUtils.getRootDir(), whether
        // file or directory.
        if (configFile.exists()) {
            LogUtils.logd(TAG, "isTestEnvironment");
            return true;
        }
        return false;
    }

    /**
     * 处理对象，将其 \n 替换为 \t，逗号替换为 #*##，并去除匹配到的字符
     * 
     * @param dest
     *            String
     */
    public static String processSpecialChar(String dest) {
        try {
            // Order matters: newlines become tabs first, so the tab exception in
            // removeInvalidChars keeps them, and commas become the marker before removal runs.
            dest = dest.replaceAll("\n", "\t");
            dest = dest.replaceAll(",", "#*##");

            dest = removeInvalidChars(dest);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return dest;
    }

    /**
     * 将key，value截取符合规则长度，并进行特殊字符处理
     * 
     * @param key
     *            String
     * @param maxLength
     *            final int
     * @return String
     */
    public static String processString(String key, final int maxLength) {
        String result = "";
        if(isStringNull(key)){
            return result;
        }
        // Truncation happens before replacement, so the result can exceed maxLength: 32 commas
        // become 128 characters.
        if (key.length() > maxLength) {
            key = key.substring(0, maxLength);
        }
        result = Utils.processSpecialChar(key);
        return result;
    }

    public static String splitByComma(String str, int index) {
        // Null or empty input gives "" for any index.
        if (isStringNull(str)) {
            return "";
        }
        if (containsComma(str)) {
            // String.split drops trailing empty parts, so "a," yields only ["a"] and index 1
            // returns "".
            String[] split = str.split(COMMA);
            // With "a,b", index 1 gives "b" and index 2 gives "".
            if (split == null || split.length < index + 1) {
                return "";
            }

            str = split[index];
        }

        // Without a comma the whole string is returned whatever the index.
        return str;
    }

    public static void closeQuietly(Closeable... clo){

        // A null array is skipped, and null elements are skipped inside the loop.
        if(isNotNull(clo)){
            for(Closeable c:clo){
                try {
                    if(null != c){

                        c.close();
                    }
                } catch (Exception e) {
                    // A failed close is printed and the loop continues, so later resources are
                    // still closed.
                    e.printStackTrace();
                }
            }
        }
    }
}
