/*
 * Downloads all records of an app for offline use. downloadRecords can ask for confirmation first;
 * startDownload then reads the app's stored forms and record update times and sends them to
 * checkAppUpdate with a fresh batch id. parseResponse turns the "ao_resp" payload into saved and
 * cached records and persisted workflow instances, and builds one DownloadRequest per record.
 * saveDownloads queues those requests, shows a summary if progress was shown and calls the success
 * callback. Errors dismiss the progress dialog and show the error message.
 */
package app.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.cysavex.R;
import com.cysavex.Models.AppInfo;
import com.cysavex.Models.AssetFormObject;
import com.cysavex.Models.FormItem;
import com.cysavex.Models.WorkflowInstance;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.cache.CacheFactory;
import com.cysavex.Utilities.downloader.progress.FileDownloadManager;
import com.cysavex.Utilities.downloader.progress.DownloadRequest;

import app.api.ApiService;
import app.api.ApiServiceImpl;
import app.base.SuccessCallback;
import app.core.callbacks.TaskHandler;
import app.core.response.ApiException;
import app.database.AndromedaDataManager;
import app.logging.Logger;
import app.mapper.json.AssetJsonMapper;
import app.mapper.json.JsonMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineManager {

    /**
     * Set only by downloadRecords. showRecordNotFound relies on it to reach the UI thread.
     */
    private Activity activity;

    /**
     * Shows at most one not-found dialog per form id within one response, because the form id is
     * marked as shown before the dialog is posted. The form name comes from the local store and
     * falls back to an empty string when the form is not stored.
     */
    private void showRecordNotFound(Boolean shownAlready, long formId, HashMap<Long, Boolean> shownAlreadyTasks) {
        if (shownAlready == null || !shownAlready) {
            shownAlreadyTasks.put(formId, true);
            AndromedaDataManager cacheHelper = new AndromedaDataManager(Cysavex.getContext());
            cacheHelper.initCacheHelper();
            final FormItem formItem = cacheHelper.getStoredForm(formId);
            cacheHelper.close();
            final String formName = formItem == null ? "" : formItem.getFormName();
            // runOnUiThread makes sure the dialog is created on the main thread, whatever thread
            // calls this method.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppHelpers.showMessageDialog(
                            activity, "Error",
                            activity.getResources().getString(R.string.dialog_make_offline_searchable_not_found, formName)
                            , "Ok");
                }
            });
        }
    }

    /**
     * With showProgressInitially the user must confirm first, and Cancel just closes the dialog;
     * otherwise the download starts at once. The same flag later decides whether a progress dialog
     * and a success summary appear.
     */
    public void downloadRecords(Activity activity, AppInfo appInfo, int currentPage, int pageSize, boolean showProgressInitially, boolean isSilentUpdate, SuccessCallback successCallback) {
        this.activity = activity;
        if (showProgressInitially) {
            AppHelpers.showTitledConfirmDialog(activity, "Confirmation", "Are you sure you want to download all the records in '" + appInfo.getName() + "' app?"
                    , R.string.ok, R.string.alert_dialog_cancel, true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startDownload(activity, appInfo, currentPage, pageSize, showProgressInitially, isSilentUpdate, successCallback);
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        } else {
            startDownload(activity, appInfo, currentPage, pageSize, showProgressInitially, isSilentUpdate, successCallback);
        }
    }

    public void startDownload(Context context, final AppInfo appInfo, int currentPage, final int pageSize, final boolean showProgressInitially, boolean isSilentUpdate, SuccessCallback successCallback) {
        final ApiService apiService = new ApiServiceImpl();
        // Each call sends its own random batch id with the update check.
        final String batchId = UUID.randomUUID().toString();

        final ProgressDialog progress;
        // progress stays null when no dialog is wanted, so every later dismiss is guarded by a
        // null check.
        if (showProgressInitially) {
            progress = new ProgressDialog(context);
            progress.setMessage("Checking...");
            progress.setCancelable(false);
            progress.show();
        } else {
            progress = null;
        }
        JSONArray tempFormObjects = new JSONArray();
        // The database helper is opened, read and closed before the network call, so no connection
        // is held while the server responds.
        AndromedaDataManager cacheHelper = new AndromedaDataManager(Cysavex.getContext());
        cacheHelper.initCacheHelper();
        JSONArray formArray = cacheHelper.getAppJsonById(appInfo.getAppId());
        JSONArray objectsArray = cacheHelper.getRecordUpdateTimesJson(appInfo.getAppId(), "");
        cacheHelper.close();
        // Sends the app id as a string, its version, the stored form definitions and record update
        // times, along with the page position and page size.
        apiService.checkAppUpdate(appInfo.getAppId() + "", appInfo.getVersion(), formArray, objectsArray, currentPage, pageSize, batchId, isSilentUpdate, new TaskHandler() {
            @Override
            public Object mapError(Object o) {
                passThrough((ApiException) o);
                return o;
            }

            @Override
            public void handleError(Object o) {
                showError((ApiException) o);
            }


            @Override
            public Object mapResult(Object o) {
                return parseResponse((JSONObject) o);
            }

            @Override
            public void handleResult(Object o) {
                saveDownloads((ArrayList<Object>) o);
            }

            // If "ao_resp" is missing, an empty object is left; if "afo" is missing, objects stays
            // null and the result is an empty list. "wfis" is read separately, so workflow
            // instances are still persisted when "afo" is absent.
            public ArrayList<Object> parseResponse(JSONObject jsonObject1) {
                HashMap<Long, Boolean> shownAlreadyTasks = new HashMap<>();
                JSONObject response = new JSONObject();
                try {
                    response = jsonObject1.getJSONObject("ao_resp");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final JsonMapper<AssetFormObject> assetFormObjectJsonMapper = new AssetJsonMapper();
                JSONArray objects = null;
                try {
                    objects =  response.getJSONArray("afo");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ArrayList<Object> downloadRequests =  new ArrayList<>();
                if (objects != null) {
                    for (int i = 0; i < objects.length(); i++) {
                        AssetFormObject assetFormObject = null;
                        try {
                            assetFormObject = assetFormObjectJsonMapper.fromJsonObject(objects.getJSONObject(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ApiException e) {
                            e.printStackTrace();
                        }
                        // Reuse the local id of an object already stored under this uid
                        if (assetFormObject != null && AssetFormObject.isStoredUid(assetFormObject.getUid())) {
                            AndromedaDataManager cacheHelper = new AndromedaDataManager(Cysavex.getContext());
                            cacheHelper.initCacheHelper();
                            final AssetFormObject assetFormObject1 = cacheHelper.getRecordByUid(assetFormObject.getUid());
                            cacheHelper.close();
                            assetFormObject.setId(assetFormObject1.getId());
                        }
                        // A record that failed to map is skipped.
                        if (assetFormObject == null) {
                            continue;
                        }
                        // Order per record: refresh widget values, save, remove stale cache
                        // entries for the uid, then cache the values again.
                        AssetFormObject.refreshWidgetValues(assetFormObject);

                        assetFormObject.save(context);

                        Log.d("makeOfflineObjects", assetFormObject.getUid());
                        try {
                            CacheFactory.getFormObjectCache().removeMatching(assetFormObject.getUid());
                            assetFormObject.cacheValues();
                        } catch (Exception e) {
                            if (e instanceof SQLiteException) {
                                // The map returns null the first time a form id is seen, which
                                // showRecordNotFound treats as not shown yet. Example: three
                                // failing records of form 7 produce one dialog.
                                final Boolean shownAlready = shownAlreadyTasks.get(assetFormObject.getAssetFormId());
                                showRecordNotFound(shownAlready, assetFormObject.getAssetFormId(), shownAlreadyTasks);
                            }
                        }
                        // One request per saved record, named by its uid. The file list is empty
                        // when the record has no field JSON.
                        DownloadRequest downloadRequest = new DownloadRequest();
                        downloadRequest.setName(assetFormObject.getUid());
                        List<String> files = new ArrayList<>();
                        if (assetFormObject.getFieldValueJson() != null) {
                            // Only the values of the collected map are used as file entries; its
                            // keys are discarded.
                            Map<String, String> fileObjects = FileUrlCollector.parseEntityForTest(assetFormObject.getFieldValueJson());
                            for (Map.Entry<String, String> entry: fileObjects.entrySet()) {
                                files.add(entry.getValue());
                            }
                        }
                        downloadRequest.setFiles(files);
                        downloadRequests.add(downloadRequest);
                    }
                }

                try {
                    // A workflow instance that fails to construct is logged and skipped. A missing
                    // "wfis" key skips the whole loop.
                    JSONArray jsonArray = response.getJSONArray("wfis");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            new WorkflowInstance(jsonArray.optJSONObject(i)).persist(context);
                        } catch (ApiException e) {
                            Logger.error("OFFLINE_TASK", "Error while creating workflowInstance object");
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return downloadRequests;
            }

            // Queues every request under its record uid. A SecurityException is rethrown, which
            // stops the loop before the summary and the callback.
            public void saveDownloads(ArrayList<Object> downloadRequests) {
                FileDownloadManager downloadManager =  new FileDownloadManager();
                for (int i = 0; i < downloadRequests.size(); i++) {
                    DownloadRequest downloadRequest = (DownloadRequest) downloadRequests.get(i);
                    try {
                        downloadManager.enqueue(downloadRequest.getName(), downloadRequest);
                    } catch (SecurityException e) {
                        throw e;
                    }
                }
                if (showProgressInitially) {
                    if (progress != null) {
                        progress.dismiss();
                    }
                    // The count covers every mapped record, including those with no files.
                    // Example: five records give "5 Object(s) downloaded successfully".
                    AppHelpers.showMessageDialog(
                            context, "Success", downloadRequests.size() + " Object(s) downloaded successfully"
                    , "Ok");
                }
                // Runs whether or not the summary was shown, but only after every enqueue has
                // returned.
                if (successCallback != null) {
                    successCallback.onSuccess();
                }
            }

            public void showError(ApiException error) {
                // Dismissed first so the error dialog is not shown behind the progress dialog.
                if (progress != null)
                    progress.dismiss();
                AppHelpers.showMessageDialog(
                        context, "Error", error.getMessage()
                , "Ok");
            }
            public  ApiException passThrough(ApiException error) {
                return error;
            }
        });
    }
}
