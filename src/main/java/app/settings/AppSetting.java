/*
 * Holds the title, value and layout type of one settings row, all fixed at construction with no
 * setters.
 */
package app.settings;

/**
 * One row of an app's settings list. The type picks the row layout in SettingsAdapter (0 header,
 * 1 key/value, 2 offline, 3 alerts, 4 clickable key/value) and is what a click reports.
 */
public class AppSetting {

    private String settingTitle;
    private String settingValue;
    private int type;

    public AppSetting(String settingTitle, String settingValue, int type) {
        this.settingTitle = settingTitle;
        this.settingValue = settingValue;
        this.type = type;
    }

    public String getSettingTitle() {
        return settingTitle;
    }

    public String getSettingValue() {
        return settingValue;
    }

    /**
     * Returns the row type given to the constructor, not any stored setting value.
     */
    public int cacheValues() {
        return type;
    }
}
