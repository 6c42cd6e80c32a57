/*
 * Each reset opens an AndromedaDataManager, calls initCacheHelper before any query and closes it
 * afterwards. It then clears its chosen preference stores and empties the media folders through
 * deleteMediaFiles. The helpers differ only in which of the session preferences, database rows,
 * app settings and files they remove.
 */
package app.util;

import android.content.Context;

import com.cysavex.Models.AppInfo;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.core.settings.AppPreferences;
import app.core.settings.ClientPreferences;
import app.core.settings.SystemPreferences;
import app.database.AndromedaDataManager;

import java.io.File;

/**
 * Logout and reset helpers. The login setting (apiPrefs) and the last login (last_login_prefs)
 * always stay; "user_prefs" is cleared by the logout itself.
 */
public class SessionManager {

    /**
     * Removes every stored app with its forms, records, tasks and media, keeping the login; the
     * next app sync fetches the apps again.
     */
    public static void deleteApps(Context context) {
        AndromedaDataManager dataManager = new AndromedaDataManager(context);
        dataManager.initCacheHelper();
        for (AppInfo app : dataManager.getStoredApps()) {
            // The app's data is deleted before the app row itself, for each stored app.
            dataManager.deleteAppData(app.getAppId());
            dataManager.deleteApp(app.getAppId());
        }
        dataManager.close();
        // Files are removed after the database is closed, so a failure there does not leave the
        // manager open.
        deleteMediaFiles();
    }

    /**
     * Logout that keeps the stored apps and records: only the server session (cookies) and the
     * sync counters go.
     */
    public static void clearSessionData(Context context) {
        new ClientPreferences(context).clear();
        new SystemPreferences(context).clear();
    }

    /**
     * Logout that leaves nothing of the user on the device: the session, the database, the app
     * settings and the media files.
     */
    public static void clearAllData(Context context) {
        // Session first, then database, then app settings, then files.
        clearSessionData(context);
        AndromedaDataManager dataManager = new AndromedaDataManager(context);
        dataManager.initCacheHelper();
        dataManager.clearDatabase();
        dataManager.close();
        new AppPreferences(context).clear();
        deleteMediaFiles();
    }

    /**
     * Hard refresh: the stored data is dropped while the user stays logged in, so the app sync that
     * follows rebuilds everything from the server.
     */
    public static void resetSession(Context context) {
        AndromedaDataManager dataManager = new AndromedaDataManager(context);
        dataManager.initCacheHelper();
        dataManager.clearDatabase();
        dataManager.close();
        // ClientPreferences is left alone here, which is what keeps the user logged in, while
        // SystemPreferences is cleared as in clearSessionData.
        new SystemPreferences(context).clear();
        deleteMediaFiles();
    }

    /**
     * Empties the media, sync and report folders; the folders themselves stay.
     */
    private static void deleteMediaFiles() {
        deleteContents(new File(Cysavex.getStorageDirectory()));
        deleteContents(new File(Cysavex.getSyncDirectory()));
        deleteContents(new File(Cysavex.getReportStorageDirectory()));
    }

    /**
     * Depth-first: a folder's children are deleted before the folder, because a non-empty
     * directory cannot be deleted. listFiles returns null for a plain file or an unreadable
     * folder, which ends the recursion. The folder passed in is never deleted itself.
     */
    private static void deleteContents(File folder) {
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteContents(child);
                child.delete();
            }
        }
    }
}
