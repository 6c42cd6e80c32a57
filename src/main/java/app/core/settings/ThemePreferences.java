/*
 * Stores the app's theme choice in "theme_prefs": a cover string, an icon string, a background
 * type and two color strings. Reads go straight to the inherited preferences field with per-key
 * defaults: background type "G", two fixed hex colors, and an empty cover and icon. Each setter
 * applies its own editor, so changing several values makes separate commits.
 */
package app.core.settings;

import android.content.Context;

public class ThemePreferences extends BasePreferences {

    /**
     * Each key name is a static field read by both its getter and its setter, so the pair always
     * uses the same key.
     */
    private static String coverKey = "cover";
    private static String backgroundTypeKey = "backgroundType";
    private static String iconKey = "icon";
    private static String color1Key = "color1";
    private static String color2Key = "color2";

    public ThemePreferences(Context context) {
        super(context);

    }

    @Override
    protected String getPreferencesName() {
        return "theme_prefs";
    }

    public String getBackgroundType() {
        return preferences.getString(backgroundTypeKey, "G");
    }

    public String getColor1() {
        return preferences.getString(color1Key, "#94a0bb");
    }

    public String getColor2() {
        return preferences.getString(color2Key, "#20278f");
    }

    public String getCover() {
        return preferences.getString(coverKey, "");
    }

    public String getIcon() {
        return preferences.getString(iconKey, "");
    }

    public void setBackgroundType(String backgroundType) {
        preferences.edit().putString(backgroundTypeKey, backgroundType).apply();

    }

    public void setColor1(String color1) {
        preferences.edit().putString(color1Key, color1).apply();

    }

    public void setColor2(String color2) {
        preferences.edit().putString(color2Key, color2).apply();
    }

    public void setCover(String cover) {
        preferences.edit().putString(coverKey, cover).apply();
    }

    public void setIcon(String icon) {
        preferences.edit().putString(iconKey, icon).apply();

    }


}
