/*
 * Applies app, form and shortcut records from a sync to the local store through
 * AndromedaDataManager, and writes app added or updated entries to the activity log. For each app,
 * the public app handlers decide whether to rebuild its stored rows, based on whether the id is
 * stored with status "T" and whether any row exists for it. They report those decisions by
 * appending to lists the caller passes in and by returning an app id or -1. A rebuild deletes the
 * app's forms, app row and shortcuts, then createAppEntry writes the app fields and one pending
 * entry per form id. Most steps open a fresh manager, call initCacheHelper and close it, so the
 * handler keeps no database state between calls.
 */
package com.cysavex.Utilities.apiparser.parser;

import com.cysavex.Models.AppInfo;
import com.cysavex.Models.FormItem;
import com.cysavex.Models.FormShortcut;
import com.cysavex.Models.IndexedLabel;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.database.AndromedaDataManager;
import app.activitylog.AppLogEntry;
import app.activitylog.LocalLogStore;
import app.logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class AppSyncResponseHandler {

    /**
     * Only field, used as the Logger tag.
     */
    private final String TAG = AppSyncResponseHandler.class.getSimpleName();

    /**
     * Passes the form count as the size of the form id list, or 0 when that list is null. It then
     * saves one IndexedLabel per form id, with item id as the form id, position as the app id and
     * label "not_downloaded". For example, app 3 with form ids [5, 9] saves (5, 3) and (9, 3).
     * saveSyncFormList runs only when there is at least one form id.
     */
    private void createAppEntry(AppInfo appInfo) {

        AndromedaDataManager cis = new AndromedaDataManager(Cysavex.getContext());
        cis.initCacheHelper();
        cis.saveAppFields(appInfo.getAppId(), appInfo.getName(), appInfo.getVersion(),
                appInfo.getDescription(), appInfo.getIconUrl(), appInfo.getIndex(), appInfo.getOwner(),
                appInfo.getVersionUrl(), appInfo.getInstallableCode(), appInfo.getAvailability(),
                appInfo.getAuthentication(), appInfo.getPageCount(), appInfo.getAccountId(),
                appInfo.getMainVersions(), appInfo.getHostAppMetadata(), appInfo.getAppMinVersion(),
                appInfo.getWidgetShortcuts(), appInfo.getFormIds() == null ? 0 : appInfo.getFormIds().size(),
                appInfo.getWidgetPageCount());

        // This delete runs after saveAppFields, so anything it removes under this app id must be
        // rebuilt by the form list saved below.
        cis.deleteAppNotifications(appInfo.getAppId());

        List<IndexedLabel> ILblList = new ArrayList<>();

        if (appInfo.getFormIds() != null && appInfo.getFormIds().size() > 0) {
            List<Integer> formIds = appInfo.getFormIds();
            for (Integer formId : formIds) {
                IndexedLabel ILbl = new IndexedLabel();
                ILbl.setItemId(formId);
                ILbl.setPosition(appInfo.getAppId());
                ILbl.setLabel("not_downloaded");
                ILblList.add(ILbl);
            }

            cis.saveSyncFormList(ILblList);
        }
        cis.close();
    }

    /**
     * Deletes forms, app row and shortcuts for the id in that order. It closes this manager before
     * createAppEntry opens its own, then records an app-updated log entry carrying id, account,
     * version, availability and name.
     */
    private void deleteOldAppAndCreateNewEntry(AppInfo appInfo) {

        AndromedaDataManager andromedaDataManager = new AndromedaDataManager(Cysavex.getContext());
        andromedaDataManager.initCacheHelper();
        andromedaDataManager.deleteFormsByAppId(appInfo.getAppId());
        andromedaDataManager.deleteAppRow(appInfo.getAppId());
        andromedaDataManager.deleteAppShortcuts(appInfo.getAppId());

        andromedaDataManager.close();

        createAppEntry(appInfo);

        AppLogEntry appLogEntry = new AppLogEntry();
        appLogEntry.setAppId(appInfo.getAppId());
        appLogEntry.setAccountId(appInfo.getAccountId());
        appLogEntry.setAppVersion(appInfo.getVersion());
        appLogEntry.setAvailability(appInfo.getAvailability());
        appLogEntry.setAppName(appInfo.getName());
        LocalLogStore.getInstance().saveAppUpdatedLog(Cysavex.getContext(), appLogEntry);
    }


    /**
     * Queries the store again on every call, so each wasPublishedForTest check reads current
     * status "T" rows.
     */
    private List<Integer> getPublishedForTestAppIds() {
        AndromedaDataManager andromedaDataManager = new AndromedaDataManager(Cysavex.getContext());
        andromedaDataManager.initCacheHelper();

        List<Integer> publishedForTestAppIds = andromedaDataManager.findAppIdsByStatus("T");

        andromedaDataManager.close();
        return publishedForTestAppIds;
    }

    /**
     * True only when getAppById finds no stored row; the manager is closed on both return paths.
     */
    private boolean isAppNotAvailable(int appId) {
        AndromedaDataManager andromedaDataManager = new AndromedaDataManager(Cysavex.getContext());
        andromedaDataManager.initCacheHelper();

        if (andromedaDataManager.getAppById(appId) == null) {
            andromedaDataManager.close();
            // DB values are null...
            return true;
        }

        andromedaDataManager.close();
        return false;
    }

    /**
     * Three outcomes. If the id is stored as "T", the app is rebuilt, its id goes to the published
     * list and the id is returned. If no records exist or an update is forced, the app is rebuilt,
     * its id goes to the auto-sync list and -1 is returned. Otherwise nothing is written, the app
     * is queued for notifications and its id is returned.
     */
    private int storeAppAndNotificationsForSingleUpdatedApp(AppInfo appInfo,
                                                            ArrayList<Integer> temporaryStorageForPublishedForAppIDs, ArrayList<AppInfo> temporaryStorageForNotifications, ArrayList<Integer> temporaryStorageForAutoSyncApps) {
        if (appInfo == null) return -1;

        Cysavex.log("-- Parsing for Updated single app started -- \n");

        int appId = appInfo.getAppId();
        Cysavex.log("-- Updated App Id: " + appId + " -- \n");

        if (wasPublishedForTest(appId)) {
            // Delete old entries and create a new entry
            Cysavex.log("-- Deleting old and creating new one - App Id: " + appId + " -- \n");
            Logger.debug(TAG, "-- Deleting old and creating new one - App Id: " + appId + " -- \n");
            deleteOldAppAndCreateNewEntry(appInfo);
            temporaryStorageForPublishedForAppIDs.add(appId);
        } else {
            AndromedaDataManager andromedaDataManager = new AndromedaDataManager(Cysavex.getContext());
            // A forced update takes the rebuild path even when rows exist; for example, app 7 with
            // rows and isForceUpdate true ends in the auto-sync list with -1 returned.
            if (andromedaDataManager.countAppRecords(appId) == 0 || appInfo.isForceUpdate()) {
                // No corresponding data found in device memory...
                // Delete old entries and create a new entry
                Logger.debug(TAG, "-- #NoDatafoundForApp - Deleting old and creating new one - App Id: " + appId + " -- \n");
                deleteOldAppAndCreateNewEntry(appInfo);
                // Only the app's notifications go, which createAppEntry has already cleared; the
                // form list it saved is kept.
                andromedaDataManager.deleteAppNotifications(appInfo.getAppId());
                // Exceptional Case - Won't add updated app at temporaryStorageForNotifications

                temporaryStorageForAutoSyncApps.add(appInfo.getAppId());
                return -1;
            } else {
                temporaryStorageForNotifications.add(appInfo);
                andromedaDataManager.close();
            }
        }
        return appId;
    }

    /**
     * Rebuilds when the app has no stored row or is already stored as "T"; otherwise it only
     * queues the app for notifications without writing. It returns the app id in both cases and -1
     * only for null input.
     */
    private int storePublishedForTestAppsAndNotificationsForSingleAppInLocalDB(AppInfo appInfo,
                                                                               ArrayList<AppInfo> temporaryStorageForNotifications) {
        if (appInfo == null) return -1;

        int appId = appInfo.getAppId();
        Cysavex.log("-- Publish for test (single) App Id: " + appId + " -- \n");

        if (isAppNotAvailable(appId) || wasPublishedForTest(appId)) {
            // Delete old entries and create a new entry
            deleteOldAppAndCreateNewEntry(appInfo);
            Cysavex.log("-- Publish for test (single) Delete old and create one: " + appId + " -- \n");
        } else {
            Cysavex.log("-- Publish for test (single) INIT App: " + appId + " -- \n");
            temporaryStorageForNotifications.add(appInfo);
        }

        return appId;
    }

    private boolean wasPublishedForTest(int appId) {
        // The int is boxed, so contains compares by Integer value.
        return getPublishedForTestAppIds().contains(appId);
    }

    public void handleForm(FormItem currentFormItem) {
        Cysavex.log("-- FORM SAVE START -- \n");
        // Persistence is delegated entirely to FormItem.save with the application context.
        currentFormItem.save(Cysavex.getContext());
        Cysavex.log("-- FORM SAVE END -- \n");
    }

    public void handleFormShortcuts(List<FormShortcut> summaries) {
        AndromedaDataManager andromedaDataManager = new AndromedaDataManager(Cysavex.getContext());
        andromedaDataManager.initCacheHelper();

        // saveShortcuts always runs first; the Room or per-item save below then runs on top of it, so
        // the same shortcuts are written twice in both branches.
        andromedaDataManager.saveShortcuts(summaries);

        // The static useRoomDb flag chooses the second write: one async call with the whole list,
        // or one saveShortcut call per item.
        if (AndromedaDataManager.useRoomDb) {
            andromedaDataManager.saveShortcutsAsync(summaries);
        } else {
            // Null shortcuts are skipped in the per-item path only; they are still passed to
            // saveShortcuts above.
            for (FormShortcut formShortcut : summaries) {
                if (formShortcut != null) {
                    // Logged once per non-null shortcut, not once per call.
                    Cysavex.log("-- Parsing for Form shortcuts started -- \n");
                    andromedaDataManager.saveShortcut(formShortcut);
                }
            }
        }

        andromedaDataManager.close();
    }

    /**
     * Returns a list holding at most one id, and returns it empty for null input. The id is added
     * only when the app was already stored as "T".
     */
    public ArrayList<Integer> handleNewApp(AppInfo appInfo) {
        Cysavex.log("-- Saving Single app at a time -- \n");

        ArrayList<Integer> temporaryStorageForAutoSyncApps = new ArrayList<>();

        if (appInfo != null) {
            // Save single app at a time
            AndromedaDataManager andromedaDataManager = new AndromedaDataManager(Cysavex.getContext());
            andromedaDataManager.initCacheHelper();

            int appId = appInfo.getAppId();
            Cysavex.log("-- Store new Apps App Id: " + appId + " -- \n");

            if (wasPublishedForTest(appId)) {
                Cysavex.log("-- Store new Apps - Deleting existing app - App Id: " + appId + " -- \n");
                // Delete old entries...
                andromedaDataManager.deleteAppRow(appId);
                andromedaDataManager.deleteAppShortcuts(appId);

                temporaryStorageForAutoSyncApps.add(appId);
            }
            andromedaDataManager.close();
            // Runs whether or not old rows were deleted, after this manager is closed, and is
            // followed by an app-added log entry.
            createAppEntry(appInfo);

            AppLogEntry appLogEntry = new AppLogEntry();
            appLogEntry.setAppId(appInfo.getAppId());
            appLogEntry.setAccountId(appInfo.getAccountId());
            appLogEntry.setAppVersion(appInfo.getVersion());
            appLogEntry.setAvailability(appInfo.getAvailability());
            appLogEntry.setAppName(appInfo.getName());
            LocalLogStore.getInstance().saveAppAddedLog(Cysavex.getContext(), appLogEntry);
        }
        return temporaryStorageForAutoSyncApps;
    }

    public int handlePublishedForTestApp(AppInfo appInfo, ArrayList<AppInfo> temporaryStorageForPublishedForTestApps) {
        // The list passed in receives apps that already had a row and were not stored as "T".
        return storePublishedForTestAppsAndNotificationsForSingleAppInLocalDB(appInfo, temporaryStorageForPublishedForTestApps);
    }

    public int handleUpdatedApp(AppInfo appInfo, ArrayList<Integer> temporaryStorageForPublishedForAppIDs, ArrayList<AppInfo> temporaryStorageForNotifications, ArrayList<Integer> temporaryStorageForAutoSyncApps) {
        // A return of -1 means either null input or a rebuild of a missing or forced app, so only
        // the auto-sync list tells those cases apart.
        return storeAppAndNotificationsForSingleUpdatedApp(appInfo, temporaryStorageForPublishedForAppIDs, temporaryStorageForNotifications, temporaryStorageForAutoSyncApps);
    }
}
