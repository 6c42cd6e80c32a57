/*
 * Single accessor that hands callers an AppSettings instance from its implementer.
 */
package app.base;

import com.cysavex.Models.AppSettings;

public interface FormSource {
    public AppSettings getAppSettings();
}
