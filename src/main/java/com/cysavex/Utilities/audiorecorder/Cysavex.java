/*
 * Application class that sets up process-wide services at launch and exposes them through static
 * members. onCreate stores the application context and preferences, initializes logging, image
 * loading and fonts, creates the media folder, and registers connectivity and ping receivers. As a
 * process lifecycle observer it records foreground and background state in SystemPreferences. It
 * also reloads cached app and form entries from the database on resume and saves the form-object
 * cache on pause. Static helpers build and create folders under app-specific external storage and
 * append timestamped entries to log files; every helper that reads the context depends on onCreate
 * having run first.
 */
package com.cysavex.Utilities.audiorecorder;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.util.Log;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.cysavex.Models.AppCacheEntry;
import com.cysavex.Models.FormCacheEntry;
import com.cysavex.Models.FormItem;
import com.cysavex.Models.UserSession;
import com.cysavex.R;
import com.cysavex.Utilities.cache.CacheFactory;
import com.cysavex.Utilities.sync.HostPingReceiver;
import com.cysavex.Utilities.sync.NetworkStateChangeReceiver;

import app.util.AppHelpers;
import app.core.common.FontUtils;
import app.image.ImageLoader;
import app.logging.Logger;
import app.core.response.ApiService;
import app.core.response.HttpClient;
import app.core.settings.SystemPreferences;
import app.database.AndromedaDataManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Cysavex extends Application implements DefaultLifecycleObserver {

    /**
     * Filled in onCreate; the static getters read it, so calling them earlier gets null and the
     * folder helpers throw.
     */
    private static Context sContext;
    private static SystemPreferences sSystemPreference;

    public static List<FormItem> forms = new ArrayList<>();

    /**
     * Kept as fields so onDestroy can unregister the same instances that onCreate registered.
     */
    private final NetworkStateChangeReceiver networkStateChangeReceiver = new NetworkStateChangeReceiver();
    private final HostPingReceiver hostPingReceiver = new HostPingReceiver();
    /**
     * Gates log and saveLog; setCanLog changes it under the class lock.
     */
    public static boolean storeLogs = false;
    private static boolean storeLocalFileLogs = false;

    public static boolean logCat = false;

    public static String appResponseType = "json";

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before the observer is added because the lifecycle callbacks write foreground
        // and background state through it.
        sSystemPreference = new SystemPreferences(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // Must come before getStorageDirectory below, which reaches the context through
        // getContext.
        sContext = getApplicationContext();
        Logger.init();
        ImageLoader.init(this);
        // Called only to create the media folder at startup; the returned path is discarded.
        getStorageDirectory();
        overrideFonts();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(networkStateChangeReceiver, filter);

        // A new filter so the ping receiver hears only PING_STATUS_ACTION, not connectivity
        // changes.
        filter = new IntentFilter();
        filter.addAction(AppHelpers.PING_STATUS_ACTION);
        this.registerReceiver(hostPingReceiver, filter);

        if (AppHelpers.isNotReleaseBuild())
            initLeakCanary();
    }

    private void initLeakCanary() {
    }

    /**
     * Returns <app external files>/Download/media, creating missing folders with mkdirs, whose
     * result is not checked. If getExternalFilesDir returns null because storage is unavailable,
     * getAbsolutePath throws NullPointerException.
     */
    public static String getStorageDirectory() {
        String storageDir = Cysavex.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "media";

        File folder = new File(storageDir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    /**
     * Builds a path under the shared external storage root, named by the base_directory_name
     * string resource, without creating it.
     */
    public static String getLegacyStorageDirectory(){
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getContext().getString(R.string.base_directory_name) + "/media";
    }

    public static String getReportStorageDirectory() {
        String storageDir = Cysavex.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "reports";

        File folder = new File(storageDir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    /**
     * mkdirs creates both reports and reports/resources when neither exists.
     */
    public static String getReportResourceStorageDirectory() {
        String dir = Cysavex.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "reports/resources";

        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    public static String getSyncDirectory() {
        String storageDir = Cysavex.getContext().getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "media";
        File folder = new File(storageDir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    public static String getCSVStorageDirectory(){
        String storageDir = Cysavex.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "csvreports";

        File folder = new File(storageDir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        Log.d(Cysavex.class.getSimpleName(),"ON_START");
    }

    /**
     * Marks the app foreground, then loads app and form cache entries from the database into their
     * in-memory caches. App entries go into the form-object cache and form entries into the form
     * cache.
     */
    @Override
    public void onResume(LifecycleOwner owner) {
        Log.d(Cysavex.class.getSimpleName(),"ON_RESUME");
        Logger.error("App", "App - onResume");
        sSystemPreference.setAppForeground();
        AndromedaDataManager andromedaDataManager = new AndromedaDataManager(getContext());
        List<AppCacheEntry> appCacheEntryList = andromedaDataManager.getAppCacheEntries();
        List<FormCacheEntry> formCacheEntryList = andromedaDataManager.getFormCacheEntries();
        CacheFactory.getFormObjectCache().putAll(appCacheEntryList);
        CacheFactory.getFormCache().putAll(formCacheEntryList);
    }

    /**
     * Only the form-object cache is written to disk here; the form cache is refilled from the
     * database on resume.
     */
    @Override
    public void onPause(LifecycleOwner owner) {
        Log.d(Cysavex.class.getSimpleName(),"ON_PAUSE");
        CacheFactory.getFormObjectCache().saveAllToDisk();
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        Log.d(Cysavex.class.getSimpleName(),"ON_STOP");
        sSystemPreference.setAppBackground();
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        Log.d(Cysavex.class.getSimpleName(),"ON_DESTROY");

        this.unregisterReceiver(networkStateChangeReceiver);
        this.unregisterReceiver(hostPingReceiver);
    }

    public static ApiService getWebClient() {
        return HttpClient.getInstance();
    }

    public static boolean isAppForeground() {
        return sSystemPreference.isAppForeground();
    }

    public static boolean isAppBackground() {
        return sSystemPreference.isAppBackground();
    }

    /**
     * Static synchronized, so it shares the Cysavex.class lock with the log writers and a change
     * never lands midway through an append.
     */
    public static synchronized void setCanLog(boolean status) {
        storeLogs = status;
    }

    /**
     * Appends an entry to formscript_log.txt in the media folder and echoes it to Logcat with the
     * timestamp as tag; it returns at once unless storeLogs is true. The class lock keeps
     * concurrent appends from interleaving, and a write failure is only printed.
     */
    public static synchronized void log(String log) {
        if(!storeLogs){
            return;
        }
        SimpleDateFormat sdf  = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
        String FILE_PATH = getStorageDirectory() + "/" + "formscript_log.txt";
        File file = new File(FILE_PATH);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        FileWriter fw = null;
        try {
            fw = new FileWriter(FILE_PATH, true);
            String currentDate = sdf.format(new Date());
            // Entry shape: free heap bytes, comma, timestamp, colon, the message, then three blank
            // lines, e.g. 5242880,<timestamp>: sync done.
            String formatedLog = Runtime.getRuntime().freeMemory()+","+currentDate + ": " + log + "\n\n\n\n";
            fw.append(formatedLog);

            Log.e(currentDate, log);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes the script log so the next log call starts a new file; the boolean from delete is
     * ignored.
     */
    public static synchronized void clearFormScriptLog() {
        String FILE_PATH = getStorageDirectory() + "/" + "formscript_log.txt";
        File file = new File(FILE_PATH);
        if (file.exists()) {
            try {
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends one CSV row to workflow_download_<userId>.csv in the media folder, reloading the
     * session on every call to get the user id. Like log, it does nothing unless storeLogs is
     * true.
     */
    public static synchronized void saveLog(String log) {
        if(!storeLogs){
            return;
        }
        SimpleDateFormat sdf  = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
        String FILE_PATH = getStorageDirectory() + "/" + "workflow_download_"+ UserSession.loadSession(sContext).getUserId() +".csv";
        File file = new File(FILE_PATH);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        FileWriter fw = null;
        try {
            fw = new FileWriter(FILE_PATH, true);
            String currentDate = sdf.format(new Date());
            // Row shape: free heap bytes, a timestamp in yyyy/MM/dd order, then the message
            // unescaped, so commas inside the message add columns.
            String formatedLog = Runtime.getRuntime().freeMemory()+","+currentDate +","+log+ "\n";
            fw.append(formatedLog);

            Log.e(currentDate, log);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes sync_logs.txt from the DCIM sync folder if present.
     */
    public static synchronized void clearSyncLogs() {
        String FILE_PATH = getSyncDirectory() + "/" + "sync_logs.txt";
        File file = new File(FILE_PATH);
        if (file.exists()) {
            try {
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String getLocalLogFilePath(){
        return getStorageDirectory() + "/" + "local_log.txt";
    }

    /**
     * Deletes the local log file and reports the delete result through Logger; exceptions are
     * printed and swallowed.
     */
    public static void deleteLocalLogFile(){
        try{
            File file = new File(getLocalLogFilePath());
            if(file.exists()){
                boolean deleted = file.delete();
                Logger.debug("Local Log file", "Local Log file delete result: "+deleted);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Appends to local_log.txt in the same way as log, but gated by storeLocalFileLogs instead of
     * storeLogs, with a freeMemory prefix and one blank line between entries.
     */
    public static synchronized void localLog(String log) {
        if(!storeLocalFileLogs){
            return;
        }
        SimpleDateFormat sdf  = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
        String FILE_PATH = getLocalLogFilePath();
        File file = new File(FILE_PATH);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        FileWriter fw = null;
        try {
            fw = new FileWriter(getLocalLogFilePath(), true);
            String currentDate = sdf.format(new Date());
            String formatedLog = "freeMemory = " + Runtime.getRuntime().freeMemory()+", "+currentDate + ": " + log + "\n\n";
            fw.append(formatedLog);

            Log.e(currentDate, log);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Pairs each typeface name with a font file through FontUtils.setFont; DEFAULT is paired with
     * the bold file and both MONOSPACE and SANS_SERIF with the regular one.
     */
    private void overrideFonts() {
        FontUtils.setFont(this, "DEFAULT", "opensans-bold.ttf");
        FontUtils.setFont(this, "MONOSPACE", "opensans-regular.ttf");
        FontUtils.setFont(this, "SERIF", "opensans-bolditalic.ttf");
        FontUtils.setFont(this, "SANS_SERIF", "opensans-regular.ttf");
    }

    /**
     * Writes ONLINE_MODE and AUTO_SYNC as true into user_prefs, overwriting earlier values; commit
     * writes synchronously and its success result is ignored.
     */
    public static void setDefaultPreferences(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("user_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("ONLINE_MODE", true);
        editor.putBoolean("AUTO_SYNC", true);
        editor.commit();
    }
}
