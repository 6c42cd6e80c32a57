/*
 * Shows stored notifications in a list and turns a tap on one into the matching action: deleting
 * an app, clearing its data, updating it, opening a workflow instance or draft form, or starting a
 * sync or record download. onCreate takes scope and current app from saved state or arguments, and
 * setupList loads either that app's notifications or all of them into the notifications list,
 * which the adapter shares. An update first asks the server through checkAppVersion, then
 * updateApp rebuilds the app's stored data in a background task, and its result handler removes
 * the item and refreshes the host screen. Each new AndromedaDataManager gets initCacheHelper
 * before any query.
 */
package com.cysavex.Acts.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.Acts.ActAppHomeNew;
import com.cysavex.Acts.ActAppHomeNew;
import com.cysavex.Acts.ActForm;
import com.cysavex.Acts.ActNotifications;
import com.cysavex.Acts.ActWorkflowInstance;
import com.cysavex.GCM.NotificationHelper;
import com.cysavex.GCM.notification.BaseNotification;
import com.cysavex.Models.AppInfo;
import com.cysavex.Models.AssetFormObject;
import com.cysavex.Models.FormItem;
import com.cysavex.Models.FormShortcut;
import com.cysavex.Models.NotificationItem;
import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.cache.FormCacheLauncher;
import com.cysavex.Utilities.cache.FormCacher;
import com.cysavex.Utilities.sync.SyncStarter;
import com.cysavex.Utilities.sync.SyncStatusDialog;
import com.cysavex.custom.AxListWithEmptyView;

import app.adapters.NotificationAdapter;
import app.analytics.AnalyticsKeys;
import app.analytics.AnalyticsTracker;
import app.base.SuccessCallback;
import app.database.AndromedaDataManager;
import app.api.ApiService;
import app.api.ApiServiceImpl;
import app.util.AppHelpers;
import app.util.CommonUtils;
import app.util.DialogFactory;
import app.util.OfflineManager;
import app.util.ToastHelper;
import app.activitylog.AppLogEntry;
import app.activitylog.LocalLogStore;
import app.core.callbacks.BackgroundTask;
import app.core.callbacks.ErrorHandler;
import app.core.callbacks.TaskExecutor;
import app.core.callbacks.TaskHandler;
import app.logging.Logger;
import app.core.response.ApiException;
import app.core.settings.UserPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsFragment extends Fragment {
    /**
     * Client whose checkAppVersion call in startUpdate fetches an app's newer version; one
     * instance serves every update started from this fragment.
     */
    private ApiService appUpdater = new ApiServiceImpl();
    AxListWithEmptyView listView;
    NotificationAdapter       adapter;
    /**
     * Backing list shared with the adapter. refreshList clears and refills this same object, and
     * the handlers remove tapped items from it, so each change is followed by an adapter
     * notification.
     */
    ArrayList<NotificationItem> notifications;
    /**
     * Set to the host activity in onCreate, not in onAttach; it is used for dialogs, intents and
     * database helpers, and by the instanceof checks that pick which host screen to refresh.
     */
    Context                     context;
    /**
     * Picks what setupList and refreshList load: the current app's notifications for the app
     * scope, all notifications for the host-app scope, and nothing for any other value, including
     * null.
     */
    NotificationItem.NotificationScope scope;
    /**
     * Must be non-null in the app scope and for handleAfoUpdate, since its app id is read there
     * without a check.
     */
    AppInfo                     currentApp;

    RecyclerView.LayoutManager layoutManager;

    /**
     * Replaces an app's stored definition with the version in jsonObject, which needs an "app"
     * object holding an "af" forms array and may carry "form_shortcuts". A progress dialog stays
     * up until a handler dismisses it; a JSONException makes the task return null, which
     * handleResult reports as a failed update.
     */
    private void updateApp(final JSONObject jsonObject, final NotificationItem axUserNotificationInbox) {

        // Shown before the task is submitted and dismissed from mapError, handleResult or
        // handleError, whichever ends the task.
        final ProgressDialog progressDialog = CommonUtils.createLoadingDialog(getActivity(), "Updating app please wait !!!");
        progressDialog.show();

        TaskHandler<NotificationItem, NotificationItem, ApiException, ApiException> taskHandler =  new TaskHandler<NotificationItem, NotificationItem, ApiException, ApiException>() {
            @Override
            public NotificationItem mapResult(NotificationItem result) {
                return result;
            }

            @Override
            public ApiException mapError(ApiException error) {
                // The dialog may be dismissed both here and in handleError; dismissProgress checks
                // isShowing, so the second call does nothing.
                dismissProgress(progressDialog);
                return null;
            }

            @Override
            public void handleResult(NotificationItem notificationItem) {

                // The non-null item is the same object that was passed to updateApp, which came
                // from the notifications list, so remove drops the tapped entry before the adapter
                // redraws.
                if(notificationItem != null){

                    NotificationHelper.getInstance(context)
                            .handleNotification(notificationItem);
                    notifications.remove(notificationItem);
                    adapter.notifyDataSetChanged();
                    if(context instanceof ActAppHomeNew){
                        ((ActAppHomeNew)context).refreshBadges();
                    }else if(context instanceof ActAppHomeNew){
                        ((ActAppHomeNew)context).updateNotificationBadge();
                    }
                    // The home screen is reloaded only on this success path, after the badges are
                    // refreshed.
                    if(context instanceof ActAppHomeNew){
                        ((ActAppHomeNew)context).reloadApp();
                    }
                    ToastHelper.showShortToast(getContext(), "App updated successfully.");

                }else {
                    ToastHelper.showLongToast(getContext(), "Failed to update app.");
                }
                dismissProgress(progressDialog);
            }

            @Override
            public void handleError(ApiException error) {
                dismissProgress(progressDialog);
            }
        };

        // All database and cache work runs inside doInBackground; taskHandler, given to the task,
        // carries its outcome back to the dialog and the list.
        TaskExecutor.getInstance().submit(new BackgroundTask<NotificationItem, ApiException>(taskHandler) {
            @Override
            protected NotificationItem doInBackground() {

                JSONObject appInfo = null;
                try {
                    appInfo = jsonObject.getJSONObject("app");
                    Log.d("JSON_RESP", jsonObject.toString());

                    AppInfo axApps = new AppInfo(appInfo);

                    // Both "app" and its "af" array are read before any delete, so a response
                    // missing either one fails without touching the stored data.
                    JSONArray formsArr = (appInfo.getJSONArray("af"));

                    // drop the stored data of the app before saving the received version
                    AndromedaDataManager cysavexDB = new AndromedaDataManager(context);
                    cysavexDB.initCacheHelper();
                    // The old version is removed in steps: details, repopulate values,
                    // notifications and shortcuts first, then each asset form's records found by
                    // two lookups, then forms and app records.
                    cysavexDB.deleteAppDetails(axApps.getAppId());
                    cysavexDB.deleteAppRepopulateValues(axApps.getAppId());
                    cysavexDB.deleteAppNotifications(axApps.getAppId());
                    cysavexDB.deleteAppShortcuts(axApps.getAppId());
                    ArrayList<AssetFormObject> assetForms = cysavexDB.getAppRecords(axApps.getAppId());
                    for(AssetFormObject assetForm : assetForms){
                        cysavexDB.deleteRecordsOfForm(assetForm.getAssetFormId());
                    }
                    ArrayList<AssetFormObject> axAssetRetForms = cysavexDB.getRecordsOfApp(axApps.getAppId());
                    for(AssetFormObject assetForm: axAssetRetForms){
                        cysavexDB.deleteRecordsByFormId(assetForm.getAssetFormId());
                    }
                    cysavexDB.deleteFormsByAppId(axApps.getAppId());
                    cysavexDB.deleteAppRecords(axApps.getAppId());

                    JSONArray axFormShortcuts = jsonObject.optJSONArray("form_shortcuts");
                    // New shortcuts are saved only after deleteAppShortcuts above has removed the
                    // old ones; a missing or empty "form_shortcuts" saves none.
                    processShortcuts(axFormShortcuts);

                    // Stored forms of type "A" and type "T" are gathered into one list so each
                    // one's cached copy can be removed.
                    ArrayList<FormItem> axForms = cysavexDB.getFormsByAppAndType(axApps.getAppId(), "A");
                    axForms.addAll(cysavexDB.getFormsByAppAndType(axApps.getAppId(), "T"));

                    for (FormItem axReqForm : axForms){
                        FormCacher.removeForm(axReqForm);
                    }

                    // The count from deleteFormsOfApp gates the rest: any non-negative value, even
                    // 0, saves the app and forms and writes the update log, while a negative one
                    // skips both. The item is still returned as handled either way.
                    int axWholeAppRecordsData = cysavexDB.deleteFormsOfApp(axApps.getAppId());

                    if (axWholeAppRecordsData >= 0) {
                        cysavexDB.saveApp(axApps);
                        List<FormItem> axFormList = new ArrayList<>();
                        // Each element of "af" becomes a saved FormItem, and the count goes to
                        // updateIntPairAlt; for example, three forms in "af" pass 3.
                        for (int i = 0; i < formsArr.length(); i++) {
                            FormItem axForm = new FormItem(formsArr.getJSONObject(i));
                            cysavexDB.saveForm(axForm);
                            axFormList.add(axForm);
                        }
                        cysavexDB.updateIntPairAlt(axApps.getAppId(), axFormList.size());
                        cysavexDB.markDownloadedApps();
                        UserPreferences userPreferences = new UserPreferences(Cysavex.getContext());
                        // Caching through FormCacheLauncher needs both the user setting and
                        // isStandardOs; otherwise each form from getAllForms is cached one at a
                        // time.
                        if (userPreferences.isFormCachingEnabled() && AppHelpers.isStandardOs()) {

                            FormCacheLauncher formCacheLauncher = new FormCacheLauncher();
                            formCacheLauncher.startCaching();
                        } else {
                            // perform simple caching of the forms.
                            List<FormItem> axForm = cysavexDB.getAllForms();
                            for (int i = 0; i < axForm.size(); i++) {
                                FormCacher.cacheFormSimple(axForm.get(i));
                            }

                        }
                    }

                    // The helper is closed before logging, which goes through LocalLogStore
                    // instead.
                    cysavexDB.close();

                    // The update log uses the same non-negative test and records the received
                    // app's id, account, version, availability and name.
                    if (axWholeAppRecordsData >= 0) {
                        AppLogEntry cysavexAppLogEntry = new AppLogEntry();
                        cysavexAppLogEntry.setAppId(axApps.getAppId());
                        cysavexAppLogEntry.setAccountId(axApps.getAccountId());
                        cysavexAppLogEntry.setAppVersion(axApps.getVersion());
                        cysavexAppLogEntry.setAvailability(axApps.getAvailability());
                        cysavexAppLogEntry.setAppName(axApps.getName());
                        LocalLogStore.getInstance().saveAppUpdatedLog(Cysavex.getContext(),
                                cysavexAppLogEntry);
                    }

                    return axUserNotificationInbox;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return  null;
                }
            }
        });


    }

    /**
     * Acts only while the activity exists and is not finishing and the dialog is showing, so
     * repeat calls, or calls after the activity began finishing, do nothing.
     */
    private void dismissProgress(ProgressDialog progressDialog) {

        if (getActivity() != null && !getActivity().isFinishing() && progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Saved state takes priority over the arguments, so the values written by onSaveInstanceState
     * win after recreation. With neither present, scope and currentApp stay null and the list
     * loads nothing.
     */
    private void restoreState(Bundle savedState) {
            if (savedState != null)
            {
                this.scope = (NotificationItem.NotificationScope) savedState.getSerializable("scope");
                this.currentApp = (AppInfo) savedState.getSerializable("currentApp");

            }
        else if (getArguments() != null)
            {
                this.scope = (NotificationItem.NotificationScope) getArguments().getSerializable("scope");
                this.currentApp = (AppInfo) getArguments().getSerializable("currentApp");
            }
    }

    /**
     * The "scope" and "currentApp" keys must match those read in restoreState and written in
     * onSaveInstanceState.
     */
    public static NotificationsFragment newInstance(final NotificationItem.NotificationScope scope, final AppInfo currentApp){

        Bundle bundle = new Bundle();
        bundle.putSerializable("scope", scope);
        bundle.putSerializable("currentApp", currentApp);
        NotificationsFragment f = new NotificationsFragment();
        f.setArguments(bundle);
        return f;
    }

    /**
     * Downloads the current app's records through OfflineManager. Only when that succeeds are the
     * app's AFO-update notifications deleted and the list reloaded, so a failed download leaves
     * the item listed.
     */
    private void handleAfoUpdate(final NotificationItem item, final int pos) {

        OfflineManager offlineManager = new OfflineManager();
        try {
            offlineManager.downloadRecords(getActivity(), currentApp, 0, 0, true, false, new SuccessCallback() {
                @Override
                public void onSuccess() {

                    AndromedaDataManager cysavexDB = new AndromedaDataManager(Cysavex.getContext());
                    cysavexDB.initCacheHelper();
                    cysavexDB.deleteAppNotificationsOfType(currentApp.getAppId(), NotificationItem.NotificationType.NOTIFICATION_AFO_UPDATE);
                    cysavexDB.close();

                    refreshList();
                }
            });
        }catch (SecurityException e){

        }
    }

    /**
     * getRecordById must find the asset form for the item's identifier, or the next line throws
     * NullPointerException.
     */
    private void openDraftForm(NotificationItem item, int pos){

        AndromedaDataManager cysavexDB = new AndromedaDataManager(getActivity());
        cysavexDB.initCacheHelper();
        AssetFormObject axAssetForm = cysavexDB.getRecordById(item.getIdentifier());
        // The stored form is looked up by the asset form's id, and both objects go to ActForm with
        // IS_DRAFT set to true.
        FormItem axForm = cysavexDB.getStoredForm(axAssetForm.getAssetFormId());

        Intent fComp = new Intent(context, ActForm.class);
        fComp.putExtra("IS_DRAFT", true);
        fComp.putExtra("FORM", axForm);
        fComp.putExtra("ASSET_FORM_OBJECT", axAssetForm);
        startActivity(fComp);

    }

    /**
     * Method to show confirm clear data dialog
     */
    private void confirmClearData(final NotificationItem item, final int position) {

        // Nothing is deleted unless the user presses OK, so the notification stays until the data
        // is actually cleared.
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                AndromedaDataManager cysavexDB = new AndromedaDataManager(Cysavex.getContext());
                cysavexDB.initCacheHelper();

                // Every form of the item's app has its records deleted one form at a time, and its
                // id is collected. For example, forms 4 and 9 give the list [4, 9], which is then
                // passed to deleteFormsByIds and deleteShortcutsOfApps.
                List<FormItem> axFormResp = cysavexDB.getAppForms(item.getAppId());
                List<Integer> excludedFormIds = new ArrayList<>();
                for(int j = 0; j< axFormResp.size(); j++){
                    excludedFormIds.add(axFormResp.get(j).getFormId());
                     cysavexDB.deleteRecordsForForm(axFormResp.get(j).getFormId());
                }
                cysavexDB.deleteFormsByIds(excludedFormIds);
                cysavexDB.deleteShortcutsOfApps(excludedFormIds);
                // Records are deleted for the item's app, which also holds in the host-app scope.
                cysavexDB.deleteAppRecords(item.getAppId());

                // The notification is handled and removed from the shared list only after the data
                // deletes, followed by a full adapter refresh.
                NotificationHelper.getInstance(context)
                        .handleNotification(item);
                notifications.remove(item);
                adapter.notifyDataSetChanged();
                if(context instanceof ActAppHomeNew){
                    ((ActAppHomeNew)context).refreshBadges();
                }else if(context instanceof  ActAppHomeNew){
                    ((ActAppHomeNew)context).updateNotificationBadge();
                }

            }
        });
        // DELETE LATER only closes the dialog and leaves the notification and the data in place.
        alert.setNegativeButton("DELETE LATER", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

            }
        });
        alert.setMessage(getString(R.string.msg_do_you_want_to_clear_the_data_for_app));
        alert.show();
    }

    /**
     * show confirm delete app dialog
     */
    private void confirmDeleteApp(final NotificationItem item, final int position) {

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

                // The system notification tagged "app_deleted" for this app id is cancelled before
                // the stored data is touched.
                BaseNotification.cancelNotification(context, item.getAppId(),
                        "app_deleted");
                AndromedaDataManager cysavexDB = new AndromedaDataManager(context);
                cysavexDB.initCacheHelper();
                // The count is read before deleteAppShortcuts so the row is removed only when the app had
                // stored entries.
                int pCnt = cysavexDB.deleteAppRow(item.getAppId());
                cysavexDB.deleteAppShortcuts(item.getAppId());
                cysavexDB.close();
                // A positive count, such as 1, removes the item and animates only its row, so
                // position must still equal the item's index in notifications. With 0, the
                // notification stays in the list.
                if (pCnt > 0) {
                    NotificationHelper.getInstance(context)
                            .handleNotification(item);
                    notifications.remove(item);
                    adapter.notifyItemRemoved(position);
                }

                // Inside ActAppHomeNew, the activity is finished after the analytics event; inside
                // ActNotifications, only the event is sent.
                if(context instanceof  ActAppHomeNew) {
                    AnalyticsTracker.getInstance().trackAppUpdateAlertDetails(item.getAppId(),
                            item.getTitle(), AnalyticsKeys.success);
                    ((ActAppHomeNew)context).finish();
                }else if(context instanceof ActNotifications){
                    AnalyticsTracker.getInstance().trackDrawerAppDeleteAlert(item.getAppId(),
                            item.getTitle(), AnalyticsKeys.success);
                }else if(context instanceof  ActAppHomeNew){
                    AnalyticsTracker.getInstance().trackAppUpdateAlertDetails(item.getAppId(),
                            item.getTitle(), AnalyticsKeys.success);
                    ((ActAppHomeNew)context).finish();
                }

                Toast.makeText(context, "App Deleted", Toast.LENGTH_SHORT).show();
            }
        });
        alert.setNegativeButton(R.string.title_cancel, null);
        alert.setMessage(R.string.msg_app_will_be_deleted);
        alert.create().show();

    }

    /**
     * clear app published notification
     */
    private void handleAppPublished(final NotificationItem item, final int position){

        // Deletes stored notifications of the app-published type, with no app id passed, and
        // tracks the click.
        BaseNotification.cancelNotification(context, item.getAppId(), "app_published");
        AndromedaDataManager cysavexDB =  new AndromedaDataManager(Cysavex.getContext());
        cysavexDB.initCacheHelper();
        cysavexDB.deleteNotificationsByType(NotificationItem.NotificationType.NOTIFICATION_APP_PUBLISHED);
        cysavexDB.close();
        AnalyticsTracker.getInstance()
                .trackDrawerAppUpdateAlert(item.getAppId(), item.getTitle(), AnalyticsKeys.clicked);
        // checkSyncAndRefresh may only open a dialog, and refreshList runs straight after it
        // without waiting for any sync.
        checkSyncAndRefresh();
        refreshList();

        if(context instanceof ActAppHomeNew){
            ((ActAppHomeNew)context).refreshBadges();
        }else if(context instanceof  ActAppHomeNew){
            ((ActAppHomeNew)context).updateNotificationBadge();
        }
    }

    /**
     * Asks before updating. Its message warns about pending drafts when the app has stored
     * records, and OK hands off to startUpdate.
     */
    private void confirmUpdate(final NotificationItem item, final int position) {

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setPositiveButton("Update", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

                BaseNotification.cancelNotification(context, item.getAppId(),
                        "app_published");
                // nAxApp holds only the app id and, as its version, the notification identifier
                // turned to text; for example, identifier 5 becomes "5". The stored app supplies
                // the old version to compare.
                AppInfo nAxApp = new AppInfo();
                nAxApp.setAppId(item.getAppId());
                nAxApp.setVersion(String.valueOf(item.getIdentifier()));
                AndromedaDataManager cysavexDB = new AndromedaDataManager(context);
                cysavexDB.initCacheHelper();
                AppInfo axApp = cysavexDB.getAppById(nAxApp.getAppId());
                cysavexDB.close();

                // getAppById must return the stored app, or reading its version throws
                // NullPointerException.
                startUpdate(nAxApp, axApp.getVersion(), item, position);
            }
        });

        alert.setNegativeButton("Cancel", null);

        // This helper serves only the record count and is closed after the dialog is shown; the OK
        // handler opens its own.
        AndromedaDataManager cysavexDB = new AndromedaDataManager(context);
        cysavexDB.initCacheHelper();
        long count = cysavexDB.countAppRecords(item.getAppId());

        // A count of 1 or more selects the pending-drafts message; 0 gives the plain update
        // message.
        if (count >= 1) {
            alert.setMessage(R.string.pending_drafts_dialog_message_text);
        } else {
            alert.setMessage("App will be updated");
        }

        alert.create().show();
        cysavexDB.close();
    }

    private void openWorkflowInstance(NotificationItem item, int pos){

        Intent      fComp = new Intent(context, ActWorkflowInstance.class);
        // The identifier is passed to ActWorkflowInstance as an int extra under "wiid".
        fComp.putExtra("wiid", (int)item.getIdentifier());
        startActivity(fComp);
    }

    /**
     * Creates a dialog through SyncStatusDialog.create and dismisses it only when it is non-null
     * and showing; onDestroyView calls this before the view goes away.
     */
    private void dismissSyncDialog(){
        Dialog syncDlg = SyncStatusDialog.create(getActivity());
        if(syncDlg != null && syncDlg.isShowing()) {
            syncDlg.dismiss();
        }
    }

    private void setupList(View rootView){

        listView = (AxListWithEmptyView)rootView.findViewById(R.id.RecyclerViewFragNotification);
        // A new list object is assigned here, before the adapter below is built on it, so
        // refreshList only needs to refill it in place.
        notifications = new ArrayList<>();
        NotificationItem notification = new NotificationItem();
        if(NotificationItem.NotificationScope.NOTIFICATION_SCOPE_APP == this.scope){
            notifications = notification.loadByType(context, currentApp.getAppId());
        }else if(NotificationItem.NotificationScope.NOTIFICATION_SCOPE_HOSTAPP == this.scope){
            notifications = notification.loadAll(context);
        }

        layoutManager = new LinearLayoutManager(context);
        listView.setLayoutManager(layoutManager);
        // The empty view shows the alerts description and box icon whenever the loaded list has no
        // items.
        listView.showEmptyViewWithDescription("", Cysavex.getContext().getString(R.string.empty_screen_alerts_description), "",
                R.drawable.ic_empty_box);
        adapter = new NotificationAdapter(notifications, context);
        listView.setAdapter(adapter);
        // One listener serves every row and finds the item from the tapped view's position.
        adapter.setClickListener(new NotificationClickListener());

    }

    /**
     * Shown when the server reports pending tasks. Only "Force update" runs updateApp, while
     * "Update later" leaves stored data and the notification untouched.
     */
    private void confirmForceUpdate(final JSONObject jsonObject, final NotificationItem axUserNotificationInbox) {

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setPositiveButton("Force update", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

                updateApp(jsonObject, axUserNotificationInbox);
            }
        });

        alert.setNegativeButton("Update later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alert.setMessage("You have incomplete tasks, on update you will lose data from the app.");

        alert.show();
    }

    private void showSyncDialog(){
        Dialog syncDlg = SyncStatusDialog.create(getActivity());
        syncDlg.show();
    }



    private void processShortcuts(@Nullable JSONArray formShortcutArr){

        // A null or empty array saves nothing; otherwise each element is saved as a FormShortcut
        // with the application context.
        if(formShortcutArr != null && formShortcutArr.length() > 0) {

            // create new shortcuts
            for (int i = 0; i < formShortcutArr.length(); i++) {

                FormShortcut formShortcut = new FormShortcut(formShortcutArr.optJSONObject(i));
                formShortcut.save(Cysavex.getContext());
            }

        }
    }

    /**
     * Asks the server, under a random task id, for appInfo's version compared with oldVersion, and
     * shows a non-cancelable progress dialog meanwhile. A "success" status leads to updateApp,
     * either directly or through confirmForceUpdate when "are_tasks_pending" is true.
     */
    private void startUpdate(AppInfo appInfo, String oldVersion, final NotificationItem axUserNotificationInbox, final int position) {
        String taskId = UUID.randomUUID().toString();
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Updating app please wait !!!");
        progressDialog.show();

        appUpdater.checkAppVersion(taskId, appInfo, oldVersion, new TaskHandler<JSONObject, JSONObject, ApiException, ApiException>() {
            @Override
            public JSONObject mapResult(JSONObject result) {
                return result;
            }

            @Override
            public ApiException mapError(ApiException error) {
                return error;
            }

            @Override
            public void handleError(ApiException error) {
                // On error, the dialog closes and an analytics event matching the host activity is
                // sent before ErrorHandler reports the error.
                progressDialog.dismiss();
                if(NotificationsFragment.this.getActivity() instanceof ActNotifications){
                    AnalyticsTracker.getInstance().trackDrawerNewAppAlert(appInfo.getAppId(),
                            appInfo.getName(), AnalyticsKeys.failed);
                } else if(NotificationsFragment.this.getActivity() instanceof ActAppHomeNew) {
                    AnalyticsTracker.getInstance()
                            .trackAppUpdateAlert(appInfo.getAppId(), appInfo.getName(), AnalyticsKeys.success);
                } else if(NotificationsFragment.this.getActivity() instanceof ActAppHomeNew) {
                    AnalyticsTracker.getInstance()
                            .trackAppUpdateAlert(appInfo.getAppId(), appInfo.getName(), AnalyticsKeys.success);
                }
                ErrorHandler.handleCommonError(error, getActivity());
            }

            @Override
            public void handleResult(JSONObject jsonObject) {
                // A missing "status" does not equal "success", so no update starts and only the
                // analytics and reload below run.
                String responseStatus = jsonObject.optString("status");
                if(responseStatus.equals("success")) {
                    // A missing "are_tasks_pending" counts as false, which updates without asking.
                    boolean areTasksPending = jsonObject.optBoolean("are_tasks_pending", false);
                    if(areTasksPending){
                        confirmForceUpdate(jsonObject, axUserNotificationInbox);
                    }else{
                        updateApp(jsonObject, axUserNotificationInbox);
                    }
                }
                // On success the home screen is reloaded by updateApp once its work completes.
                if(getActivity() instanceof ActAppHomeNew){
                    AnalyticsTracker.getInstance().trackAppUpdateAlert(appInfo.getAppId(), appInfo.getName(), AnalyticsKeys.success);
                    if(!responseStatus.equals("success")) {
                        ((ActAppHomeNew)getActivity()).reloadApp();
                    }

                } else if(getActivity() instanceof ActNotifications) {
                    AnalyticsTracker.getInstance().trackDrawerNewAppAlert(appInfo.getAppId(), appInfo.getName(), AnalyticsKeys.success);

                } else if(getActivity() instanceof ActAppHomeNew) {
                    AnalyticsTracker.getInstance().trackAppUpdateAlert(appInfo.getAppId(), appInfo.getName(), AnalyticsKeys.success);
                    ((ActAppHomeNew)getActivity()).loadApp();
                }
                // Closed at the end whatever the status; by then updateApp has shown its own
                // dialog, or the force-update prompt is open.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * startFullSyncOnWifi decides the path. When it returns true, the sync dialog shows if the
     * network is connected, and the no-internet dialog shows otherwise. When it returns false, the
     * offline-mode dialog offers startFullSync, whose result picks between those same two dialogs.
     */
    private void checkSyncAndRefresh(){

        SyncStarter syncStarter = new SyncStarter();
        boolean canSyncNow = syncStarter.startFullSyncOnWifi();
        if(canSyncNow){

            boolean isConnected = AppHelpers.isNetworkConnected();
            if(isConnected) {
                showSyncDialog();
            }else{
                DialogFactory.buildNoInternetDialog(getActivity());
            }

        }else{

            DialogFactory.buildOfflineModeDialog(getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SyncStarter syncStarter = new SyncStarter();
                    boolean canSyncNow = syncStarter.startFullSync();
                    if(!canSyncNow){
                        DialogFactory.buildNoInternetDialog(getActivity());
                    }else{
                        showSyncDialog();
                    }
                }
            });
        }
    }

    /**
     * Reloads notifications for the current scope into the shared list, then redraws and refreshes
     * the home badges. It does nothing until setupList has created the list.
     */
    public void refreshList() {
        if(notifications != null) {
            // The old list is cleared and refilled in place, so the adapter keeps seeing it.
            notifications.clear();
            NotificationItem notification = new NotificationItem();
            ArrayList<NotificationItem> loaded = null;
            if (NotificationItem.NotificationScope.NOTIFICATION_SCOPE_APP == this.scope) {
                loaded = notification.loadByType(context, currentApp.getAppId());
            } else if (NotificationItem.NotificationScope.NOTIFICATION_SCOPE_HOSTAPP == this.scope) {
                loaded = notification.loadAll(context);
            }
            // An unmatched scope leaves loaded null, so the list stays empty instead of failing on
            // addAll.
            if (loaded != null) {
                notifications.addAll(loaded);
            }

            adapter.notifyItemRangeChanged(0, notifications.size()-1);
            adapter.notifyDataSetChanged();
            if (context instanceof ActAppHomeNew) {
                ((ActAppHomeNew) context).refreshBadges();
            } else if(context instanceof ActAppHomeNew){
                ((ActAppHomeNew)context).updateNotificationBadge();
            }
        }
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);

   }

    /**
     * Restores scope and app before any view work, and sets context to the host activity for the
     * instanceof checks elsewhere.
     */
    @Override
   public void onCreate(Bundle savedState){
       super.onCreate(savedState);
       restoreState(savedState);
       context = getActivity();
   }

   @Nullable
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       View rootView = inflater.inflate(R.layout.frag_notifications, null);
      RelativeLayout axonrl = (RelativeLayout) rootView.findViewById(R.id.rellay);
       // setupList needs the scope and currentApp set in onCreate, which runs before this.
       setupList(rootView);
       return rootView;
   }

   @Override
    public void onDestroyView(){
       // Runs before super.onDestroyView so the activity is still attached when getActivity is
       // used.
       dismissSyncDialog();
       super.onDestroyView();
   }

    @Override
      public void onSaveInstanceState(Bundle outState) {

          super.onSaveInstanceState(outState);
          // Written under the same keys as the arguments, so restoreState reads either source the
          // same way.
          outState.putSerializable("scope", scope);
          outState.putSerializable("currentApp", currentApp);
          Logger.error("FragmentState", "onSaveInstanceState");
      }

    /**
     * Maps the tapped row's adapter position to its item in notifications and dispatches on its
     * type; types not listed do nothing. The view must be a bound row of this list for the
     * position to index the list.
     */
    private class NotificationClickListener implements View.OnClickListener {

        public void onClick(View v) {

            int pos = listView.getRecyclerView().getChildAdapterPosition(v);
            final NotificationItem item = notifications.get(pos);

            switch (item.getType()){
                case NOTIFICATION_APP_DELETED:
                    confirmDeleteApp(item, pos);
                    break;

                case NOTIFICATION_APP_CLEAR_DATA:
                    confirmClearData(item, pos);
                    break;

                // Updated and published-for-test items both go through the same update
                // confirmation.
                case NOTIFICATION_APP_UPDATED:

                    confirmUpdate(item, pos);
                    break;

                case NOTIFICATION_PUBLISHED_FOR_TEST:
                    confirmUpdate(item, pos);
                    break;

                case NOTIFICATION__TASK_ASSIGNMENT:
                    openWorkflowInstance(item, pos);
                    break;

                case NOTIFICATION_AFO_DRAFT:
                    openDraftForm(item, pos);
                    break;

                case NOTIFICATION_APP_PUBLISHED:
                    handleAppPublished(item, pos);
                    break;

                case NOTIFICATION_AFO_UPDATE:
                    handleAfoUpdate(item, pos);
                    break;

                default:
                    break;
            }

        }
    }
}
