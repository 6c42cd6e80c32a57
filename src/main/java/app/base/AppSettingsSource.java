package app.base;

import com.cysavex.Models.AppSettings;

/**
 * Supplies the AppSettings record that backs a form.
 */
public interface AppSettingsSource {
    public AppSettings getAppSettings();
}
