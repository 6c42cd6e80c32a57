/*
 * Sends each data request of the app to one of two storage backends, deciding on every call from
 * the two static flags, so changing a flag affects the very next call. Most public methods come in
 * groups of alternative names that call one method doing the real work, and composite operations
 * such as deleteAppData or getAppRecords are built from those same methods. Private accessors
 * create the SQLite stores, keep them in fields and hand them out; close() drops them, and the
 * next accessor call builds a fresh one. The nested DatabaseHelper owns the SQLite file and runs
 * its schema migrations in order whenever the file is opened.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cysavex.Models.AppCacheEntry;
import com.cysavex.Models.AppInfo;
import com.cysavex.Models.AssetFormObject;
import com.cysavex.Models.CalendarEvent;
import com.cysavex.Models.FormCacheEntry;
import com.cysavex.Models.FormItem;
import com.cysavex.Models.FormShortcut;
import com.cysavex.Models.GlobalTaskCount;
import com.cysavex.Models.IndexedLabel;
import com.cysavex.Models.NamedValue;
import com.cysavex.Models.NotificationItem;
import com.cysavex.Models.PlaceRecord;
import com.cysavex.Models.PreferenceEntry;
import com.cysavex.Models.ResponseData;
import com.cysavex.Models.SyncResponse;
import com.cysavex.Models.TaskListSettings;
import com.cysavex.Models.TaskRecord;
import com.cysavex.Models.ToolbarEntry;
import com.cysavex.Models.WorkflowInstance;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.room.AndromedaDB;
import com.cysavex.room.app.ActionDao;
import com.cysavex.room.app.AppDbOps;
import com.cysavex.room.app.AssetFormObjectRepo;
import com.cysavex.room.app.DateRangeRecordDao;
import com.cysavex.room.app.DeletedRecordDao;
import com.cysavex.room.app.FieldValueHelper;
import com.cysavex.room.app.IdListDao;
import com.cysavex.room.app.ItemDao;
import com.cysavex.room.app.ItemStore;
import com.cysavex.room.app.QuantityDao;
import com.cysavex.room.app.SectionDao;
import com.cysavex.room.app.TaskFormDao;
import com.cysavex.room.app.TaskHelper;
import com.cysavex.room.app.TaskQueries;

import app.activitylog.LogEntry;
import app.data.migrations.*;
import app.model.Stop;
import app.model.Trip;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The app's data facade. Every method goes to the Room database (com.cysavex.room.app helpers)
 * while both useRoomDb and USE_ROOM_DB are set, and to the SQLite stores of this package, which
 * share the DatabaseHelper singleton, when either flag is off. Tables that only exist in the Room
 * schema (global task counts, sync forms, deleted records, logs' summaries) are always read there.
 * The stores open lazily, so a method may be called without initCacheHelper() first.
 */
public class AndromedaDataManager {

    /**
     * Static and therefore shared by every manager in the process; room() needs this flag and
     * USE_ROOM_DB both true.
     */
    public static boolean useRoomDb = true;
    public static boolean USE_ROOM_DB = true;
    public static String logTag = "AndromedaDataManager";

    private final Context context;
    /**
     * Fetched even when the SQLite stores are in use, because several tables are read only through
     * Room.
     */
    private final AndromedaDB mDb;
    /**
     * The process-wide helper; every store built below shares its connection.
     */
    private final DatabaseHelper dbHelper;

    /**
     * Each store field stays null until its accessor first runs and goes back to null in close().
     */
    private AppDao appDao;
    private FormDao formDao;
    private AssetFormObjectHandler afoHandler;
    private TaskDao taskDao;
    private WorkflowInstanceStore workflowStore;
    private WorkflowTaskStore workflowTaskStore;
    private NotificationStore notificationStore;
    private CalendarDao calendarDao;
    private EventDao eventDao;
    private FormShortcutDao formShortcutDao;
    private RepopulateDao repopulateDao;
    private HostAppLogStore hostAppLogStore;
    private FormObjectCacheDao formObjectCacheDao;
    private FormSearchableDao formSearchableDao;

    public AndromedaDataManager(Context context) {
        this.context = context;
        this.mDb = AndromedaDB.getInstance(context);
        this.dbHelper = DatabaseHelper.getInstance();
    }

    /**
     * Read on every call, never cached, so a flag change takes effect immediately.
     */
    private static boolean room() {
        return useRoomDb && USE_ROOM_DB;
    }

    // ---------------------------------------------------------------- open / close

    public void open() {
        // getWritableDatabase creates or migrates the SQLite file. With Room in use nothing is
        // opened here.
        if (!room()) {
            dbHelper.getWritableDatabase();
        }
    }

    public void initCacheHelper() {
        open();
    }

    /** Releases the stores; the shared SQLite connection itself stays open for other managers. */
    public void close() {
        // Only stores that were actually created are released. The fields are then nulled so a
        // later accessor call opens a new store, which keeps the manager usable after close().
        if (appDao != null) appDao.close();
        if (formDao != null) formDao.releaseResources();
        if (taskDao != null) taskDao.close();
        if (workflowStore != null) workflowStore.release();
        if (workflowTaskStore != null) workflowTaskStore.close();
        if (notificationStore != null) notificationStore.close();
        if (calendarDao != null) calendarDao.close();
        if (eventDao != null) eventDao.close();
        if (formShortcutDao != null) formShortcutDao.close();
        if (repopulateDao != null) repopulateDao.close();
        if (hostAppLogStore != null) hostAppLogStore.close();
        if (formObjectCacheDao != null) formObjectCacheDao.close();
        if (formSearchableDao != null) formSearchableDao.close();
        appDao = null; formDao = null; afoHandler = null; taskDao = null; workflowStore = null;
        workflowTaskStore = null; notificationStore = null; calendarDao = null; eventDao = null;
        formShortcutDao = null; repopulateDao = null; hostAppLogStore = null;
        formObjectCacheDao = null; formSearchableDao = null;
    }

    /**
     * doNothing, closeCacheHelper and finalizeCacheHelper all end in the same close().
     */
    public void doNothing() {
        close();
    }

    public void closeCacheHelper() {
        close();
    }

    public void finalizeCacheHelper() {
        close();
    }

    /** The SQLite helper behind the stores (used by the searchable tables). */
    public DatabaseHelper getOpenHelper() {
        return dbHelper;
    }

    /**
     * Example of the accessor pattern: the first call builds the store with this manager's context
     * and the shared helper and keeps what open() returns, and later calls reuse it until close().
     */
    private AppDao apps() {
        if (appDao == null) appDao = new AppDao(context, dbHelper).open();
        return appDao;
    }

    private FormDao forms() {
        if (formDao == null) formDao = new FormDao(context, dbHelper).open();
        return formDao;
    }

    private AssetFormObjectHandler afos() {
        if (afoHandler == null) afoHandler = new AssetFormObjectHandler(context, dbHelper).open();
        return afoHandler;
    }

    private TaskDao tasks() {
        if (taskDao == null) taskDao = new TaskDao(context, dbHelper).open();
        return taskDao;
    }

    private WorkflowInstanceStore workflows() {
        if (workflowStore == null) workflowStore = new WorkflowInstanceStore(context, dbHelper).open();
        return workflowStore;
    }

    private WorkflowTaskStore workflowTasks() {
        if (workflowTaskStore == null) workflowTaskStore = new WorkflowTaskStore(dbHelper).open();
        return workflowTaskStore;
    }

    private NotificationStore notifications() {
        if (notificationStore == null) notificationStore = new NotificationStore(context, dbHelper).open();
        return notificationStore;
    }

    private CalendarDao calendars() {
        if (calendarDao == null) calendarDao = new CalendarDao(context, dbHelper).open();
        return calendarDao;
    }

    private EventDao events() {
        if (eventDao == null) eventDao = new EventDao(context, dbHelper).open();
        return eventDao;
    }

    private FormShortcutDao shortcuts() {
        if (formShortcutDao == null) formShortcutDao = new FormShortcutDao(context, dbHelper).open();
        return formShortcutDao;
    }

    private RepopulateDao repopulate() {
        if (repopulateDao == null) repopulateDao = new RepopulateDao(context, dbHelper).open();
        return repopulateDao;
    }

    private HostAppLogStore hostLogs() {
        if (hostAppLogStore == null) hostAppLogStore = new HostAppLogStore(context, dbHelper).open();
        return hostAppLogStore;
    }

    private FormObjectCacheDao formObjectCache() {
        if (formObjectCacheDao == null) formObjectCacheDao = new FormObjectCacheDao(context, dbHelper).open();
        return formObjectCacheDao;
    }

    /**
     * Package-private, like roomDatabase and usesRoom, so other classes of app.database can reach
     * the store and the backend choice.
     */
    FormSearchableDao searchables() {
        if (formSearchableDao == null) formSearchableDao = new FormSearchableDao(dbHelper).open();
        return formSearchableDao;
    }

    AndromedaDB roomDatabase() {
        return mDb;
    }

    static boolean usesRoom() {
        return room();
    }

    /**
     * Builds a quoted SQL value list and doubles any single quote. Example: ["a", "o'k"] becomes
     * 'a','o''k'; an empty list gives an empty string.
     */
    private static String joinQuoted(List<String> values) {
        StringBuilder builder = new StringBuilder();
        for (String value : values) {
            if (builder.length() > 0) builder.append(",");
            builder.append("'").append(value.replace("'", "''")).append("'");
        }
        return builder.toString();
    }

    // ---------------------------------------------------------------- apps

    public AppInfo getApp(int appId) {
        return room() ? AppDbOps.getAppById(appId, mDb) : apps().getApp(appId);
    }

    public AppInfo getAppById(int appId) {
        return getApp(appId);
    }

    public AppInfo getAppInfoById(int appId) {
        return getApp(appId);
    }

    /** The app that owns the form with this id, or null when the form is not stored. */
    public AppInfo getAppByFormId(long formId) {
        // The form's asset form id serves as the app id here, the same field getFormsByAppId
        // filters on.
        FormItem form = getStoredForm(formId);
        return form == null ? null : getApp(form.getAssetFormId());
    }

    public Collection<? extends AppInfo> getApps() {
        return room() ? AppDbOps.getAllApps(mDb) : apps().getAllApps();
    }

    public List<AppInfo> getAppInfos() {
        // Copies into a new list, so the caller may change the result without touching the store's
        // collection.
        return new ArrayList<AppInfo>(getApps());
    }

    public List<AppInfo> getStoredApps() {
        return getAppInfos();
    }

    /** Apps still kept in the old SQLite database while the Room database is in use. */
    public List<AppInfo> getOfflineApps() {
        // With Room in use, these are the apps still left in SQLite; with SQLite as the main
        // store, the list is always empty. getOldDatabaseApps below reads SQLite whatever the
        // flags say.
        return room() ? apps().getAllApps() : new ArrayList<AppInfo>();
    }

    public List<AppInfo> getOldDatabaseApps() {
        return apps().getAllApps();
    }

    public boolean hasApp(int appId) {
        return room() ? AppDbOps.hasApp(appId, mDb) : apps().hasApp(appId);
    }

    public boolean hasStoredApp(int appId) {
        return hasApp(appId);
    }

    public boolean hasAppVersion(long key, String tag) {
        return room() ? AppDbOps.hasAppWithIdentifier(key, tag, mDb) : apps().hasAppVersion(key, tag);
    }

    public void insertApp(int appId, String name, String version, String description, String iconUrl, int index,
                          String owner, String versionUrl, int installable, String availability, String authentication,
                          int pageCount, int accountId, String mainVersions, String hostAppMetadata, String appMinVersion,
                          String widgetShortcuts, int totalFormCount, int pendingCount) {
        // Only the Room path stores totalFormCount and pendingCount; the SQLite insert takes the
        // other fields.
        if (room()) {
            AppDbOps.createAndInsertApp(appId, name, version, description, iconUrl, index, owner, versionUrl, installable,
                    availability, authentication, pageCount, accountId, mainVersions, hostAppMetadata, appMinVersion,
                    widgetShortcuts, totalFormCount, pendingCount, mDb);
        } else {
            apps().insertApp(appId, name, version, description, iconUrl, index, owner, versionUrl, installable,
                    availability, authentication, pageCount, accountId, mainVersions, hostAppMetadata, appMinVersion,
                    widgetShortcuts);
        }
    }

    public void saveAppFields(int appId, String name, String version, String description, String iconUrl, int index,
                               String owner, String versionUrl, int installable, String availability, String authentication,
                               int pageCount, int accountId, String mainVersions, String hostAppMetadata, String appMinVersion,
                               String widgetShortcuts, int totalFormCount, int pendingCount) {
        insertApp(appId, name, version, description, iconUrl, index, owner, versionUrl, installable, availability,
                authentication, pageCount, accountId, mainVersions, hostAppMetadata, appMinVersion, widgetShortcuts,
                totalFormCount, pendingCount);
    }

    public void saveApp(AppInfo app) {
        // totalFormCount is the number of form ids (0 when the list is null) and pendingCount is
        // the widget page count. Example: an app with 3 form ids is saved with totalFormCount 3.
        insertApp(app.getAppId(), app.getName(), app.getVersion(), app.getDescription(), app.getIconUrl(), app.getIndex(),
                app.getOwner(), app.getVersionUrl(), app.getInstallableCode(), app.getAvailability(), app.getAuthentication(),
                app.getPageCount(), app.getAccountId(), app.getMainVersions(), app.getHostAppMetadata(), app.getAppMinVersion(),
                app.getWidgetShortcuts(), app.getFormIds() == null ? 0 : app.getFormIds().size(), app.getWidgetPageCount());
    }

    public void updateApp(AppInfo app) {
        if (room()) AppDbOps.updateApp(app, mDb);
        else apps().updateApp(app);
    }

    public int deleteApp(int appId) {
        return room() ? AppDbOps.deleteAppById(appId, mDb) : apps().deleteApp(appId);
    }

    public void deleteAppDetails(int appId) {
        deleteApp(appId);
    }

    /** Deletes the app row and returns the number of rows removed (0 when it was not stored). */
    public int deleteAppRow(int appId) {
        return deleteApp(appId);
    }

    /** Removes everything stored for the app: forms, records, tasks' workflows and its shortcuts. */
    public void deleteAppData(int appId) {
        // Records go first: getAppRecords finds them on Room through the app's forms, so deleting
        // the forms first would leave the records behind. Shortcuts, repopulate values and
        // notifications follow.
        deleteAppRecords(appId);
        deleteAppForms(appId);
        deleteAppShortcuts(appId);
        deleteAppRepopulateValues(appId);
        deleteAppNotifications(appId);
    }

    public List<Integer> getAppIdsByStatus(String status) {
        return room() ? AppDbOps.getAppIdsByQuery(status, mDb) : apps().getKeyIdsByStatus(status);
    }

    public List<Integer> findAppIdsByStatus(String status) {
        return getAppIdsByStatus(status);
    }

    public void setAppsStatus(Set<Integer> appIds, String status) {
        // Always writes to Room, whatever the flags say, as do markDownloadedApps and the two
        // count methods below.
        AppDbOps.updateAppsStatus(appIds, status, mDb);
    }

    /** Marks every app whose forms are all downloaded as downloaded and returns their ids. */
    public Set<Integer> markDownloadedApps() {
        return AppDbOps.updateAppsDownloadStatus(mDb);
    }

    public int updateAppPaginationCount(int appId, int count) {
        return AppDbOps.getAppCount(appId, count, mDb);
    }

    public void updateIntPairAlt(int appId, int formCount) {
        AppDbOps.countByAppAndStatus(appId, formCount, mDb);
    }

    /** Raises the app's badge count by one. */
    public void incrementAppBadgeCount(long appId) {
        if (room()) AppDbOps.moveAppDown(appId, mDb);
        else apps().incrementBadgeCount(appId);
    }

    public void markNewNotification(int appId) {
        incrementAppBadgeCount(appId);
    }

    public void refreshApp(int appId) {
        // A single id is wrapped in a set so that the batch status update can be reused.
        Set<Integer> ids = new HashSet<>();
        ids.add(appId);
        setAppsStatus(ids, "not_downloaded");
    }

    public void markAppDeleted(int appId) {
        Set<Integer> ids = new HashSet<>();
        ids.add(appId);
        setAppsStatus(ids, "deleted");
    }

    /** Number of records stored for the app's forms. */
    public long countAppRecords(int appId) {
        return room() ? AppDbOps.getLinkedId(appId, mDb) : apps().countFormObjects(appId);
    }

    public JSONArray getAppsJson() {
        return room() ? AppDbOps.getAllAppsJson(mDb) : apps().getAppsJson();
    }

    public JSONArray getAppJson(long appId) {
        // The SQLite path filters the JSON of all apps on the "a" key. optLong gives 0 when the
        // key is missing, so an appId of 0 also matches entries without that key.
        if (room()) return AppDbOps.getAppJson(appId, mDb);
        JSONArray all = apps().getAppsJson();
        JSONArray result = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i).optLong("a") == appId) result.put(all.optJSONObject(i));
        }
        return result;
    }

    /** Empties the list of forms marked for sync (SyncForm). */
    public void clearSyncForms() {
        // Always Room: the sync-form table exists only there.
        mDb.getSyncFormDao().truncate();
    }

    public void clearSyncFormList() {
        clearSyncForms();
    }

    // ---------------------------------------------------------------- forms

    public FormItem getStoredForm(double formId) {
        // The id is a double, so int and long ids from the aliases below widen into it.
        return room() ? com.cysavex.room.app.FormDao.getFormById(formId, mDb) : forms().getForm(formId);
    }

    public FormItem getForm(double formId) {
        return getStoredForm(formId);
    }

    public FormItem getFormById(double formId) {
        return getStoredForm(formId);
    }

    public FormItem getFormItem(double formId) {
        return getStoredForm(formId);
    }

    public FormItem getFormItemById(double formId) {
        return getStoredForm(formId);
    }

    public FormItem getFormItemByFormId(double formId) {
        return getStoredForm(formId);
    }

    public FormItem findMobileForm(double formId) {
        return getStoredForm(formId);
    }

    public ResponseData getResponseDataById(int formId) {
        return room() ? com.cysavex.room.app.FormDao.getFormDetails(formId, mDb) : forms().getFormSummary(formId);
    }

    public List<ResponseData> getFormSummariesForAsset(long assetId) {
        return room() ? com.cysavex.room.app.FormDao.getFormDetailsList(assetId, mDb) : forms().getFormSummariesForTrackedAsset(assetId);
    }

    /** The stored forms not cached yet (FormCacheService). */
    public List<FormItem> getUncachedForms() {
        // Works on a copy so removeIf leaves the store's list alone; forms whose isLocked() is
        // true are dropped.
        List<FormItem> pending = new ArrayList<>(getAllForms());
        pending.removeIf(FormItem::isLocked);
        return pending;
    }

    public List<FormItem> getAllForms() {
        return room() ? com.cysavex.room.app.FormDao.getAllForms(mDb) : forms().getAllForms();
    }

    /** The stored forms of one app. */
    public List<FormItem> getFormsByAppId(int appId) {
        List<FormItem> result = new ArrayList<>();
        // Loads every stored form and filters in memory on the asset form id, so each call costs a
        // full read of the forms.
        for (FormItem form : getAllForms()) {
            if (form.getAssetFormId() == appId) result.add(form);
        }
        return result;
    }

    public List<FormItem> getAppForms(int appId) {
        return getFormsByAppId(appId);
    }

    /** The app's stored forms not cached yet (FormCacheService). */
    public List<FormItem> getUncachedAppForms(long appId) {
        // The long id is narrowed to int. The list comes fresh from getFormsByAppId, so it may be
        // trimmed in place.
        List<FormItem> pending = getFormsByAppId((int) appId);
        pending.removeIf(FormItem::isLocked);
        return pending;
    }

    public ArrayList<FormItem> getFormsByAppAndType(int appId, String type) {
        return room() ? new ArrayList<>(com.cysavex.room.app.FormDao.getFormsByAppId(appId, type, mDb)) : forms().getFormsByAppAndType(appId, type);
    }

    /** The app's forms whose ids are listed in formIds (comma separated); all of them when it is blank. */
    public ArrayList<FormItem> getAppFormsByIds(int appId, String formIds) {
        // Room gets the raw string. The SQLite path splits on commas, trims, skips blanks and
        // compares against the decimal text of each form id. Example: "12, 7,," keeps forms 12 and
        // 7, and null or ",," keeps every form of the app.
        if (room()) return com.cysavex.room.app.FormDao.getAssetAndTrackingForms(appId, mDb, formIds);
        ArrayList<FormItem> result = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        if (formIds != null) {
            for (String id : formIds.split(",")) {
                if (!id.trim().isEmpty()) ids.add(id.trim());
            }
        }
        for (FormItem form : getFormsByAppId(appId)) {
            if (ids.isEmpty() || ids.contains(String.valueOf(form.getFormId()))) result.add(form);
        }
        return result;
    }

    /** The app's forms listed in formIds; the status is the one the caller then reads them by. */
    public List<FormItem> getAppFormsByIdsAndStatus(int appId, String status, String formIds) {
        return getAppFormsByIds(appId, formIds);
    }

    public List<FormItem> getRItemsByNames(int appId, String status, String formIds) {
        return getAppFormsByIdsAndStatus(appId, status, formIds);
    }

    public List<FormItem> getRItemsByPair(int appId, String status, String formIds) {
        return getAppFormsByIdsAndStatus(appId, status, formIds);
    }

    public void saveForm(FormItem form) {
        // An upsert: the update runs first, and only when it reports 0 rows changed is the form
        // inserted.
        if (room()) {
            com.cysavex.room.app.FormDao.saveForm(form, mDb);
        } else if (forms().updateForm(form) == 0) {
            forms().insertForm(form);
        }
    }

    public void saveFormItem(FormItem form) {
        saveForm(form);
    }

    /** Stored before it returns: the sync reads the forms back right after (download status, caching). */
    public void saveForms(final List<FormItem> formItems) {
        if (room()) {
            // Runs on the calling thread, so the forms are stored by the time this returns.
            com.cysavex.room.app.FormDao.saveForms(formItems, mDb);
        } else {
            for (FormItem form : formItems) saveForm(form);
        }
    }

    /** Sets the cache flag of the listed forms (a copy: the caller clears its list right after). */
    public void updateFlagsAsync(final ArrayList<Integer> formIds, final boolean flag) {
        // The copy is taken on the calling thread before the worker starts. The write always goes
        // to Room on a new thread, so this returns before it happens and no result or error
        // reaches the caller.
        final ArrayList<Integer> ids = new ArrayList<>(formIds);
        new Thread(new Runnable() {
            @Override
            public void run() {
                com.cysavex.room.app.FormDao.setFormsCacheStatus(ids, flag, mDb);
            }
        }).start();
    }

    /** Number of stored forms with this cache status ("0": not cached yet). */
    public int countFormsByCacheStatus(String formIds) {
        // Always Room, like removeSyncForms and deleteFormRepopulateValues below.
        return com.cysavex.room.app.FormDao.countFormsByCacheStatus(formIds, mDb);
    }

    /** Deletes one form and returns the number of rows removed. */
    public int deleteForm(Integer formId) {
        return room() ? com.cysavex.room.app.FormDao.deleteForm(formId, mDb) : forms().deleteForm(formId);
    }

    /** Deletes the app's forms; returns the number removed. */
    public int deleteFormsOfApp(int appId) {
        // Room has no per-app delete here, so each form is removed on its own and the row counts
        // are summed.
        if (!room()) return forms().deleteFormsForApp(appId);
        int count = 0;
        for (FormItem form : getFormsByAppId(appId)) {
            count += com.cysavex.room.app.FormDao.deleteForm(form.getFormId(), mDb);
        }
        return count;
    }

    public void deleteFormsByAppId(int appId) {
        deleteFormsOfApp(appId);
    }

    public void deleteAppForms(int appId) {
        deleteFormsOfApp(appId);
    }

    public void deleteForms(List<Integer> formIds) {
        for (Integer formId : formIds) deleteForm(formId);
    }

    public void deleteFormsByIds(List<Integer> formIds) {
        deleteForms(formIds);
    }

    /** Takes the downloaded forms off the list of forms marked for sync. */
    public void removeSyncForms(List<Integer> formIds) {
        mDb.getSyncFormDao().deleteByIds(formIds);
    }

    /** Raises the form's badge count by one. */
    public void incrementFormBadgeCount(long formId) {
        if (room()) com.cysavex.room.app.FormDao.getNextFormOrder(formId, mDb);
        else forms().incrementBadgeCount(formId);
    }

    /** Drops the saved repopulate values of the form. */
    public void deleteFormRepopulateValues(int formId) {
        ItemDao.deleteItems(formId, mDb);
    }

    // ---------------------------------------------------------------- records (asset form objects)

    public AssetFormObject getRecordByUid(String uid) {
        return room() ? AssetFormObjectRepo.getObjectByUid(uid, mDb) : afos().getByUid(uid);
    }

    /**
     * The alternative getters down to getAssetFormObject(String) all look up by uid, whatever
     * their names say.
     */
    public AssetFormObject getAssetFormObjectByUid(String uid) {
        return getRecordByUid(uid);
    }

    public AssetFormObject getAssetFormObjectByKey(String uid) {
        return getRecordByUid(uid);
    }

    public AssetFormObject getAssetFormObjectByName(String uid) {
        return getRecordByUid(uid);
    }

    public AssetFormObject getRecordByName(String uid) {
        return getRecordByUid(uid);
    }

    public AssetFormObject findTaskForm(String uid) {
        return getRecordByUid(uid);
    }

    public AssetFormObject getAssetFormObject(String uid) {
        return getRecordByUid(uid);
    }

    /**
     * An overload that goes by id; the long widens to the double of getRecordById.
     */
    public AssetFormObject getAssetFormObject(long id) {
        return getRecordById(id);
    }

    public AssetFormObject getRecordById(double id) {
        return room() ? AssetFormObjectRepo.getObjectById(id, mDb) : afos().getById(id);
    }

    public AssetFormObject findRecordById(long id) {
        // Uses different lookups from getRecordById on both backends (getFirstObject and
        // findById).
        return room() ? AssetFormObjectRepo.getFirstObject(id, mDb) : afos().findById(id);
    }

    public AssetFormObject getAssetFormObjectById(long id) {
        return getRecordById(id);
    }

    public boolean hasRecordWithUid(String uid) {
        return room() ? AssetFormObjectRepo.existsByUid(uid, mDb) : afos().exists(uid);
    }

    /** Whether the task with this guid is the current task of a workflow stored here. */
    public boolean isTaskInWorkflow(String uid) {
        return room() ? TaskQueries.isTaskInWorkflow(uid, mDb) : workflows().hasWorkflowForTask(uid);
    }

    public boolean isRecordPresent(String uid) {
        return hasRecordWithUid(uid);
    }

    /** The stored field values of the task's form. */
    public JSONArray getTaskFieldValuesJson(String uid) {
        try {
            // Chain: the task found by guid gives a form name, which is then used as a record uid,
            // and that record's field value text is parsed. A missing task or record throws
            // NullPointerException; text that does not parse becomes an IllegalStateException
            // carrying the uid.
            return new JSONArray(getRecordByUid(getTaskByUniqueId(uid).getFormName()).getFieldValueJson());
        } catch (JSONException e) {
            throw new IllegalStateException("Stored field values of " + uid + " are not a JSON array", e);
        }
    }

    /** The form id of the stored record. */
    public int getRecordFormId(String uid) {
        // The SQLite path narrows the record's asset form id to int and fails when no record has
        // that uid.
        return room() ? AssetFormObjectRepo.getIdByUid(uid, mDb) : (int) afos().getByUid(uid).getAssetFormId();
    }

    /** The uid of the record's parent record. */
    public String getParentRecordUid(String uid) {
        return getRecordByUid(uid).getParentUid();
    }

    public void saveRecord(AssetFormObject afo) {
        // Room inserts while SQLite updates, so on SQLite the record must already exist.
        if (room()) AssetFormObjectRepo.insertObject(afo, mDb);
        else afos().update(afo);
    }

    public long insertRecord(AssetFormObject afo) {
        return room() ? AssetFormObjectRepo.insertObjectsTask(afo, mDb) : afos().insert(afo);
    }

    public void deleteRecordByUid(String uid) {
        if (room()) AssetFormObjectRepo.deleteByUid(uid, mDb);
        else afos().deleteByUid(uid);
    }

    public void deleteRecordsByUids(List<String> uids) {
        // The SQLite store receives the uids as one quoted list built by joinQuoted.
        if (room()) AssetFormObjectRepo.deleteAllByUids(uids, mDb);
        else afos().deleteByUids(joinQuoted(uids));
    }

    /** Whether the record's uid is in the deleted-records table (deleted here, awaiting the sync). */
    public boolean isRecordDeleted(String uid) {
        // Always Room: the deleted-records table exists only there.
        return DeletedRecordDao.isRecordDeleted(uid, mDb);
    }

    /** Deletes the trips' records together with their child records. */
    public void deleteWithChildren(List<Trip> trips) {
        // Only direct children are gathered. Example: two trips with two children each give six
        // uids, removed in one batch call.
        List<String> uids = new ArrayList<>();
        for (Trip trip : trips) {
            uids.add(trip.getUid());
            for (AssetFormObject child : getChildRecords(trip.getUid())) uids.add(child.getUid());
        }
        deleteRecordsByUids(uids);
    }

    public Map<String, Integer> getAppIdsByUid(List<String> uids) {
        return room() ? AssetFormObjectRepo.mapAppIdsByUid(uids, mDb) : afos().getAppIdsByUid(uids);
    }

    /** Collects the record's child records, recursively, into records. */
    public void collectChildRecords(long id, List<AssetFormObject> records) {
        // Appends to the caller's list rather than returning a new one.
        if (room()) AssetFormObjectRepo.loadObjectTree(id, records, mDb);
        else afos().collectChildren(id, records);
    }

    public List<AssetFormObject> getChildRecords(String parentUid) {
        return room() ? AssetFormObjectRepo.getObjectsByKey(parentUid, mDb) : afos().getChildrenOf(parentUid);
    }

    public List<AssetFormObject> getRecordsByParentUid(String parentUid) {
        return getChildRecords(parentUid);
    }

    public List<AssetFormObject> getRecordsByUids(List<String> uids) {
        if (room()) return AssetFormObjectRepo.getObjectsByUids(uids, mDb);
        List<AssetFormObject> result = new ArrayList<>();
        // One lookup per uid, so the result keeps the input order and holds whatever the store
        // returns for a uid it lacks.
        for (String uid : uids) result.add(afos().getByUid(uid));
        return result;
    }

    public List<AssetFormObject> getRootRecords(int appId, String status, int formId, String searchText) {
        return room() ? AssetFormObjectRepo.queryObjectsByFilter(appId, status, formId, searchText, mDb)
                : afos().getRootObjects(appId, status, formId, searchText);
    }

    public List<AssetFormObject> getAssetFormObjects(int appId, String status, int formId, String searchText) {
        return getRootRecords(appId, status, formId, searchText);
    }

    public List<AssetFormObject> searchRootRecords(int appId, String status, int formId, String searchText,
                                                   String join, String filterSql, List<String> values) {
        return room() ? AssetFormObjectRepo.queryObjectsByFilterList(appId, status, formId, searchText, join, filterSql, values, mDb)
                : afos().searchRootObjects(appId, status, formId, searchText, join, filterSql, values);
    }

    public boolean hasMatchingRootRecord(int appId, int formId, String uid, String join, String filterSql, List<String> values) {
        return room() ? AssetFormObjectRepo.hasMatchingObject(appId, formId, uid, join, filterSql, values, mDb)
                : afos().existsRoot(appId, formId, uid, join, filterSql, values);
    }

    public List<AssetFormObject> getRecordsByFormAndStatus(int formId, String status, List<String> uids) {
        return room() ? AssetFormObjectRepo.getObjectsByFormAndStatus(formId, status, uids, mDb)
                : afos().getByFormIdStatusUids(formId, status, uids);
    }

    public List<AssetFormObject> getRecordsByStatus(int formId, String status, List<String> uids) {
        return getRecordsByFormAndStatus(formId, status, uids);
    }

    public List<AssetFormObject> getFormRecordsByUids(int formId, List<String> uids) {
        return room() ? AssetFormObjectRepo.getObjectsByFormIdAndUids(formId, uids, mDb) : afos().getByFormIdAndUids(formId, uids);
    }

    public List<AssetFormObject> getRecordsByIds(int formId, List<String> uids) {
        return getFormRecordsByUids(formId, uids);
    }

    public List<AssetFormObject> getFormRecords(long formId) {
        return room() ? AssetFormObjectRepo.getObjectsByFormId(formId, mDb) : afos().getByFormId(formId);
    }

    /** The records of every form of the app. */
    public ArrayList<AssetFormObject> getAppRecords(int appId) {
        if (!room()) return afos().getAllByAppId(appId);
        // Concatenates the records form by form, in the order getFormsByAppId returns the forms.
        ArrayList<AssetFormObject> result = new ArrayList<>();
        for (FormItem form : getFormsByAppId(appId)) result.addAll(getFormRecords(form.getFormId()));
        return result;
    }

    public ArrayList<AssetFormObject> getRecordsOfApp(int appId) {
        return getAppRecords(appId);
    }

    /** Deletes the records of one form. */
    public void deleteRecordsOfForm(long formId) {
        if (!room()) {
            afos().deleteByFormId(formId);
            return;
        }
        // Each record is deleted by uid, one call per record.
        for (AssetFormObject afo : getFormRecords(formId)) AssetFormObjectRepo.deleteByUid(afo.getUid(), mDb);
    }

    public void deleteRecordsByFormId(long formId) {
        deleteRecordsOfForm(formId);
    }

    public void deleteRecordsForForm(int formId) {
        deleteRecordsOfForm(formId);
    }

    public void deleteFormRecords(List<Integer> formIds) {
        // Each Integer is unboxed and widened to the long overload.
        for (Integer formId : formIds) deleteRecordsOfForm(formId);
    }

    public void deleteAppRecords(int appId) {
        // Goes record by record through deleteRecordByUid, so the backend is chosen per deletion.
        for (AssetFormObject afo : getAppRecords(appId)) deleteRecordByUid(afo.getUid());
    }

    public int countRootRecords(int appId, String status, int formId) {
        return room() ? AssetFormObjectRepo.countObjects(appId, status, formId, mDb) : afos().countRootObjects(appId, status, formId);
    }

    public int getAssetCount(String status) {
        // The Room path loads the full list just to count it.
        return room() ? AssetFormObjectRepo.getObjectsByStatus(status, mDb).size() : afos().countByStatus(status);
    }

    /** Sets the title of the stored record. */
    public void setRecordTitle(String uid, String title) {
        if (room()) {
            AssetFormObjectRepo.updateAssetValue(uid, title, mDb);
            return;
        }
        // Read, change, write back; a uid with no record is skipped without error.
        AssetFormObject afo = afos().getByUid(uid);
        if (afo != null) {
            afo.setTitle(title);
            afos().update(afo);
        }
    }

    /** Sets the status of the stored record. */
    public void setRecordStatus(String uid, String status) {
        if (room()) {
            AssetFormObjectRepo.updateAssetValue(uid, status, mDb);
            return;
        }
        // Same read, change and write as setRecordTitle; a missing uid is skipped without error.
        AssetFormObject afo = afos().getByUid(uid);
        if (afo != null) {
            afo.setStatus(status);
            afos().update(afo);
        }
    }

    public JSONArray getDoneRecordsJson() {
        return room() ? AssetFormObjectRepo.getDoneJson(mDb) : afos().getDoneJson();
    }

    public JSONArray getDraftRecordsJson() {
        // Always Room, as is getDeletedRecordIdsJson below.
        return AssetFormObjectRepo.getDraftJson(mDb);
    }

    public JSONArray getDeletedRecordIdsJson() {
        return AssetFormObjectRepo.getAfoIdJson(mDb);
    }

    public JSONArray getAppJsonById(int appId) {
        return getAppJson(appId);
    }

    /** Update times of the app's saved records. */
    public JSONArray getRecordUpdateTimesJson(int appId, String filter) {
        return room() ? AssetFormObjectRepo.getUpdateTimesJson(appId, mDb) : afos().getSavedTimestamps(appId);
    }

    /** Adds the child records of the items in source into target. */
    public void mergeJsonArrays(JSONArray target, JSONArray source) {
        // The two stores take their arrays in opposite order: Room gets (target, source), and
        // SQLite gets (source, target).
        if (room()) AssetFormObjectRepo.collectChildRecords(target, source, mDb);
        else afos().flattenChildJson(source, target);
    }

    /** Switches the foreign key checks off for a batch of writes; the key ends the batch. */
    public String disableForeignKeys() {
        if (room()) return String.valueOf(AssetFormObjectRepo.disableForeignKeys(mDb));
        dbHelper.getWritableDatabase().execSQL("PRAGMA foreign_keys = OFF");
        return UUID.randomUUID().toString();
    }

    public void enableForeignKeys(String key) {
        // The key is not read on either path; the checks are simply switched back on.
        if (room()) AssetFormObjectRepo.enableForeignKeys(mDb);
        else dbHelper.getWritableDatabase().execSQL("PRAGMA foreign_keys = ON");
    }

    // ---------------------------------------------------------------- drafts / outbox

    /** Records the deleted trips so the next sync removes them on the server too. */
    public void saveDraftForms(List<Trip> trips, String appId) {
        List<NamedValue> records = new ArrayList<>();
        // Each trip becomes one deleted-record row: its uid as the name, the app id as the value
        // and the constant code "A". The rows always go to Room.
        for (Trip trip : trips) {
            NamedValue record = new NamedValue();
            record.setName(trip.getUid());
            record.setValue(appId);
            record.setCode("A");
            records.add(record);
        }
        DeletedRecordDao.insertRecords(records, mDb);
    }

    public void saveDraftFormsWithTag(List<Stop> stops, String appId) {
        List<NamedValue> records = new ArrayList<>();
        // Same row shape as saveDraftForms, built from stops instead of trips.
        for (Stop stop : stops) {
            NamedValue record = new NamedValue();
            record.setName(stop.getUid());
            record.setValue(appId);
            record.setCode("A");
            records.add(record);
        }
        DeletedRecordDao.insertRecords(records, mDb);
    }

    // ---------------------------------------------------------------- tasks / workflows

    public TaskRecord getTaskById(long id) {
        return room() ? TaskHelper.getTaskById(id, mDb) : tasks().getTaskById(id);
    }

    public TaskRecord getTask(long id) {
        return getTaskById(id);
    }

    public TaskRecord getTaskByUniqueId(String guid) {
        return room() ? TaskHelper.getTaskByGui(guid, mDb) : tasks().getTaskByGuid(guid);
    }

    public TaskRecord getTaskRecordByTaskId(String guid) {
        return getTaskByUniqueId(guid);
    }

    public TaskRecord getTaskRecordByName(String guid) {
        return getTaskByUniqueId(guid);
    }

    public long getTaskLocalId(String guid) {
        return room() ? TaskHelper.getTaskIdByKey(guid, mDb) : tasks().getTaskIdByGuid(guid);
    }

    public long insertTaskRecord(TaskRecord task) {
        return room() ? TaskHelper.insertTask(task, mDb) : tasks().insertTask(task);
    }

    public void updateTaskRecord(TaskRecord task) {
        if (room()) TaskHelper.storeTask(task, mDb);
        else tasks().updateTask(task);
    }

    public void deleteTaskRecord(TaskRecord task) {
        if (room()) TaskHelper.deleteTask(task, mDb);
        else tasks().deleteTask(task);
    }

    public void saveTaskWithStatus(TaskRecord task, String status) {
        if (room()) TaskHelper.updateTaskName(task, status, mDb);
        else tasks().updateTaskStatus(task, status);
    }

    public void updateTaskStatus(TaskRecord task, String status) {
        saveTaskWithStatus(task, status);
    }

    public List<TaskRecord> getTaskRecords(long formId, String status, String search) {
        return room() ? TaskHelper.queryTasksByForm(formId, status, search, mDb) : tasks().getTasksForForm(formId, status, search);
    }

    public List<TaskRecord> getTaskRecordsByStatus(int formId, String status, String search) {
        return getTaskRecords(formId, status, search);
    }

    public int getTaskCount(String status) {
        // The Room path queries with form id 0 and an empty search, then counts the list.
        return room() ? TaskHelper.queryTasksByForm(0, status, "", mDb).size() : tasks().countTasksByStatus(status);
    }

    public int countTasksInForm(int appFormId, String status, int formId) {
        return room() ? TaskHelper.countTasksInForm(appFormId, status, formId, mDb) : tasks().countTasksByStatusAndForm(appFormId, status, formId);
    }

    public int countAppTasks(int appId) {
        return room() ? TaskHelper.countTasksByType(appId, mDb) : tasks().countTasksByApp(appId);
    }

    /** The guid of the task the record is linked to, as found by the task form and record. */
    public String getTaskGuidForRecord(long formId, String afoId) {
        return room() ? TaskHelper.getTaskGuiByWorkflow(formId, afoId, mDb) : tasks().findAdhocTaskGuid(formId, afoId);
    }

    public JSONArray getFilledTasksJson() {
        // The SQLite path hands the record store over so completed tasks can be read with their
        // records. Room uses the same call as getDraftAndTodoJson.
        return room() ? TaskHelper.getAllWorkflowJson(mDb) : tasks().getCompletedTasksJson(afos());
    }

    public JSONArray getRejectedTasksJson() {
        return room() ? TaskHelper.buildTaskListJson(mDb) : tasks().getRejectedTasksJson();
    }

    public JSONArray getDraftAndTodoJson() {
        // Always Room.
        return TaskHelper.getAllWorkflowJson(mDb);
    }

    public WorkflowInstance getWorkflowByTaskGuid(String taskGuid) {
        return room() ? TaskQueries.getWorkflowTask(taskGuid, mDb) : workflows().getWorkflowByTaskGuid(taskGuid);
    }

    public WorkflowInstance getWorkflowInstance(String taskGuid) {
        return getWorkflowByTaskGuid(taskGuid);
    }

    public long getWorkflowInstanceId(String uid) {
        return room() ? TaskQueries.getTaskId(uid, mDb) : workflows().getWorkflowInstanceId(uid);
    }

    /** Inserts (recordId 0) or updates the workflow instance and its current task; returns the instance id. */
    public long saveWorkflowInstance(long recordId, String uniqueId, long taskId, String instanceId, String status) {
        long id;
        // Room always calls saveTask and keeps recordId when it is above 0. SQLite updates for a
        // positive recordId and inserts otherwise. Example: recordId 0 with an insert returning 15
        // writes the task link for 15, while recordId 9 writes it for 9.
        if (room()) {
            id = TaskQueries.saveTask(recordId, uniqueId, instanceId, mDb);
            if (recordId > 0) id = recordId;
        } else if (recordId > 0) {
            workflows().updateWorkflowInstance(recordId, uniqueId, instanceId);
            id = recordId;
        } else {
            id = workflows().insertWorkflowInstance(recordId, uniqueId, instanceId);
        }
        // Runs after either branch, so the current-task link always points at the final instance
        // id.
        saveCurrentTaskLink(id, uniqueId, taskId, status);
        return id;
    }

    /** Writes the current-task link of the workflow instance. */
    public void saveCurrentTaskLink(long recordId, String uniqueId, long taskId, String status) {
        if (room()) {
            FieldValueHelper.saveFieldValue(recordId, uniqueId, taskId, status, mDb);
        } else if (workflowTasks().hasTaskMappingForTask(taskId)) {
            workflowTasks().updateTaskMapping(taskId, recordId, uniqueId, status);
        } else {
            workflowTasks().insertTaskMapping(taskId, recordId, uniqueId, status);
        }
    }

    public void deleteWorkflowInstance(long recordId) {
        if (room()) TaskQueries.deleteTask(recordId, mDb);
        else workflows().deleteWorkflowInstance(recordId);
    }

    /** Removes the current-task link of the task. */
    public void deleteCurrentTaskLink(long taskId) {
        if (room()) FieldValueHelper.deleteFieldValue(taskId, mDb);
        else workflowTasks().deleteByTaskId(taskId);
    }

    public void updateCurrentTaskStatus(long taskId, String status) {
        if (room()) FieldValueHelper.updateStatusByTaskId(taskId, status, mDb);
        else workflowTasks().updateStatus(taskId, status);
    }

    public ArrayList<PlaceRecord> searchAssetTasksByApp(int appId, String keyword, String status) {
        return room() ? TaskQueries.searchAssetTasksByAssetForm(appId, keyword, status, mDb) : workflows().getWorkflowObjectsByTitle(appId, keyword, status);
    }

    public ArrayList<PlaceRecord> searchTasksByForm(int formId, String keyword, String status) {
        return room() ? TaskQueries.searchTasksByTaskForm(formId, keyword, status, mDb) : workflows().getWorkflowObjectsByForm(formId, keyword);
    }

    public ArrayList<PlaceRecord> searchAssetTasksByFormIds(String formIds, String keyword, String status) {
        // Always Room, like searchTasksByFormIds below.
        return TaskQueries.searchAssetTasksByFormIds(formIds, keyword, status, mDb);
    }

    public ArrayList<PlaceRecord> searchTasksByFormIds(String formIds, String keyword, String status) {
        return TaskQueries.searchTasksByFormIds(formIds, keyword, status, mDb);
    }

    // ---------------------------------------------------------------- task counts (GlobalTaskCountsTable)

    public void saveGlobalTaskCount(GlobalTaskCount count) {
        // Every task-count method goes to Room, the only schema with that table.
        QuantityDao.saveQuantity(count, mDb);
    }

    public void clearGlobalTaskCounts() {
        QuantityDao.clearQuantities(mDb);
    }

    public void saveGlobalTaskCounts(List<SyncResponse.AppLink> links) {
        // The only count call here that passes no database handle.
        QuantityDao.saveQuantityList(links);
    }

    public int getTotalTaskCount() {
        return QuantityDao.getTotalQuantity(mDb);
    }

    public int getAppTaskCount(int appId) {
        return QuantityDao.getQuantityCount(appId, mDb);
    }

    public int getFormTaskCount(int formId) {
        return QuantityDao.getQuantity(formId, mDb);
    }

    public int getAssetTaskCount(int assetFormId) {
        return QuantityDao.getQuantityCountByItem(assetFormId, mDb);
    }

    /** Adds count to the form's pending task count. */
    public void addPendingTaskCount(int formId, int count) {
        FormItem form = getStoredForm(formId);
        // The form is read only for its app id; an unstored form gives app id 0.
        QuantityDao.setQuantity(formId, form == null ? 0 : form.getAssetFormId(), count, mDb);
    }

    /** Takes count off the form's pending task count. */
    public void subtractPendingTaskCount(int formId, int count) {
        QuantityDao.adjustQuantity(formId, count, mDb);
    }

    // ---------------------------------------------------------------- notifications

    public long saveNotification(NotificationItem item) {
        return room() ? ActionDao.saveAction(item, mDb) : notifications().insertNotification(item);
    }

    public ArrayList<NotificationItem> getNotifications() {
        return room() ? ActionDao.getAllActions(mDb) : notifications().getAllNotifications();
    }

    public ArrayList<NotificationItem> getNotificationsByType(int type) {
        return room() ? ActionDao.getActions(type, mDb) : notifications().getNotificationsByAppId(type);
    }

    public int getNotificationCountByType(int type) {
        return room() ? ActionDao.getActionCount(type, mDb) : notifications().countByAppId(type);
    }

    public int getNotificationCount() {
        return room() ? ActionDao.getActionTotal(mDb) : notifications().countAll();
    }

    public void updateAppNotification(int appId, double identifier) {
        // Always Room: removes the action matching the app and identifier.
        ActionDao.deleteActionByAppAndIdentifier(appId, identifier, mDb);
    }

    public void deleteAppNotificationsOfType(int appId, NotificationItem.NotificationType type) {
        if (room()) ActionDao.deleteActionsByTypeAndApp(type, appId, mDb);
        else notifications().deleteByAppIdAndType(appId, type);
    }

    public void deleteNotificationsByType(NotificationItem.NotificationType type) {
        if (room()) ActionDao.removeAction(type, mDb);
        else notifications().deleteByType(type);
    }

    public void deleteAppNotifications(int appId) {
        if (room()) ActionDao.deleteAction(appId, mDb);
        else notifications().deleteByAppId(appId);
    }

    // ---------------------------------------------------------------- shortcuts / repopulate values

    public void saveShortcut(FormShortcut shortcut) {
        if (room()) SectionDao.saveSection(shortcut, mDb);
        else shortcuts().insertShortcut(shortcut);
    }

    public void saveFormSummary(FormShortcut shortcut) {
        saveShortcut(shortcut);
    }

    public void saveShortcuts(List<FormShortcut> shortcuts) {
        if (room()) {
            SectionDao.saveSections(shortcuts, mDb);
        } else {
            // One insert per shortcut on SQLite; Room takes the whole list at once.
            for (FormShortcut shortcut : shortcuts) shortcuts().insertShortcut(shortcut);
        }
    }

    public void saveShortcutsAsync(final List<FormShortcut> shortcuts) {
        // Unlike updateFlagsAsync, the list is not copied, so the caller must leave it unchanged
        // until the worker finishes. The backend is chosen when the worker runs, and this returns
        // at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveShortcuts(shortcuts);
            }
        }).start();
    }

    public void clearShortcuts() {
        if (room()) SectionDao.clearSections(mDb);
        else shortcuts().clear();
    }

    /** Deletes the app's form shortcuts. */
    public void deleteAppShortcuts(int appId) {
        if (room()) SectionDao.deleteSection(appId, mDb);
        else shortcuts().deleteByAppId(appId);
    }

    public void deleteShortcutsOfApps(List<Integer> ids) {
        if (room()) SectionDao.deleteSections(ids, mDb);
        else shortcuts().deleteByAppIds(ids);
    }

    public void saveToolbarEntry(ToolbarEntry entry) {
        if (room()) ItemDao.saveItem(entry, mDb);
        else repopulate().saveValue(entry);
    }

    /** Deletes the app's saved repopulate values. */
    public void deleteAppRepopulateValues(int appId) {
        if (room()) ItemDao.deleteItems(appId, mDb);
        else repopulate().deleteByAppId(appId);
    }

    // ---------------------------------------------------------------- calendar

    public void savePreferenceEntry(PreferenceEntry entry) {
        // Preference entries live in the calendar store on SQLite.
        if (room()) ItemStore.saveItem(entry, mDb);
        else calendars().insertCalendar(entry);
    }

    public List<PreferenceEntry> getPreferenceEntries() {
        return room() ? ItemStore.getItems(mDb) : calendars().getAllCalendars();
    }

    public List<PreferenceEntry> getCalendarEntries() {
        return getPreferenceEntries();
    }

    public List<PreferenceEntry> getKeyValueItems() {
        return getPreferenceEntries();
    }

    public void clearCalendars() {
        if (room()) ItemStore.clearItems(mDb);
        else calendars().clear();
    }

    public void saveCalendarEvent(CalendarEvent event) {
        if (room()) DateRangeRecordDao.saveRecord(event, mDb);
        else events().insertEvent(event);
    }

    public List<CalendarEvent> getEventsBetween(String fromDate, String toDate, String calendarId) {
        return room() ? DateRangeRecordDao.getRecordsBetween(fromDate, toDate, calendarId, mDb) : events().getEventsBetween(fromDate, toDate, calendarId);
    }

    public List<CalendarEvent> getEventsByDate(String date, String calendarId) {
        return room() ? DateRangeRecordDao.getRecordsByDate(date, calendarId, mDb) : events().getEventsByDate(date, calendarId);
    }

    public void deleteEventsBetween(String fromDate, String toDate, String calendarId) {
        if (room()) DateRangeRecordDao.deleteRecordsBetween(fromDate, toDate, calendarId, mDb);
        else events().deleteEventsBetween(fromDate, toDate, calendarId);
    }

    public void clearEvents() {
        if (room()) DateRangeRecordDao.clearRecords(mDb);
        else events().clear();
    }

    // ---------------------------------------------------------------- logs (HostAppLogsTable)

    public void saveLog(TaskListSettings log) {
        if (room()) TaskFormDao.saveTaskForm(log, mDb);
        else hostLogs().insertLog(log);
    }

    public ArrayList<TaskListSettings> getLogsBySyncFlag(boolean flag) {
        return room() ? TaskFormDao.getTaskFormList(flag, mDb) : hostLogs().getUnsyncedLogs(flag);
    }

    public ArrayList<TaskListSettings> getAppLogs(int appId) {
        // The SQLite path collects logs form by form over the app's stored forms.
        if (room()) return TaskFormDao.getTaskFormsByApp(appId, mDb);
        ArrayList<TaskListSettings> logs = new ArrayList<>();
        for (FormItem form : getFormsByAppId(appId)) logs.addAll(hostLogs().getLogsByFormId(form.getFormId()));
        return logs;
    }

    public ArrayList<TaskListSettings> getFormLogs(int formId) {
        return room() ? TaskFormDao.getTaskForms(formId, mDb) : hostLogs().getLogsByFormId(formId);
    }

    public void deleteLogs(String logIds) {
        // Both paths mark the listed logs as synced rather than removing rows.
        if (room()) TaskFormDao.markTaskFormSynced(logIds, mDb);
        else hostLogs().markSynced(logIds);
    }

    public List<LogEntry> getRecordLogEntries(List<String> uids) {
        // Always Room; the results are copied into a new LogEntry list.
        return new ArrayList<LogEntry>(AssetFormObjectRepo.readFormSummaries(uids, mDb));
    }

    public List<LogEntry> getTaskLogEntries(List<String> taskIds) {
        return new ArrayList<LogEntry>(TaskFormDao.getTaskFormDetails(taskIds, mDb));
    }

    // ---------------------------------------------------------------- caches

    public List<AppCacheEntry> getAppCacheEntries() {
        return room() ? mDb.getFormDataCacheDao().getAll() : formObjectCache().getAll();
    }

    public List<FormCacheEntry> getFormCacheEntries() {
        // Always Room.
        return mDb.getFormCacheDao().getAll();
    }

    public void saveAppCacheEntriesAsync(final List<AppCacheEntry> entries) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Checked on the worker thread, so the flags in force when it runs decide the
                // backend, not those at the call.
                if (room()) {
                    for (AppCacheEntry entry : entries) mDb.getFormDataCacheDao().insert(entry);
                    return;
                }
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Creates the cache table when it is missing. CONFLICT_REPLACE keeps one row per
                // key, so saving key "k" twice leaves only the second value.
                db.execSQL("CREATE TABLE IF NOT EXISTS AX_formObjectCache (key TEXT PRIMARY KEY, value TEXT )");
                for (AppCacheEntry entry : entries) {
                    ContentValues values = new ContentValues();
                    values.put("key", entry.getKey());
                    values.put("value", entry.getValue());
                    db.insertWithOnConflict("AX_formObjectCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
        }).start();
    }

    // ---------------------------------------------------------------- sync state

    public void saveSyncFormList(List<IndexedLabel> forms) {
        // Always Room.
        IdListDao.saveGroupList(forms, mDb);
    }

    /** The app's forms still to download, in pages of the app's pagination count. */
    public List<List<Integer>> getChunkedDownloadIds() {
        List<List<Integer>> pages = new ArrayList<>();
        for (AppInfo app : getApps()) {
            List<Integer> pending = mDb.getSyncFormDao().getIdsByApp(app.getAppId());
            // A page count of 0 or less puts all of an app's ids in one page. Example: 7 ids with
            // a page count of 3 give pages of 3, 3 and 1. The step is 0 only when the list is
            // empty, and then the loop body never runs.
            int pageSize = app.getWidgetPageCount() > 0 ? app.getWidgetPageCount() : pending.size();
            for (int start = 0; start < pending.size(); start += pageSize) {
                // subList is a view of the list, so each page is copied.
                pages.add(new ArrayList<>(pending.subList(start, Math.min(pending.size(), start + pageSize))));
            }
        }
        return pages;
    }

    // ---------------------------------------------------------------- whole database

    /** Empties every table of the database in use. */
    public void clearDatabase() {
        if (room()) {
            mDb.clearAllTables();
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Deletes the rows of each listed table and keeps the schema; tables missing from TABLES
        // keep their rows.
        for (String table : DatabaseHelper.TABLES) db.delete(table, null, null);
    }

    /** Drops the old SQLite database file; the Room database is emptied instead. */
    public void deleteAllDatabaseTables() {
        if (room()) {
            mDb.clearAllTables();
            return;
        }
        // The helper is closed before the file is deleted. The singleton stays, so the next open
        // rebuilds the file from version 0 through onCreate.
        dbHelper.close();
        context.deleteDatabase(DatabaseHelper.DATABASE_NAME);
    }

    // ---------------------------------------------------------------- the SQLite helper

    /**
     * The old SQLite database behind the app.database stores. Version n of the schema is what the
     * first n migrations below build; opening the helper (initDatabase) runs the missing ones.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {

        static final String DATABASE_NAME = "andromeda.db";
        /**
         * Must equal the number of MIGRATIONS; a higher value makes migrate index past the array.
         */
        static final int DATABASE_VERSION = 34;
        /**
         * The tables clearDatabase empties; a new table must be added here to be cleared.
         */
        static final String[] TABLES = {"appsTable", "formsTable", "AssetFormObjectsTable", "TaskTable",
                "WorkFlowInstanceTable", "WorkflowCurrentTaskMapHandler", "NotificationTable", "CalendarTable",
                "Events", "formShortcuts", "RepopulateWidgetValueTable", "HostAppLogsTable", "FormSearchableHandler"};

        /**
         * Entry i upgrades the schema from version i to i + 1, so entries may only be appended,
         * never reordered.
         */
        private static final Migration[] MIGRATIONS = {
                new CreateInitialTablesMigration(),
                new RecreateTablesMigration(),
                new CreateCalendarEventsMigration(),
                new FormHideMigration(),
                new FormInlineModeMigration(),
                new FormsTableRebuildMigration(),
                new AssetFormObjectsMigration(),
                new TaskRejectionMigration(),
                new TaskTableRebuildMigration(),
                new TaskGuidMigration(),
                new WorkflowCurrentTaskMigration(),
                new HostAppLogsMigration(),
                new RepopulateWidgetValueMigration(),
                new CreateFormSearchableMigration(),
                new AddSearchableOfflineMigration(),
                new AddFormScriptMigration(),
                new AddFormHelpMigration(),
                new AddFormManifestMigration(),
                new AddAppManifestMigration(),
                new AddAppMinorVersionMigration(),
                new AddAppThemeMigration(),
                new AddObjectIdentifierStatusMigration(),
                new AddReportTemplateMigration(),
                new AddFormCacheStatusMigration(),
                new AddWidgetShortcutsMigration(),
                new AddEventDetailsMigration(),
                new EventFormMigration(),
                new EventTitleMigration(),
                new TaskRejectedSourceMigration(),
                new AddTaskAssignmentStatusMigration(),
                new FormCustomLabelMigration(),
                new AssetFormCopyFieldsMigration(),
                new AppsMetadataMigration(),
                new AppsPublishedTestCountMigration()
        };

        /**
         * One helper per process, built lazily by getInstance.
         */
        private static DatabaseHelper instance;
        private final Context context;

        private DatabaseHelper(Context context) {
            // The superclass constructor only records the name and version; the file opens on the
            // first getReadableDatabase or getWritableDatabase call.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }

        public static synchronized DatabaseHelper getInstance() {
            if (instance == null) {
                // synchronized makes sure only one helper is built even when several threads call
                // at once; it uses the application context taken from Cysavex.
                instance = new DatabaseHelper(Cysavex.getContext().getApplicationContext());
            }
            return instance;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A new file runs every migration, starting at version 0.
            migrate(db, 0, DATABASE_VERSION);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A downgrade is left to SQLiteOpenHelper's default onDowngrade, which throws.
            migrate(db, oldVersion, newVersion);
        }

        private void migrate(SQLiteDatabase db, int fromVersion, int toVersion) {
            // Example: a file at version 31 runs MIGRATIONS[31], [32] and [33] to reach 34.
            for (int version = fromVersion; version < toVersion; version++) {
                MIGRATIONS[version].apply(db);
            }
        }

        /** The schema version stored in the database file, without opening (and so migrating) it. */
        public int getDatabaseVersion() {
            // A missing file gives 0, the same as a new database. Opening read-only leaves the
            // stored version unchanged, so no migration runs.
            File file = context.getDatabasePath(DATABASE_NAME);
            if (!file.exists()) return 0;
            SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            int version = db.getVersion();
            db.close();
            return version;
        }

        /** Opens the database, creating it or running the migrations up to DATABASE_VERSION. */
        public void initDatabase() {
            // On an existing file at DATABASE_VERSION nothing is migrated; the call only opens the
            // connection.
            getWritableDatabase();
        }
    }
}
