/*
 * Wraps one Android SharedPreferences file per subclass. The constructor opens the file named by
 * the subclass hook, in the mode given by getPreferencesMode. Typed getters read with a default,
 * and typed putters write through their own editor and apply it. Subclasses add named keys, either
 * through these helpers or through the protected preferences field directly.
 */
package app.core.settings;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class BasePreferences {

    protected SharedPreferences preferences;

    public BasePreferences(Context context) {
        // getPreferencesName is called from this constructor, before any subclass instance fields
        // are initialized, so overrides must return a constant and must not read subclass state.
        preferences = context.getSharedPreferences(getPreferencesName(), getPreferencesMode());
    }

    public void clear() {
        // Removes every key in this one file only; other preference files keep their values.
        preferences.edit().clear().apply();
    }

    protected abstract String getPreferencesName();

    protected int getPreferencesMode() {
        return Context.MODE_PRIVATE;
    }

    /**
     * A missing key reads as false.
     */
    protected boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    protected boolean getBooleanWithDefault(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    // doubles are stored as their raw long bits
    protected double getDouble(String key) {
        // Reads the long bits written by putDouble. A missing key gives bits 0, which decode to
        // 0.0.
        return Double.longBitsToDouble(preferences.getLong(key, 0));

    }

    protected int getIntWithDefault(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    protected long getLongWithDefault(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    protected String getString(String key) {
        // A missing key reads as an empty string, never null.
        return preferences.getString(key, "");
    }

    protected String getStringWithDefault(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    protected void putBoolean(String key, boolean value) {
        // Each put opens its own editor and calls apply, which updates memory at once and writes
        // to disk in the background. Two puts in a row are two separate commits.
        preferences.edit().putBoolean(key, value).apply();
    }

    protected void putDouble(String key, double value) {
        preferences.edit().putLong(key, Double.doubleToLongBits(value)).apply();
    }

    protected void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    protected void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();

    }

    protected void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }


}
