package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.logging.Logger;
import app.util.AppHelpers;

import com.cysavex.Models.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles all operations on the Data Access Object of class {@link AppInfo}
 */
public class AppDao
{
    /**
     * Tag for the log calls below, taken from the simple class name.
     */
    private final String TAG = AppDao.class.getSimpleName();
    private AndromedaDataManager.DatabaseHelper helper;
    /**
     * Null until open() runs. Every query and write method reads this field, so open() must be
     * called first.
     */
    private SQLiteDatabase db;
    private final Context context;

    /**
     * Counts the form objects that belong to the given app's forms whose FORM_TYPE is 'A'. Returns
     * 0 when no such rows exist.
     */
    public long countFormObjects(long appId)
    {
        long count = 0;
        // The subquery joins the form object rows to their parent forms. The outer query counts
        // the rows it returns.
        String sqlSubQuery = "select afo.ASSET_FORM_OBJECT_ID,afo.ASSET_FORM_ID,form.APP_ID from AssetFormObjectsTable as afo,formsTable as form where afo.ASSET_FORM_ID=form.FORM_ID and  form.APP_ID="+appId+" and form.FORM_TYPE='A'";
        String sql = "select count(*) as count from(  " + sqlSubQuery + " )";
        // The app ID is joined into the SQL text, so the selection args array is empty.
        Cursor c = db.rawQuery(sql, new String[]{});
        c.moveToFirst();
        // A count(*) query gives exactly one row, so this loop reads a single value.
        while(!c.isAfterLast())
        {
            // The value is read as an int and widened to long, so a count above Integer.MAX_VALUE
            // would wrap.
            count = c.getInt(c.getColumnIndex("count"));
            c.moveToNext();
        }
        c.close();
        return count;
    }
    /**
     *
     * @param app_id App ID of the target app.
     * @param app_title Title of target app.
     * @param app_version Version of target app.
     * @param app_description Description of target app.
     * @param app_icon Icon of the target app.
     * @param badge_count Badge count of target app.
     * @param app_owner Owner of target app.
     * @param app_version_url Video URL of target app.
     * @param installable 1 if app is installable.
     * @param assetAppVersionStatus Version status of target app.
     * @param app_theme Theme of target app.
     * @param page_count Published-for-test count of target app.
     * @param account_id Account ID of target app.
     * @param xappsAuth Metadata value of target app.
     * @param manifest Manifest of the target app.
     * @param minorVersion Minor version of the target app.
     * @param widgetShortcuts Widget shortcuts of target app.
     * @return Row ID of the inserted app, or -1 on error.
     */
    public long insertApp(int app_id, String app_title, String app_version, String app_description, String app_icon, int badge_count, String app_owner, String app_version_url, int installable, String assetAppVersionStatus, String app_theme, int page_count, int account_id, String xappsAuth, String manifest, String minorVersion, String widgetShortcuts)
    {
        // Column names must match the ones read back in getAllApps, getApp and
        // getAllAppsDescending. Renaming one here without renaming it there leaves those fields
        // empty.
        ContentValues initialValues = new ContentValues();
        initialValues.put("KEY_ID", app_id);
        initialValues.put("APP_TITLE", app_title);
        initialValues.put("APP_VERSION", app_version);
        initialValues.put("KEY_DESCRIPTION", app_description);
        initialValues.put("KEY_ICON", app_icon);
        initialValues.put("KEY_BADGE_COUNT", badge_count);
        initialValues.put("KEY_OWNER", app_owner);
        initialValues.put("KEY_VIDEO_URL", app_version_url);
        initialValues.put("CREATE_RIGHT", installable);
        initialValues.put("appVersionStatus", assetAppVersionStatus);
        initialValues.put("theme", app_theme);
        initialValues.put("publishedForTestCount", page_count);
        initialValues.put("account_id",account_id);
        // The xappsAuth argument is stored under metadataValue. getAllApps reads that column back
        // into setMainVersions.
        initialValues.put("metadataValue", xappsAuth);
        initialValues.put("manifest", manifest);
        initialValues.put("MINOR_VERSION", minorVersion);
        initialValues.put("WIDGET_SHORTCUTS",widgetShortcuts);


        Logger.debug(TAG,"New App added : " + app_title);
        // SQLiteDatabase.insert returns -1 when the insert fails, for example on a constraint
        // conflict. It does not throw.
        return db.insert("appsTable", null, initialValues);
    }

    /**
     * Decrements Badge Count of target app by 1.
     *
     * @param id App ID of target app.
     * @return Number of rows affected.
     */
    public int decrementBadgeCount(long id)
    {

        // This is a read followed by a separate write with no transaction. Two callers running
        // together can both read the same count, and one change is then lost. If the app does not
        // exist, the count read is 0 and the value written is -1, but the update matches no rows.
        int newCount = getBadgeCount(id) - 1;
        ContentValues initialValues = new ContentValues();

        initialValues.put("KEY_BADGE_COUNT",newCount);

        Log.d(TAG,"App badge count decremented :" + id);

        // The ID is joined into the WHERE clause as a number. A return of 0 means no app has that
        // ID.
        return db.update("appsTable", initialValues,
                "KEY_ID" + "=" + id , null);
    }

    /**
     * Deletes target app from database.
     * @param id App ID of target app.
     * @return Number of rows affected.
     */
    public int deleteApp(int id)
    {
        // The return value is 0 when the ID matches no row, so callers can tell whether anything
        // was removed.
        int rowsDeleted = db.delete("appsTable","KEY_ID" + "=" + id,null);

        if(rowsDeleted > 0)
            Log.d(TAG,"App deleted from local db : " + id);

        return rowsDeleted;
    }
    /**
     * Queries database for list of apps.
     * @return An array of all apps available in database.
     */
    public ArrayList<AppInfo> getAllApps()
    {
        // This is the same column list as getApp and getAllAppsDescending. Keep the three in step.
        String[] columns = new String[]{"KEY_ID", "APP_TITLE", "APP_VERSION",
                        "KEY_DESCRIPTION", "KEY_ICON", "KEY_BADGE_COUNT",
                        "KEY_OWNER", "KEY_VIDEO_URL", "CREATE_RIGHT",
                        "theme", "appVersionStatus", "publishedForTestCount",
                        "account_id", "metadataValue", "manifest",
                        "MINOR_VERSION", "WIDGET_SHORTCUTS"};

        // Rows come back ordered by KEY_ID ascending.
        Cursor c = db.query("appsTable", columns, null, null, null, null, "KEY_ID");
        int iRow = c.getColumnIndex("KEY_ID");
        int appNameIndex = c.getColumnIndex("APP_TITLE");
        int versionNameIndex =c.getColumnIndex("APP_VERSION");
        int appIconIndex = c.getColumnIndex("KEY_ICON");
        int appDescIndex = c.getColumnIndex("KEY_DESCRIPTION");
        int appOwnerIndex = c.getColumnIndex("KEY_OWNER");
        int appBadgeCountIndex = c.getColumnIndex("KEY_BADGE_COUNT");
        int appVersionUrlIndex = c.getColumnIndex("KEY_VIDEO_URL");
        int appCanInstallIndex = c.getColumnIndex("CREATE_RIGHT");
        int appThemeIndex = c.getColumnIndex("theme");
        int appAvailableIndex = c.getColumnIndex("appVersionStatus");
        int pageCountIndex = c.getColumnIndex("publishedForTestCount");
        int accountIdIndex = c.getColumnIndex("account_id");
        int authIndex = c.getColumnIndex("metadataValue");
        int mainVersionIndex = c.getColumnIndex("manifest");
        int minorVersionIndex = c.getColumnIndex("MINOR_VERSION");
        int widgetShortcutsIndex = c.getColumnIndex("WIDGET_SHORTCUTS");


        ArrayList<AppInfo> appList = new ArrayList<>();
        for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
        {
            AppInfo app = new AppInfo();
            app.setAppId(c.getInt(iRow));
            app.setName(c.getString(appNameIndex));
            // APP_VERSION is read as a string, the same way getAllAppsDescending reads it.
            app.setVersion(c.getString(versionNameIndex));
            // The badge count is stored on the model through setIndex.
            app.setIndex(c.getInt(appBadgeCountIndex));
            app.setDescription(c.getString(appDescIndex));
            app.setIconUrl(c.getString(appIconIndex));
            app.setOwner(c.getString(appOwnerIndex));
            app.setVersionUrl(c.getString(appVersionUrlIndex));
            app.setInstallable(c.getInt(appCanInstallIndex) == 1);
            // The theme column is stored through setAuthentication. The Theme object is then built
            // from that same value, so the order of these two lines matters.
            app.setAuthentication(c.getString(appThemeIndex));
            app.setTheme(new AppInfo.Theme(app.getAuthentication()));
            app.setAvailability(c.getString(appAvailableIndex));
            app.setPageCount(c.getInt(pageCountIndex));
            app.setAccountId(c.getInt(accountIdIndex));
            // Some columns map across to differently named setters: metadataValue goes to
            // setMainVersions and manifest goes to setHostAppMetadata. updateApp writes them back
            // the same way.
            app.setMainVersions(c.getString(authIndex));
            app.setHostAppMetadata(c.getString(mainVersionIndex));
            app.setAppMinVersion(c.getString(minorVersionIndex));
            app.setWidgetShortcuts(c.getString(widgetShortcutsIndex));
            appList.add(app);
        }
        c.close();
        return appList;
    }
    /**
     * Queries database for given target app.
     * @param app_id App ID of target app.
     * @return AppInfo object of target app, or null if not found.
     */
    public AppInfo getApp(long app_id)
    {
        String[] columns = new String[]{"KEY_ID", "APP_TITLE", "APP_VERSION",
                "KEY_DESCRIPTION", "KEY_ICON", "KEY_BADGE_COUNT",
                "KEY_OWNER", "KEY_VIDEO_URL", "CREATE_RIGHT",
                "theme", "appVersionStatus", "publishedForTestCount",
                "account_id", "metadataValue", "manifest",
                "MINOR_VERSION", "WIDGET_SHORTCUTS"};

        // If the ID matches no row, the loop below never runs and the method returns null.
        Cursor c = db.query("appsTable", columns, "KEY_ID" + "=" + app_id, null, null, null, null);
        int iRow = c.getColumnIndex("KEY_ID");
        int appNameIndex = c.getColumnIndex("APP_TITLE");
        int versionNameIndex =c.getColumnIndex("APP_VERSION");
        int appIconIndex = c.getColumnIndex("KEY_ICON");
        int appDescIndex = c.getColumnIndex("KEY_DESCRIPTION");
        int appOwnerIndex = c.getColumnIndex("KEY_OWNER");
        int appBadgeCountIndex = c.getColumnIndex("KEY_BADGE_COUNT");
        int appVersionUrlIndex = c.getColumnIndex("KEY_VIDEO_URL");
        int appCanInstallIndex = c.getColumnIndex("CREATE_RIGHT");
        int appThemeIndex = c.getColumnIndex("theme");
        int appAvailableIndex = c.getColumnIndex("appVersionStatus");
        int pageCountIndex = c.getColumnIndex("publishedForTestCount");
        int accountIdIndex = c.getColumnIndex("account_id");
        int authIndex = c.getColumnIndex("metadataValue");
        int mainVersionIndex = c.getColumnIndex("manifest");
        int minorVersionIndex = c.getColumnIndex("MINOR_VERSION");
        int widgetShortcutsIndex = c.getColumnIndex("WIDGET_SHORTCUTS");

        AppInfo app = null;
        // KEY_ID is used to pick one row, but if several rows matched, the last one read would
        // win.
        for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
        {
            app = new AppInfo();
            app.setAppId(c.getInt(iRow));
            app.setName(c.getString(appNameIndex));
            app.setVersion(c.getString(versionNameIndex));
            app.setIndex(c.getInt(appBadgeCountIndex));
            app.setDescription(c.getString(appDescIndex));
            app.setIconUrl(c.getString(appIconIndex));
            app.setOwner(c.getString(appOwnerIndex));
            app.setVersionUrl(c.getString(appVersionUrlIndex));
            app.setInstallable(c.getInt(appCanInstallIndex) == 1);
            app.setAuthentication(c.getString(appThemeIndex));
            app.setTheme(new AppInfo.Theme(app.getAuthentication()));
            app.setAvailability(c.getString(appAvailableIndex));
            app.setPageCount(c.getInt(pageCountIndex));
            app.setAccountId(c.getInt(accountIdIndex));
            app.setMainVersions(c.getString(authIndex));
            app.setHostAppMetadata(c.getString(mainVersionIndex));
            app.setAppMinVersion(c.getString(minorVersionIndex));
            app.setWidgetShortcuts(c.getString(widgetShortcutsIndex));
        }
        c.close();
        return app;
    }
    /**
     * Queries database for App IDs of apps with specific availability status.
     * @param status Availability status to match.
     * @return List of App IDs of apps with given availability status.
     */
    public List<Integer> getKeyIdsByStatus(String status)
    {
        String[] columns = new String[]{"KEY_ID"};

        // The status is bound as an argument. If status is null, String.valueOf turns it into the
        // text "null" and matches on that.
        Cursor c = db.query("appsTable", columns, "appVersionStatus" + "=?", new String[]{String.valueOf(status)}, null, null, null);
        int iRow = c.getColumnIndex("KEY_ID");


        List<Integer> appIds = new ArrayList<>();
        for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
            appIds.add(c.getInt(iRow));

        c.close();
        return appIds;
    }

    /**
     * Queries database for list of apps, ordered by app ID descending.
     * @return An array of all apps.
     */
    public ArrayList<AppInfo> getAllAppsDescending()
    {
        String[] columns = new String[]{"KEY_ID", "APP_TITLE", "APP_VERSION",
                "KEY_DESCRIPTION", "KEY_ICON", "KEY_BADGE_COUNT",
                "KEY_OWNER", "KEY_VIDEO_URL", "CREATE_RIGHT",
                "theme", "appVersionStatus", "publishedForTestCount",
                "account_id", "metadataValue", "manifest",
                "MINOR_VERSION", "WIDGET_SHORTCUTS"};
        // Rows come back ordered by KEY_ID descending, the reverse of getAllApps.
        Cursor c = db.query("appsTable", columns, null, null, null, null, "KEY_ID" + " DESC");
        int iRow = c.getColumnIndex("KEY_ID");
        int appNameIndex = c.getColumnIndex("APP_TITLE");
        int versionNameIndex =c.getColumnIndex("APP_VERSION");
        int appIconIndex = c.getColumnIndex("KEY_ICON");
        int appDescIndex = c.getColumnIndex("KEY_DESCRIPTION");
        int appOwnerIndex = c.getColumnIndex("KEY_OWNER");
        int appBadgeCountIndex = c.getColumnIndex("KEY_BADGE_COUNT");
        int appVersionUrlIndex = c.getColumnIndex("KEY_VIDEO_URL");
        int appCanInstallIndex = c.getColumnIndex("CREATE_RIGHT");
        int appThemeIndex = c.getColumnIndex("theme");
        int appAvailableIndex = c.getColumnIndex("appVersionStatus");
        int pageCountIndex = c.getColumnIndex("publishedForTestCount");
        int accountIndex = c.getColumnIndex("account_id");
        int authIndex = c.getColumnIndex("metadataValue");
        int mainVersionIndex = c.getColumnIndex("manifest");
        int minorVersionIndex = c.getColumnIndex("MINOR_VERSION");
        int widgetShortcutsIndex = c.getColumnIndex("WIDGET_SHORTCUTS");


        ArrayList<AppInfo> appList = new ArrayList<>();
        for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
        {
            AppInfo app = new AppInfo();
            app.setAppId(c.getInt(iRow));
            app.setName(c.getString(appNameIndex));
            // APP_VERSION is read as a string here, so "2" stays "2", the same as in getAllApps.
            app.setVersion(c.getString(versionNameIndex));
            app.setDescription(c.getString(appDescIndex));
            app.setIconUrl(c.getString(appIconIndex));
            app.setIndex(c.getInt(appBadgeCountIndex));
            app.setOwner(c.getString(appOwnerIndex));
            app.setVersionUrl(c.getString(appVersionUrlIndex));
            app.setInstallable(c.getInt(appCanInstallIndex) == 1);
            app.setAuthentication(c.getString(appThemeIndex));
            app.setTheme(new AppInfo.Theme(app.getAuthentication()));
            app.setAvailability(c.getString(appAvailableIndex));
            app.setPageCount(c.getInt(pageCountIndex));
            app.setAccountId(c.getInt(accountIndex));
            app.setMainVersions(c.getString(authIndex));
            app.setHostAppMetadata(c.getString(mainVersionIndex));
            app.setAppMinVersion(c.getString(minorVersionIndex));
            app.setWidgetShortcuts(c.getString(widgetShortcutsIndex));
            appList.add(app);
        }
        c.close();
        return appList;
    }
    /**
     * Queries database for list of apps in JSON format.
     * @return JSON array of apps available in database.
     */
    public JSONArray getAppsJson()
    {
        // MINOR_VERSION appears twice in the projection. getColumnIndex returns one of the
        // matching positions, and both hold the same value.
        String[] columns = new String[]{"KEY_ID", "APP_VERSION", "MINOR_VERSION","publishedForTestCount", "appVersionStatus", "MINOR_VERSION", "WIDGET_SHORTCUTS"};
        Cursor c = db.query("appsTable", columns, null, null, null, null, null);
        int iRow = c.getColumnIndex("KEY_ID");
        int versionNameIndex =c.getColumnIndex("APP_VERSION");
        int pageCountIndex = c.getColumnIndex("publishedForTestCount");
        int appAvailableIndex = c.getColumnIndex("appVersionStatus");
        int minorVersionIndex = c.getColumnIndex("MINOR_VERSION");
        int widgetShortcutsIndex = c.getColumnIndex("WIDGET_SHORTCUTS");

        JSONArray appArray = new JSONArray();

        for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
        {
            try{
                JSONObject appObj = new JSONObject();
                // The short keys a, v, ptc, avs and amv are the field names in the JSON output.
                // WIDGET_SHORTCUTS keeps its column name as its key.
                appObj.put("a",c.getInt(iRow));
                appObj.put("v", c.getString(versionNameIndex));
                appObj.put("ptc", c.getInt(pageCountIndex));
                appObj.put("avs", c.getString(appAvailableIndex));
                appObj.put("amv", c.getString(minorVersionIndex));
                appObj.put("WIDGET_SHORTCUTS",c.getString(widgetShortcutsIndex));


                // The int and the string are joined with +, so the ID and version run together
                // with no separator, for example 12 and "3" log as "123: ...".
                Logger.debug(TAG,c.getInt(iRow) + c.getString(versionNameIndex)+": "+c.getString(minorVersionIndex));

                appArray.put(appObj);
            }catch(JSONException e)
            {e.printStackTrace();}
        }
        c.close();
        return appArray;
    }
    /**
     * Queries database for badge count of target app
     * @param id App ID of target app.
     * @return Badge count of target app.
     */
    public int getBadgeCount(long id)
    {
        // Stays 0 when the app is missing, which is the same result as a real badge count of 0.
        int count = 0;

        String[] columns = new String[]{"KEY_ID", "KEY_BADGE_COUNT"};

        Cursor c = db.query("appsTable", columns, "KEY_ID" + "=" + id, null, null, null, null);

        int appBadgeCountIndex = c.getColumnIndex("KEY_BADGE_COUNT");

        for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
            count = c.getInt(appBadgeCountIndex);

        c.close();
        return count;
    }
    /**
     * Increments Badge Count of target app by 1.
     * @param id App ID of target app.
     * @return Number of rows affected.
     */
    public int incrementBadgeCount(long id)
    {
        // The same non-atomic read-then-write as decrementBadgeCount. Concurrent increments can be
        // lost.
        int newCount = getBadgeCount(id) + 1;
        ContentValues initialValues = new ContentValues();
        initialValues.put("KEY_BADGE_COUNT",newCount);

        Log.d(TAG,"App badge count updated:" + id);
        return db.update("appsTable", initialValues, "KEY_ID" + "=" + id, null);

    }
    /**
     * Checks if target app exists in local database.
     * @param appId App ID of target app.
     * @return <b>true</b> if app exists in local database.
     *         <b>false</b> if app does not exist in local database.
     */
    public boolean hasApp(long appId)
    {
        boolean hasApp = false;
        String[] columns = new String[]{"KEY_ID"};
        // Only the row count is checked, so selecting just KEY_ID is enough.
        Cursor c = db.query("appsTable", columns, "KEY_ID" + "=" + appId, null, null, null, null);
        if (c.getCount() > 0)
            hasApp = true;
        c.close();
        return hasApp;
    }
    /**
     * Checks if target app with given version exists in local database.
     * @param appId App ID of target app.
     * @param versionCode Version of target app.
     * @return <b>true</b> if app with this version exists in local database.
     *         <b>false</b> otherwise.
     */
    public boolean hasAppVersion(long appId,String versionCode)
    {
        boolean hasApp = false;
        String[] columns = new String[]{"KEY_ID"};
        // The version is bound as a string argument and compared to APP_VERSION exactly. Whether
        // "2" matches a stored 2.0 depends on the column affinity.
        Cursor c = db.query("appsTable", columns, "KEY_ID" + "=" +appId+" AND "+"APP_VERSION"+"=?", new String[]{String.valueOf(versionCode)}, null, null, null);
        if (c.getCount() > 0)
            hasApp = true;
        c.close();
        return hasApp;
    }
    /**
     * Opens database.
     * @return Instance of AppDao.
     */
    public AppDao open()
    {
        // This must run before any query or write method.
        db = helper.getWritableDatabase();
        return this;
    }
    /**
     * Closes database.
     */
    public void close()
    {

    }

    /**
     * Constructor for AppDao.
     * @param context Application Context.
     * @param helper Instance of DatabaseHelper.
     */
    public AppDao(Context context, AndromedaDataManager.DatabaseHelper helper)
    {
        this.context = context;
        this.helper = helper;
    }
    /**
     * Updates target app in database.
     * @param app AppInfo instance of target app.
     * @return Number of rows affected.
     */
    public int updateApp(AppInfo app)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put("APP_TITLE", app.getName());
        initialValues.put("APP_VERSION", app.getVersion());
        initialValues.put("KEY_DESCRIPTION", app.getDescription());
        initialValues.put("KEY_ICON", app.getIconUrl());
        initialValues.put("KEY_BADGE_COUNT", app.getIndex());
        initialValues.put("KEY_OWNER", app.getOwner());
        initialValues.put("KEY_VIDEO_URL", app.getVersionUrl());
        // CREATE_RIGHT is stored as an int, and getAllApps treats only the value 1 as installable.
        initialValues.put("CREATE_RIGHT", app.getInstallableCode());
        initialValues.put("theme", app.getAuthentication());
        initialValues.put("appVersionStatus", app.getAvailability());
        initialValues.put("publishedForTestCount", app.getPageCount());
        initialValues.put("account_id",app.getAccountId());
        initialValues.put("metadataValue",app.getMainVersions());
        initialValues.put("manifest",app.getHostAppMetadata());
        initialValues.put("MINOR_VERSION",app.getAppMinVersion());
        initialValues.put("WIDGET_SHORTCUTS",app.getWidgetShortcuts());


        Log.d(TAG,"App updated:" + app.getName());
        AppHelpers.showToast(context,"App Updated Successfully");
        // The toast is shown before the update runs and whatever its result, including when no row
        // matches getAppId.
        return db.update("appsTable", initialValues, "KEY_ID" + "=" + app.getAppId(), null);
    }
}
