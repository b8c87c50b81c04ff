// Stand-in for the device's pressure-shortcut database (com.obtatec.sensor.pressure), which cannot be had: written from its callers in this app.
package com.obtatec.sensor.pressure;

/**
 * One pressure shortcut: its icon, the intent it fires, its place in the menu, its title, and
 * the unique key it is stored under.
 */
public class PressureEntry {
    private String iconName;
    private String iconNameType;
    private String intent;
    private String intentType;
    private String position;
    private String titleName;
    private String titleNameType;
    private String uniqueKey;

    public PressureEntry() {
    }

    public String getIconName() { return iconName; }
    public void setIconName(String iconName) { this.iconName = iconName; }
    public String getIconNameType() { return iconNameType; }
    public void setIconNameType(String iconNameType) { this.iconNameType = iconNameType; }
    public String getIntent() { return intent; }
    public void setIntent(String intent) { this.intent = intent; }
    public String getIntentType() { return intentType; }
    public void setIntentType(String intentType) { this.intentType = intentType; }
    public String getPosition() { return position; }
    public void setPosition(String position) { this.position = position; }
    public String getTitleName() { return titleName; }
    public void setTitleName(String titleName) { this.titleName = titleName; }
    public String getTitleNameType() { return titleNameType; }
    public void setTitleNameType(String titleNameType) { this.titleNameType = titleNameType; }
    public String getUniqueKey() { return uniqueKey; }
    public void setUniqueKey(String uniqueKey) { this.uniqueKey = uniqueKey; }
}
