/*
 * Static helpers that run app-record reads and writes against an AndromedaDB passed in on each
 * call, keeping no state of their own. Most methods hand straight to a DAO or to the database. The
 * rest build an AppInfo from loose fields, attach a Theme after a lookup, turn stored apps into
 * JSON arrays with six keys, shift a badge count by one, or mark apps as downloaded once their two
 * form counts agree. The caller owns the database handle, and it is never stored here.
 */
package com.cysavex.room.app;

import android.database.Cursor;

import com.cysavex.Models.AppInfo;
import com.cysavex.room.AndromedaDB;
import com.cysavex.room.dao.RecordDao;

import app.logging.Logger;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDbOps {
    private static final String TAG = "a";

    public static void insertApp(AppInfo app, AndromedaDB db){
        db.getRecordDao().insert(app);
    }

    /**
     * Reads through the task DAO rather than the record DAO, passing afoId through unchanged.
     */
    public static long getLinkedId (long afoId, AndromedaDB db){
        return db.getTaskDao().findLinkedId(afoId);
    }
    /**
     * Copies each argument onto a fresh AppInfo and stores it through insertApp, so it takes the
     * same insert path as any other AppInfo. Download status and theme are not among the
     * arguments, so they keep whatever the new AppInfo starts with.
     */
    public static void createAndInsertApp(int appId, String name, String version,
                                          String description, String iconUrl, int index, String owner, String versionUrl,
                                          int isInstallable, String availability, String authentication, int pageCount, int accountId, String mainVersions,
                                          String hostAppMetadata, String appMinVersion, String widgetShortcuts, int totalFormCount, int pendingCount, AndromedaDB db){

        AppInfo app= new AppInfo();
        app.setAppId(appId);
        app.setName(name);
        app.setVersion(version);
        app.setDescription(description);
        app.setIconUrl(iconUrl);
        app.setOwner(owner);
        app.setVersionUrl(versionUrl);
        // Only exactly 1 counts as installable: 1 gives true, while 0, 2 or -1 all give false.
        app.setInstallable(isInstallable==1);
        app.setAvailability(availability);
        app.setIndex(index);
        app.setAuthentication(authentication);
        app.setPageCount(pageCount);
        app.setAccountId(accountId);
        app.setMainVersions(mainVersions);
        app.setHostAppMetadata(hostAppMetadata);
        app.setAppMinVersion(appMinVersion);
        app.setWidgetShortcuts(widgetShortcuts);
        app.setTotalFormCount(totalFormCount);
        app.setPendingCount(pendingCount);
        insertApp(app, db);
    }

    public static void insertAppList(List<AppInfo> appInfoList, AndromedaDB db) {
        db.getRecordDao().insertAll(appInfoList);
    }

    /**
     * The value from getBadgeCount, minus one, is passed into updateBadgeCount. For example, a count
     * of 3 becomes 2.
     */
    public static int moveAppUp(long appId, AndromedaDB db) {
        RecordDao appDao = db.getRecordDao();
        int count =appDao.getBadgeCount(appId);

        // Returns whatever updateBadgeCount returns. Nothing here bounds the value, so a stored
        // count of 0 is written back as -1.
        return appDao.updateBadgeCount(count-1, appId);
    }

    public static int countByAppAndStatus(int appId, int status, AndromedaDB db) {
        return db.getRecordDao().countByIdAndCreateRight(appId, status);
    }

    public static int deleteAppById(int appId, AndromedaDB db) {
        return db.getRecordDao().delete(appId);
    }

    public static  AppInfo getAppById(long appId, AndromedaDB db) {
        AppInfo app = db.getRecordDao().findById(appId);
        if(app!=null) {
            // The Theme is rebuilt from the stored authentication string on every lookup. An
            // unknown id skips this step and null is returned.
            AppInfo.Theme theme = new AppInfo.Theme(app.getAuthentication());
            app.setTheme(theme);
        }
        return app;
    }

    public static List<Integer> getAppIdsByName(String name, AndromedaDB db) {
        return db.getRecordDao().findIdsByTitle(name);
    }

    public static List<Integer> getAppIdsByQuery(String query, AndromedaDB db) {
        return db.getRecordDao().findIdsByVersionStatus(query);
    }

    /**
     * This always returns an array. An unknown id gives an empty array.
     * A JSON error leaves the array empty.
     */
    public static JSONArray getAppJson(long appId, AndromedaDB db) {
        AppInfo app = db.getRecordDao().findById(appId);

        JSONArray appListJson = new JSONArray();
        if (app == null) {
            return appListJson;
        }
        // Only one object is built, so the array holds at most one element, using the same six
        // keys as getAllAppsJson.
        JSONObject appListObjJson = new JSONObject();
        try {
            appListObjJson.put("a", app.getAppId());// appID
            appListObjJson.put("v", app.getVersion());// Apps version
            appListObjJson.put("ptc", app.getPageCount());// pagecount
            appListObjJson.put("avs", app.getDownloadStatus());
            appListObjJson.put("amv", app.getAppMinVersion());
            appListObjJson.put("WIDGET_SHORTCUTS", app.getWidgetShortcuts());
            Logger.debug(TAG, app.getAppId() + app.getVersion() + ": " + app.getAuthentication());
            appListJson.put(appListObjJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return appListJson;
    }

    public static Collection<? extends AppInfo> getAllApps(AndromedaDB db) {
        return db.getRecordDao().getAll();
    }

    /**
     * Builds one JSON object per stored app, in the order getAll returns them. The try sits inside
     * the loop, so a JSONException drops only that app's object and the others are still added. An
     * empty table gives an empty array.
     */
    public static JSONArray getAllAppsJson(AndromedaDB db) {
        List<AppInfo> appsList = db.getRecordDao().getAll();

        JSONArray appListJson = new JSONArray();
        for (int i = 0; i < appsList.size(); i++) {
            JSONObject appListObjJson = new JSONObject();
            try {
                appListObjJson.put("a", appsList.get(i).getAppId());// appID
                appListObjJson.put("v", appsList.get(i).getVersion());// Apps
                // version
                appListObjJson.put("ptc", appsList.get(i).getPageCount());// pagecount
                appListObjJson.put("avs", appsList.get(i).getDownloadStatus());
                appListObjJson.put("amv", appsList.get(i).getAppMinVersion());
                appListObjJson.put("WIDGET_SHORTCUTS", appsList.get(i).getWidgetShortcuts());
                Logger.debug(TAG, appsList.get(i).getAppId() + appsList.get(i).getVersion() + ": " + appsList.get(i).getAuthentication());
                appListJson.put(appListObjJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return appListJson;
    }

    public static int moveAppDown(long appId, AndromedaDB db) {
        RecordDao appDao = db.getRecordDao();
         int count =appDao.getBadgeCount(appId);
        // Mirror of moveAppUp: the badge count read for appId is written back one higher, so 3
        // becomes 4, and the update's int result is returned.
        return appDao.updateBadgeCount(count+1, appId);
    }

    public static boolean hasApp(long appId, AndromedaDB db) {
        return db.getRecordDao().existsById(appId);
    }

    public static boolean hasAppWithIdentifier(long accountId, String identifier, AndromedaDB db) {
        return db.getRecordDao().existsByIdAndVersion(accountId, identifier);
    }

    public static Set<Integer> updateAppsDownloadStatus(AndromedaDB db) {
        Cursor cursor = db.getRecordDao().getFormCountsCursor();
        // Columns are found by name, so the query behind getFormCountsCursor must expose aId,
        // afcount and fcount.
        int aIdColumnIndex = cursor.getColumnIndex("aId");
        int f1ColumnIndex = cursor.getColumnIndex("afcount");
        int f2ColumnIndex = cursor.getColumnIndex("fcount");

        // get the ids of all apps whose two form counts match
        Set<Integer> appIds = new HashSet<>();
        // On an empty cursor, moveToFirst fails and isAfterLast is already true, so the loop never
        // runs and an empty set comes back.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            int totalForms = cursor.getInt(f1ColumnIndex);
            int downloadedForms = cursor.getInt(f2ColumnIndex);
            // For example, a row with afcount 5 and fcount 5 adds its aId, while 5 and 4 leaves it
            // out. A repeated aId collapses in the HashSet.
            if (totalForms == downloadedForms) {
                appIds.add(cursor.getInt(aIdColumnIndex));
            }
            cursor.moveToNext();
        }
        cursor.close();
        Logger.debug(TAG, "Updating apps status: " + appIds);

        // The status write is skipped when no app qualifies, so the DAO never receives an empty
        // set. The set is returned either way.
        if(appIds.size()>0) {
            db.getRecordDao().updateDownloadStatus(appIds, "downloaded");
        }

        return appIds;
    }

    public static void updateApp(AppInfo app, AndromedaDB db) {
        db.getRecordDao().insert(app);
    }

    public static void updateAppsStatus(Set<Integer> appIds, String status, AndromedaDB db) {
        db.getRecordDao().updateDownloadStatus(appIds, status);
    }

    /**
     * Calls updatePaginationCount with appId and count and returns the int it gives back.
     */
    public static int getAppCount(int appId, int count, AndromedaDB db) {
        return db.getRecordDao().updatePaginationCount(appId, count);
    }

    public static void deleteAllApps(AndromedaDB db) {
        db.getRecordDao().truncate();
    }

    /**
     * Unlike deleteAllApps, which goes through the record DAO, this calls clearAllTables on the
     * database object itself.
     */
    public static void clearAppCache(AndromedaDB db) {
        db.clearAllTables();
    }
}
