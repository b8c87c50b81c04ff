/*
 * Grouping key for sub packages, built from a record's shared fields. Records whose four values
 * match land in the same SubPackage, whose name joins those values with slashes.
 */
package com.zaltavia.statistics.business.record;

public class PackageKey {
    private String baseStationInfo = "";
    private String packageName;
    private String version;
    private String wifiHotSpotMac = "";

    public static PackageKey fromRecord(BaseRecord record) {
        PackageKey key = new PackageKey();
        // The packageName slot is filled from the record's network type, and SubPackage writes it
        // as its package name bytes.
        key.setPackageName(record.getNetworkType());
        key.setVersion(record.getAppVersion());
        key.setWifiHotSpotMac(record.getWifiHotSpotMac());
        key.setBaseStationInfo(record.getBaseStationInfo());
        return key;
    }

    public String getWifiHotSpotMac() {
        return this.wifiHotSpotMac;
    }

    public String getBaseStationInfo() {
        return this.baseStationInfo;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setWifiHotSpotMac(String wifiHotSpotMac) {
        this.wifiHotSpotMac = wifiHotSpotMac;
    }

    public void setBaseStationInfo(String baseStationInfo) {
        this.baseStationInfo = baseStationInfo;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersion() {
        return this.version;
    }
}
