/*
 * Log entry for an app event, adding an app name and an availability value to the shared LogEntry
 * fields.
 */
package app.activitylog;

public class AppLogEntry extends LogEntry {
    private String appName;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    private String availability;

    public void setAvailability(String availability) {
        this.availability = availability;
    }
}
