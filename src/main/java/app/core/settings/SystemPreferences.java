/*
 * Holds runtime state in the "sys" store: failure counters for app sync and for data sync, a
 * foreground flag, and a dated marker for the data sync dialog. The counters start at 0, can be
 * incremented, and reset to 0. clear is overridden so that wiping the store does not lose the
 * current foreground flag.
 */
package app.core.settings;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SystemPreferences extends BasePreferences {

    public SystemPreferences(Context context) {
        super(context);
    }

    // clears everything but keeps the foreground state
    @Override
    public void clear() {
        // The flag must be read before super.clear(), because afterwards it would read as the
        // false default. It is then written back, so an app in the foreground stays in the
        // foreground after clear.
        boolean isForeground = isAppForeground();
        super.clear();

        if (isForeground) {
            setAppForeground();
        } else {
            setAppBackground();
        }
    }

    public long getFailCountAppSync() {
        return getLongWithDefault("failCountAppSync", 0);
    }

    public long getFailCountDataSync() {
        return getLongWithDefault("failCountDataSync", 0);
    }

    public void incrementFailCountAppSync() {
        // A missing counter counts up from 0, so the first increment stores 1.
        putLong("failCountAppSync", this.getLongWithDefault("failCountAppSync", 0) + 1);
    }

    public void incrementFailCountDataSync() {
        putLong("failCountDataSync", this.getLongWithDefault("failCountDataSync", 0) + 1);

    }

    public boolean isAppBackground() {
        // Both foreground getters share the false default, so a fresh store reports the app as in
        // the background.
        return !getBooleanWithDefault("isAppForeground", false);
    }

    public boolean isAppForeground() {
        return getBooleanWithDefault("isAppForeground", false);
    }

    public void resetFailCountAppSync() {
        putLong("failCountAppSync", 0);
    }

    public void resetFailCountDataSync() {
        putLong("failCountDataSync", 0);
    }

    public void setAppBackground() {
        putBoolean("isAppForeground", false);
    }

    public void setAppForeground() {
        putBoolean("isAppForeground", true);
    }


    @Override
    protected String getPreferencesName() {
        return "sys";
    }

    /**
     * Stores a yyyy-MM-dd date, a "#" separator and the flag "Y" under "shouldShowDataSyncDialog".
     * The date uses the device's default locale, so any reader comparing it must format with the
     * same pattern and locale.
     */
    public void saveDataSyncDialogShownToday() {

        final Date date = new Date();
        String dateFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        StringBuilder messageBuilder = new StringBuilder();
        messageBuilder.append(sdf.format(date)).append("#").append("Y");

        final String dateWithFlag = messageBuilder.toString();

        putString("shouldShowDataSyncDialog", dateWithFlag);

    }
}
