/*
 * Turns the streamed body of an app-sync HTTP response into changes to the local app database and
 * a FormState summary. parse hands the body to processViaJackson, which reads it into a Root
 * object with Jackson and walks its new, updated and deleted apps, forms, form shortcuts and
 * organization details, largely through one AppSyncResponseHandler and short-lived
 * AndromedaDataManager connections. Counters and id lists in instance fields build up during that
 * walk; the post-processing methods then copy them into the FormState and queue notifications. The
 * JSONObject-based helpers read apps by short keys such as "a" for the id and "avs" for the
 * publish status.
 */
package com.cysavex.Utilities.apiparser.parser;

import android.util.Log;

import com.cysavex.GCM.NotificationHelper;
import com.cysavex.Models.AppInfo;
import com.cysavex.Models.UserSession;
import com.cysavex.Models.FormItem;
import com.cysavex.Models.FormShortcut;
import com.cysavex.Utilities.apiparser.parser.pojo.Root;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.cache.FormCacheLauncher;
import com.cysavex.Utilities.cache.FormCacher;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.activitylog.AppLogEntry;
import app.activitylog.LocalLogStore;
import app.core.response.ApiErrors;
import app.core.response.HttpClient;
import app.core.settings.UserPreferences;
import app.database.AndromedaDataManager;
import app.errors.AppErrors;
import app.form.model.FormState;
import app.logging.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSyncResponseParser {

    /**
     * The tag is taken from AppSyncResponseHandler, so log lines written here carry that class's
     * name.
     */
    private final String TAG = AppSyncResponseHandler.class.getSimpleName();

    /**
     * The single result object that parse returns; every post-processing step writes into it, and
     * the same instance comes back from every parse call on this parser.
     */
    private FormState appSyncResponse = new FormState();

    /**
     * Collects ids returned by handleNewApp and accepted by handleUpdatedApp; the list is also
     * passed into handleUpdatedApp, so each update can see ids already gathered in this run, and
     * it reaches the result through setIds.
     */
    private final ArrayList<Integer> updatedAppIds = new ArrayList<>();
    /**
     * A set, so marking the same app as failed twice keeps one entry;
     * postProcessingForAppsFailedWhileFormSaving hands it to the result.
     */
    private final Set<Integer> failedAppIds = new HashSet<>();
    private final ArrayList<AppInfo> publishedForTestNotifications = new ArrayList<>();
    private final ArrayList<AppInfo> updatedApps = new ArrayList<>();
    /**
     * Filled by handleUpdatedApp, together with updatedApps, and placed in the result through
     * setValues.
     */
    private final ArrayList<Integer> forceUpdatedAppsIds = new ArrayList<>();
    /**
     * AppInfo rows read for apps reported as deleted; a null from getApp is added as is.
     */
    private final ArrayList<AppInfo> deletedApps = new ArrayList<>();

    /**
     * These counters belong to each instance and are never reset in the code shown. A second
     * parse on the same instance therefore reports totals that include the earlier runs.
     */
    private int publishedForTestAppCount = 0;
    private int newAppCount = 0;
    private int updatedAppCount = 0;
    private int deletedAppCount = 0;

    /**
     * Always throws: HTTP 401 becomes an unauthorized error, 403 a forbidden error, and any other
     * code, 200 included, an error wrapping a JSONException about a null JSON object.
     */
    private void checkResponseCodeAndThrow(Response response) {
        if (response.code() == 401)
            throw ApiErrors.unauthorized();
        else if (response.code() == 403)
            throw ApiErrors.forbidden();
        else {
            throw ApiErrors.fromException(new JSONException("Null JSON object received"));
        }
    }

    /**
     * Copies in chunks of up to 1024 bytes until read returns -1, so a 2500-byte source is written
     * as 1024, 1024 and 452 bytes. Neither stream is closed; the caller owns both.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[1024];
        int read;
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }

    /**
     * Writes one app from its JSON object with a connection of its own. When the id under "a" is
     * already stored and "mu" is true, the stored AppInfo is merged with the JSON through
     * fromJsonInto and updated, and any exception there is printed and swallowed; in every other
     * case a row is inserted from the JSON fields, with getCreateRight and getAppVersionStatus
     * turning "iac" and "avs" into 1/0 and P/T.
     */
    private void createAppEntry(JSONObject appObject) {
        AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
        dataManager.open();
        if (dataManager.hasApp(appObject.optInt("a")) && appObject.optBoolean("mu")) {
            try {
                final AppInfo appInfo = dataManager.getApp(appObject.optInt("a"));
                dataManager.updateApp(AppInfo.fromJsonInto(appInfo, appObject));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            dataManager.insertApp(appObject.optInt("a"),
                    appObject.optString("n"),
                    appObject.optString("v"),
                    appObject.optString("desc"), appObject.optString("i"), 0,
                    appObject.optString("o"), appObject.optString("vu"),
                    getCreateRight(appObject), getAppVersionStatus(appObject), appObject.optString("ath"),
                    appObject.optInt("ptc", 0), appObject.optInt("acid", 0),
                    appObject.optString("mv", ""), appObject.optString("ham", ""),
                    appObject.optString("amv", ""),
                    appObject.optString("widget_shortcuts", ""),
                    appObject.optInt("total_form_count", 0),
                    appObject.optInt("pc", 0));
        }
        // Runs after both branches, so the app's stored notifications are cleared whether it was
        // updated or inserted.
        dataManager.deleteAppNotifications(getAppIdFromJson(appObject));

        dataManager.close();
    }

    /**
     * Writes the whole stream to sync_file.json in the sync directory, replacing earlier contents
     * because FileOutputStream truncates the file. Every I/O error is printed and swallowed, so
     * the method never throws one and logs its debug line either way; the input stream is left
     * open.
     */
    private void createResponseFile(InputStream inputStream) {
        final File syncDirectory = new File(Cysavex.getSyncDirectory() + File.separator + "sync_file.json");
        try {
            if (!syncDirectory.exists()) {
                syncDirectory.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(syncDirectory);
            try {
                copyStream(inputStream, fileOutputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Logger.debug(TAG, "=========== Response file created! ===========");
    }

    /**
     * Rebuilds an app from scratch: its forms, row and shortcuts are removed, and all events and
     * calendars are cleared, not only this app's, before createAppEntry inserts it again. The
     * connection is closed first because createAppEntry opens its own. The log entry then stores
     * "acid" as its version status and the P/T status as its form name.
     */
    private void deleteOldAppAndCreateNewEntry(JSONObject appObject) {
        AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
        dataManager.open();
        dataManager.deleteFormsByAppId(getAppIdFromJson(appObject));
        dataManager.deleteAppRow(getAppIdFromJson(appObject));
        dataManager.deleteAppShortcuts(appObject.optInt("a", 0));
        dataManager.clearEvents();
        dataManager.clearCalendars();
        dataManager.close();

        createAppEntry(appObject);

        AppLogEntry logEntry = new AppLogEntry();
        logEntry.setAppId(appObject.optInt("a"));
        logEntry.setAppVersionStatus(appObject.optInt("acid", 0));
        logEntry.setAppVersion(appObject.optString("v"));
        logEntry.setFormName(getAppVersionStatus(appObject));
        logEntry.setAppName(appObject.optString("n"));
        LocalLogStore.getInstance().saveAppUpdatedLog(Cysavex.getContext(), logEntry);
    }


    private int getAppIdFromJson(JSONObject appObject) {
        return appObject.optInt("a");
    }

    /**
     * Yields "P" when "avs" is missing or equals "P"; any other value, for example "X", is
     * reported as "T".
     */
    private String getAppVersionStatus(JSONObject appObject) {
        return (appObject.optString("avs", "P").equals("P")) ? "P" : "T";
    }

    /**
     * Maps "iac" to 1 when true and to 0 when false or missing.
     */
    private int getCreateRight(JSONObject appObject) {
        return appObject.optBoolean("iac") ? 1 : 0;
    }

    /**
     * Opens a fresh connection on each call and returns the ids of every stored app whose status
     * is "T".
     */
    private List<Integer> getPublishedForTestAppIds() {
        AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
        dataManager.open();
        List<Integer> testAppIds = dataManager.getAppIdsByStatus("T");
        dataManager.close();
        return testAppIds;
    }

    /**
     * True when getApp returns null for the id.
     */
    private boolean isAppNotAvailable(int appId) {
        AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
        dataManager.open();
        AppInfo appInfo = dataManager.getApp(appId);
        dataManager.close();
        return appInfo == null;
    }

    private boolean isPublishedForTest(JSONObject appObject) {
        return getAppVersionStatus(appObject).equals("T");
    }

    /**
     * Appends the updated apps onto newApps in place and returns newApps itself: [1, 2] and [3]
     * give [1, 2, 3]. A null newApps gives null, a null updatedApps leaves newApps unchanged, and
     * an element that cannot be read is printed and skipped.
     */
    private JSONArray mergeNewAndUpdatedAppsArray(JSONArray newApps, JSONArray updatedApps) {
        if (newApps != null) {
            if (updatedApps != null) {
                for (int i = 0; i < updatedApps.length(); i++) {
                    try {
                        newApps.put(updatedApps.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return newApps;
    }

    /**
     * Passes the set of failed app ids to the result through onSelectionChanged.
     */
    private void postProcessingForAppsFailedWhileFormSaving() {
        appSyncResponse.onSelectionChanged(failedAppIds);
    }

    /**
     * Reports the positive deleted ids counted during parsing and queues one deletion notification
     * call for the AppInfo rows gathered in deletedApps.
     */
    private void postProcessingForDeletedApps() {
        appSyncResponse.setTotalCount(deletedAppCount);
        NotificationHelper.getInstance(Cysavex.getContext()).addAppDeletedNotifications(deletedApps);
    }

    /**
     * Reads the whole response into Root. A top-level status other than "failed" with an apps_resp
     * status of "success" saves new, updated and deleted apps, then forms and shortcuts, then
     * organization details; an apps_resp status of "failed" or a top-level "failed" goes to
     * throwSyncAppsError, and any other apps_resp status throws unexpectedStatus. Post-processing
     * and onFlagChanged(true) run only when nothing escaped those branches. An IOException,
     * including a Jackson parse or serialization error, sets the flag to false instead, and the
     * finally block always closes the stream and re-enables foreign keys.
     */
    private void processViaJackson(InputStream inputStream, Response response) {
        // This starts empty so the finally block can still pass a value to enableForeignKeys
        // when parsing fails before the cache key is read.
        String uuid = "";
        ObjectMapper objectMapper = new ObjectMapper();
        // Jackson closes the stream once readValue ends; the finally block closes it again to
        // cover paths where reading stops early.
        objectMapper.configure(JsonParser.Feature.AUTO_CLOSE_SOURCE, true);
        try {
            Root root = objectMapper.readValue(inputStream, Root.class);
            if (root != null) {
                Cysavex.log("-------------------- Root not null --------------------");
                if (!root.status.equals("failed")) {
                    // With no apps_resp, only the HTTP status code is checked; if that call
                    // returns, post-processing still runs with whatever the counters hold.
                    if (root.getApps_resp() == null) {
                        ApiErrors.checkStatusCode(response.code());
                    } else {
                        if (root.getApps_resp().status.equals("success")) {
                            Cysavex.log("-------------------- Status is success --------------------");
                            // One handler is shared across the new, updated, form and shortcut
                            // steps of this parse.
                            AppSyncResponseHandler appSyncResponseHandler = new AppSyncResponseHandler();
                            if (root.getApps_resp().apps != null) {
                                if (root.getApps_resp().apps.a != null) {
                                    for (AppInfo mApp : root.getApps_resp().apps.a) {
                                        if (mApp != null) {
                                            Logger.debug(TAG, "======= Saving app ===========" + mApp.getAppId());
                                            // handleNewApp returns a collection of ids, all of
                                            // which are kept, while newAppCount grows by one per
                                            // non-null app: a result of [5, 9] adds two ids but
                                            // counts one app.
                                            updatedAppIds.addAll(appSyncResponseHandler.handleNewApp(mApp));
                                            newAppCount += 1;
                                            Logger.debug(TAG, "======= Saving app FINISHED ===========" + mApp.getAppId());
                                        }
                                    }
                                }
                                if (root.getApps_resp().apps.u != null) {
                                    for (AppInfo app_u : root.getApps_resp().apps.u) {
                                        if (app_u != null) {
                                            Logger.debug(TAG, "======= App received in update =========== " + app_u.getAppId());
                                            // The handler gets the id list and both output lists
                                            // so it can fill updatedApps and forceUpdatedAppsIds;
                                            // a result of 12 appends 12 and counts one update,
                                            // while -1 adds and counts nothing.
                                            int appId = appSyncResponseHandler.handleUpdatedApp(app_u, updatedAppIds, updatedApps, forceUpdatedAppsIds);
                                            if (appId != -1) {
                                                updatedAppIds.add(appId);
                                                updatedAppCount += 1;
                                            }
                                        }
                                    }
                                }

                                if (root.getApps_resp().apps.d != null) {
                                    for (Integer d : root.getApps_resp().apps.d) {
                                        // Only positive ids count, so [4, 0, 7] records two
                                        // deletions.
                                        if (d > 0) {
                                            Logger.debug(TAG, "======= Deleted app ===========" + d);
                                            Cysavex.log("-- Parsing for Deleted apps started -- \n");
                                            storeNotificationsForSingleDeletedApp(d);
                                            deletedAppCount += 1;
                                        }
                                    }
                                }
                                AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
                                dataManager.open();
                                // Forms and shortcuts are written while foreign keys are off. The
                                // returned value must be passed back to enableForeignKeys, which
                                // happens below and again in the finally block.
                                uuid = dataManager.disableForeignKeys();
                                // A static switch: the Room path saves all forms in one saveForms
                                // call, the other path saves each form through the handler.
                                if (AndromedaDataManager.useRoomDb) {
                                    if (root.getApps_resp().apps.f != null) {
                                        for (int k = 0; k < root.getApps_resp().apps.f.size(); k++) {
                                            // The session is loaded again for every form, and each
                                            // form gets the same default sort order from it.
                                            root.getApps_resp().apps.f.get(k).setSortOrder(
                                                    UserSession.loadSession(Cysavex.getContext()).getDefaultFormInline());
                                        }
                                        dataManager.saveForms(root.getApps_resp().apps.f);
                                    }
                                } else if (root.getApps_resp().apps.f != null) {
                                    // On this branch, a null "f" list is skipped, as on the Room
                                    // branch.
                                    for (FormItem f : root.getApps_resp().apps.f) {
                                        appSyncResponseHandler.handleForm(f);
                                    }
                                }
                                if (root.getApps_resp().apps.form_shortcuts != null) {
                                    appSyncResponseHandler.handleFormShortcuts(root.getApps_resp().apps.form_shortcuts);
                                }
                                dataManager.enableForeignKeys(uuid);
                                dataManager.close();
                            }
                            UserOrgJSONParser userOrgJSONParser = new UserOrgJSONParser();
                            try {
                                // This is skipped when apps or the organization details are null.
                                if (root.apps_resp.apps != null && root.apps_resp.apps.user_organization_details != null) {
                                    // The organization details arrive as a string and are trimmed
                                    // before parsing; a malformed string is logged and skipped,
                                    // and the sync continues.
                                    JSONObject orgJSON = new JSONObject(root.apps_resp.apps.user_organization_details.trim());
                                    userOrgJSONParser.parseResponse(orgJSON);
                                }
                            } catch (JSONException e) {
                                Logger.debug(TAG, "========== Error while parsing Organization ========== " + e.getLocalizedMessage());
                                e.printStackTrace();
                            }
                        } else if (root.getApps_resp().status.equals("failed")) {
                            ObjectMapper objectMapper1 = new ObjectMapper();
                            try {
                                // apps_resp is turned back into JSON text with Jackson and then
                                // into a JSONObject; a Jackson failure here is an IOException and
                                // reaches the outer catch, not this one.
                                JSONObject responseJson = new JSONObject(objectMapper1.writeValueAsString(root.apps_resp));
                                // This call is expected to throw. Only a JSONException raised
                                // while building responseJson is caught here.
                                AppErrors.throwSyncAppsError(responseJson);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Throwing here skips post-processing; the finally block still runs.
                            throw ApiErrors.unexpectedStatus();
                        }
                    }
                } else {
                    ObjectMapper objectMapper1 = new ObjectMapper();
                    try {
                        // For a failed top-level status the whole root is serialized;
                        // checkResponse sees the text and the HTTP response before
                        // throwSyncAppsError is called.
                        JSONObject responseJson = new JSONObject(objectMapper1.writeValueAsString(root));
                        HttpClient.checkResponse(responseJson.toString(), response);
                        AppErrors.throwSyncAppsError(responseJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs after every branch that did not throw. New, test-published, updated,
                // deleted and failed apps are reported in that order, then the finished flag is
                // set.
                Cysavex.log("--------------------  Post processing started --------------------");
                postProcessingForNewApps();
                postProcessingForAppsPublishedForTest();
                postProcessingForUpdatedApps();
                postProcessingForDeletedApps();
                postProcessingForAppsFailedWhileFormSaving();
                Cysavex.log("--------------------  Post processing FINISHED --------------------");
                Cysavex.log("-------------------- App Sync Finished --------------------");
                appSyncResponse.onFlagChanged(true);
            } else {
                // readValue gives null when the body is the JSON literal null; that case is
                // reported as an error.
                throw ApiErrors.fromException(new JSONException("Null JSON object received"));
            }

        } catch (IOException e) {
            // Reached for read and mapping errors from Jackson. The flag is set to false before
            // checkStatusCode, so the result shows failure even when that call throws.
            Cysavex.log("-------------------- Root parsing error: --------------------" + e.getLocalizedMessage());
            appSyncResponse.onFlagChanged(false);
            ApiErrors.checkStatusCode(response.code());
            e.printStackTrace();
        } finally {
            // Always close the stream and release the helper transaction
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A new connection re-enables foreign keys on every exit path; after a successful run
            // this repeats the call made inside the success branch.
            AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
            dataManager.open();
            dataManager.enableForeignKeys(uuid);
            dataManager.close();
        }
    }


    /**
     * Null or empty input gives an empty list. An app whose id is currently stored with status "T"
     * is rebuilt through deleteOldAppAndCreateNewEntry and its id returned; any other app only
     * becomes an update notification. With apps 3 and 8, where only 3 is stored as "T", the result
     * is [3] and app 8 is notified. Each check queries the database again.
     */
    private ArrayList<Integer> storeAppAndNotificationsForUpdatedApps(JSONArray appListInBulk) {
        ArrayList<Integer> ids = new ArrayList<>();
        if (appListInBulk == null) {
            return ids;
        }

        if (appListInBulk.length() > 0) {
            ArrayList<AppInfo> appInfos = new ArrayList<>(appListInBulk.length());
            for (int i = 0; i < appListInBulk.length(); i++) {
                JSONObject appObject = appListInBulk.optJSONObject(i);
                int appId = getAppIdFromJson(appObject);

                if (wasPublishedForTest(appId)) {
                    deleteOldAppAndCreateNewEntry(appObject);
                    ids.add(appId);
                } else {
                    appInfos.add(AppInfo.fromJson(appObject));
                }
            }

            if (appInfos.size() != 0) {
                NotificationHelper.getInstance(Cysavex.getContext()).addAppUpdatedNotifications(appInfos);
            }
        }

        return ids;
    }

    /**
     * Null or empty input leaves stored shortcuts untouched; otherwise all shortcuts are cleared
     * first and each entry is saved through FormShortcut.save.
     */
    private void storeFormShortcutsInLocalDB(JSONArray formShortcuts) {
        if (formShortcuts == null) return;
        if (formShortcuts.length() > 0) {
            AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
            dataManager.open();
            dataManager.clearShortcuts();
            dataManager.close();
            if (formShortcuts.length() > 0) {
                for (int i = 0; i < formShortcuts.length(); i++) {
                    final JSONObject formShortcut = formShortcuts.optJSONObject(i);
                    final FormShortcut shortcut = new FormShortcut(formShortcut);
                    shortcut.save(Cysavex.getContext());
                }
            }
        }
    }

    /**
     * Builds a FormItem per element. Without Room each form is saved before its sort order is set;
     * with Room all are saved in one saveForms call after it is set. Caching then starts through
     * FormCacheLauncher when enabled, or else every stored form, not only the new ones, is cached
     * one by one. An empty array skips all of this.
     */
    private void storeFormsInLocalDB(JSONArray forms) {
        if (forms.length() > 0) {

            List<FormItem> formItems = new ArrayList<>(forms.length());
            for (int i = 0; i < forms.length(); i++) {
                FormItem form = new FormItem(forms.optJSONObject(i));
                if (!AndromedaDataManager.useRoomDb) {
                    form.save(Cysavex.getContext());
                }
                form.setSortOrder(UserSession.loadSession(Cysavex.getContext()).getDefaultFormInline());
                formItems.add(form);

            }

            AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
            if (AndromedaDataManager.useRoomDb) {
                dataManager.saveForms(formItems);
            }
            if (new UserPreferences(Cysavex.getContext()).isFormCachingEnabled()) {
                new FormCacheLauncher().startCaching();
            } else {
                dataManager.open();
                List<FormItem> ids = dataManager.getAllForms();
                dataManager.close();

                for (int i = 0; i < ids.size(); i++) {
                    FormCacher.cacheFormSimple(ids.get(i));
                }
            }

        }

        // Printed only when Cysavex.logCat is set, including for an empty array.
        if (Cysavex.logCat) Log.d("Final", "Parser storeFormsInLocalDB DONE");
    }


    /**
     * Every app is inserted through createAppEntry and logged as added. An app already stored with
     * status "T" first loses its row and shortcuts, while its forms are kept, and its id is
     * returned; the connection closes before createAppEntry because that method opens its own.
     */
    private ArrayList<Integer> storeNewAppsInLocalDB(JSONArray appListInBulk) {
        AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
        ArrayList<Integer> ids = new ArrayList<>();
        if (appListInBulk.length() > 0) {
            for (int i = 0; i < appListInBulk.length(); i++) {
                JSONObject appObject = appListInBulk.optJSONObject(i);
                dataManager.open();
                int appId = getAppIdFromJson(appObject);
                if (wasPublishedForTest(appId)) {
                    dataManager.deleteAppRow(appId);
                    dataManager.deleteAppShortcuts(appId);
                    ids.add(appId);
                }
                dataManager.close();

                createAppEntry(appObject);

                AppLogEntry logEntry = new AppLogEntry();
                logEntry.setAppId(appObject.optInt("a"));
                logEntry.setAppVersionStatus(appObject.optInt("acid", 0));
                logEntry.setAppVersion(appObject.optString("v"));
                logEntry.setFormName(getAppVersionStatus(appObject));
                logEntry.setAppName(appObject.optString("n"));
                LocalLogStore.getInstance().saveAppAddedLog(Cysavex.getContext(), logEntry);
            }
        }
        return ids;
    }

    /**
     * Reads the stored AppInfo for each id with a connection per id and queues all of them in one
     * deletion notification call; optInt gives 0 for an element that is not a number.
     */
    private void storeNotificationsForDeletedApps(JSONArray idsOfAppToBeDeleted) {
        if (idsOfAppToBeDeleted.length() > 0) {
            ArrayList<AppInfo> appInfos = new ArrayList<>(idsOfAppToBeDeleted.length());
            for (int i = 0; i < idsOfAppToBeDeleted.length(); i++) {
                Integer id = idsOfAppToBeDeleted.optInt(i);
                AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
                dataManager.open();
                AppInfo appInfo = dataManager.getApp(id);
                dataManager.close();
                appInfos.add(appInfo);
            }
            NotificationHelper.getInstance(Cysavex.getContext()).addAppDeletedNotifications(appInfos);
        }
    }

    /**
     * Ignores ids of 0 or below. The AppInfo is only read and added to deletedApps; no row is
     * removed here.
     */
    private void storeNotificationsForSingleDeletedApp(Integer id) {
        if (id > 0) {
            Cysavex.log("-- Delete single App started -- \n");
            Cysavex.log("-- Deleted App Id: " + id + " -- \n");
            Logger.debug(TAG, "-- Deleted App Id: " + id + " -- \n");

            AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
            dataManager.open();
            AppInfo appInfo = dataManager.getApp(id);
            dataManager.close();
            deletedApps.add(appInfo);
        }
    }

    /**
     * Like the updated-app path, but an app is also rebuilt when it is not stored at all: app 20
     * with no row is rebuilt and 20 returned, while a stored app not marked "T" only joins the
     * test-published notifications.
     */
    private ArrayList<Integer> storePublishedForTestAppsAndNotificationsInLocalDB(JSONArray appListInBulk) {
        ArrayList<Integer> ids = new ArrayList<>();
        if (appListInBulk == null) {
            return ids;
        }

        if (appListInBulk.length() > 0) {
            ArrayList<AppInfo> appInfos = new ArrayList<>(appListInBulk.length());
            for (int i = 0; i < appListInBulk.length(); i++) {
                JSONObject appObject = appListInBulk.optJSONObject(i);
                int appId = getAppIdFromJson(appObject);

                if (isAppNotAvailable(appId) || wasPublishedForTest(appId)) {
                    deleteOldAppAndCreateNewEntry(appObject);
                    ids.add(appId);
                } else {
                    appInfos.add(AppInfo.fromJson(appObject));
                }
            }

            if (appInfos.size() != 0) {
                NotificationHelper.getInstance(Cysavex.getContext()).addTestPublishedNotifications(appInfos);
            }
        }

        return ids;
    }

    /**
     * Reads the full list of "T" ids on each call; the int is boxed, so contains compares by
     * value.
     */
    private boolean wasPublishedForTest(int appId) {
        return getPublishedForTestAppIds().contains(appId);
    }


    /**
     * Adding an id already in the set changes nothing.
     */
    public void addFailedApp(int appId) {
        failedAppIds.add(appId);
    }

    public void clearAllFailedAppForNow() {
        failedAppIds.clear();
    }

    public boolean isAppFailedEarlier(int appId) {
        return failedAppIds.contains(appId);
    }


    /**
     * Clears the sync logs, then streams the body straight from its source into processViaJackson
     * without buffering it. Exceptions from that call reach the caller; otherwise the shared
     * FormState is returned, so repeated calls return the same object.
     */
    public FormState parse(Response response) {
        Cysavex.clearSyncLogs();
        Cysavex.log("*************************** App Sync Logs Started ***************************");
        InputStream byteStream = response.body().source().inputStream();
        Cysavex.log("-------------------- Started Streaming --------------------");
        processViaJackson(byteStream, response);
        return appSyncResponse;
    }

    /**
     * Queues test-published notifications for the stored list and reports its counter through
     * onIndexChanged.
     */
    public void postProcessingForAppsPublishedForTest() {
        NotificationHelper.getInstance(Cysavex.getContext()).addTestPublishedNotifications(publishedForTestNotifications);
        appSyncResponse.onIndexChanged(publishedForTestAppCount);
    }

    /**
     * The new-app count is reported through setSelectedIndex.
     */
    public void postProcessingForNewApps() {
        appSyncResponse.setSelectedIndex(newAppCount);
    }

    /**
     * Puts the update count into setOffset, the collected ids into setIds and the forced ids into
     * setValues, then queues update notifications for updatedApps.
     */
    public void postProcessingForUpdatedApps() {
        appSyncResponse.setOffset(updatedAppCount);
        appSyncResponse.setIds(updatedAppIds);
        appSyncResponse.setValues(forceUpdatedAppsIds);
        NotificationHelper.getInstance(Cysavex.getContext()).addAppUpdatedNotifications(updatedApps);
    }

    /**
     * The int is boxed, so Set.remove drops that id by value; removing an absent id changes
     * nothing.
     */
    public void removeFailedApp(int appId) {
        failedAppIds.remove(appId);
    }
}
