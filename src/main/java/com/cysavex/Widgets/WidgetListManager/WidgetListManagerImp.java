/*
 * Acts as the script-facing host for one form record. It holds the widgets, group headers,
 * identifier lookups, subform lists and invalid-identifier sets for that record, and exposes
 * methods that a form script calls to read and change widget values, visibility, prompts, choices
 * and child records. Script events (on_load, on_submit, on_draft and named callbacks) go through
 * the raiseEvent methods into a lazily created ScriptEngine, and failures go to scriptException or
 * handleWidgetServiceException, which show dialogs on the activity of the weakly held FormHost.
 * Value and visibility changes are also written to FormValueStore and FormMetaStore instances
 * taken from CacheFactory and released after use. Most setters do nothing until setWidgetObserver
 * has supplied a host whose hasPendingChanges returns true, and network or database lookups report
 * back asynchronously through TaskHandler callbacks that dismiss a tracked progress dialog and
 * then call a script function.
 */
package com.cysavex.Widgets.WidgetListManager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.Models.AssetFormObject;
import com.cysavex.Models.FormItem;
import com.cysavex.R;
import com.cysavex.Sync.SyncService;
import com.cysavex.Utilities.FormScript.FormValidator;
import com.cysavex.Utilities.FormScript.ScriptBridge;
import com.cysavex.Utilities.FormScript.ScriptEngine;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.cache.CacheFactory;
import com.cysavex.Utilities.cache.store.FormMetaStore;
import com.cysavex.Utilities.cache.store.FormValueStore;
import com.cysavex.Utilities.downloader.progress.FileDownloadManager;
import com.cysavex.Utilities.downloader.progress.DownloadRequest;
import com.cysavex.location.LocationTrackingServiceHandler;
import com.google.android.gms.maps.model.LatLng;

import app.adapters.FormExpandableAdapter;
import app.adapters.FormExpandableListAdapter;
import app.analytics.ActionLogger;
import app.analytics.AnalyticsTracker;
import app.base.FormPageContext;
import app.api.ApiServiceImpl;
import app.cache.ModelCache;
import app.repository.TaskRepositoryImpl;
import app.database.AndromedaDataManager;
import app.form.FormHost;
import app.flow.action.Screen;
import app.dialog.DialogHelper;
import app.dialog.DialogMessage;
import app.dialog.DialogMessageParser;
import app.dialog.SimpleDialogMessage;
import app.form.widget.BarcodeWidget;
import app.form.widget.BaseWidget;
import app.form.widget.ChildRecordsField;
import app.form.widget.ChoiceListWidget;
import app.form.widget.DatePickerWidget;
import app.form.widget.Displayable;
import app.form.widget.GeofenceWidget;
import app.form.widget.TextFieldWidget;
import app.form.widget.WidgetGroup;
import app.mapper.PlaceJsonWriter;
import app.util.AppHelpers;
import app.util.CommonUtils;
import app.util.EventNavigator;
import app.util.FieldMerger;
import app.util.FileUrlCollector;
import app.util.ToastHelper;
import app.util.WidgetFactory;
import app.core.callbacks.BackgroundTask;
import app.core.callbacks.ErrorHandler;
import app.core.callbacks.TaskExecutor;
import app.core.callbacks.TaskHandler;
import geofence.Fence;
import geofence.FenceFactory;
import app.logging.Logger;
import app.core.response.ApiException;
import app.core.settings.AppPreferences;
import app.core.settings.LocationPreferences;
import app.form.state.FormUtils;
import app.form.state.MapWidgetLookup;
import app.form.state.WidgetPosition;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.WrappedException;

/**
 * Serializable, but the widget collections, the handler and every weak reference are transient;
 * Java deserialization does not run field initializers or this constructor, so they come back
 * null, and only handler is rebuilt lazily by getHandler.
 */
public class WidgetListManagerImp implements WidgetCollection, com.cysavex.Utilities.FormScript.FormHost, Serializable, WidgetEventHandler, ValidationListener, ScriptBridge, WidgetListManager {
    /**
     * Name of the script global read by raiseOnLoadEvent and raiseOnDraftEvent through
     * getIntProperty before the event runs.
     */
    public static final String VAR_FORM_SCRIPT_VERSION = "fsVersion";
    /**
     * Highest script version accepted. A script declaring fsVersion 8 makes the load and draft
     * events throw WidgetServiceException code 2, which handleWidgetServiceException turns into
     * the not-supported dialog; 7 or lower runs normally.
     */
    public static final int SUPPORTED_FORM_SCRIPT_VERSION = 7;
    public static final long DEFAULT_SMOOTH_SCROLL_DELAY = 550L;
    /**
     * Weak view of dialogArrayList. The strong field below keeps that list alive for the lifetime
     * of this object, so get() keeps returning it after construction.
     */
    private transient WeakReference<ArrayList<ProgressDialog>> arrayListProgressDialogs;
    /**
     * Every dialog made by createProgressDialog is added here; dismissDialog only acts while this
     * list is non-empty, and clearAllProgressDialogs empties it.
     */
    private ArrayList<ProgressDialog> dialogArrayList;
    /**
     * Listener handed to DialogHelper.showCallbackMessage for close-form errors (code 3);
     * handleWidgetServiceException shows nothing for that code while this is unset.
     */
    private transient WeakReference<WidgetActionListener> formRemoveHandler;
    /**
     * Posts to the main looper, so the debounced filter and the delayed height measurement run on
     * the UI thread.
     */
    private transient Handler handler;
    /**
     * Warnings added by setGeneralWarning during a script run and by child-record processing;
     * cleared at the start of requestSubmit and of the raiseOn...ForChild methods, and only the
     * first entry is shown.
     */
    private ArrayList<DialogMessage> warningMetadata;
    /**
     * Errors added by setGeneralError, child-record processing and caught event exceptions; a
     * non-empty list stops requestSubmit from reaching its success callbacks.
     */
    private ArrayList<DialogMessage> errorMetadata;
    /**
     * Screen that showAlert makes visible after showing its message; removeWidgetUpcomingAction
     * needs this set beforehand.
     */
    private transient WeakReference<Screen> activateUpcomingAction;
    /**
     * Set by setWidgetObserver only when the host also implements ValidationListener;
     * notifyValidate forwards each result to it.
     */
    private transient WeakReference<ValidationListener> widgetValidateNotifier;
    /**
     * Top-level widgets in display order; next and previous navigation walks this list when no
     * subform key is given.
     */
    private transient ArrayList<BaseWidget> widgetArrayList = new ArrayList<>();
    /**
     * Group headers of the normal list; replaced as a whole by setWidgetGroupHeaderArrayList.
     */
    private transient ArrayList<WidgetGroup> widgetGroupHeaderArrayList = new ArrayList<>();
    /**
     * Group headers of the sticky list, held separately from the normal list and replaced by its
     * own setter.
     */
    private transient ArrayList<WidgetGroup> widgetStickGroupHeaderArrayList = new ArrayList<>();
    private transient ArrayList<Displayable> parameterizedWidgetArrayList = new ArrayList<>();
    /**
     * Identifier lookup used by nearly every script-facing method; a miss yields null, and several
     * getters dereference the result without a check, so their identifier must exist.
     */
    private transient HashMap<String, BaseWidget> widgetIdentifierMap = new HashMap<>();
    /**
     * Ordered widget list per subform key; next and previous navigation use it to walk inside a
     * subform.
     */
    private transient HashMap<String, ArrayList<BaseWidget>> subformIdentifierWidgetMap = new HashMap<>();
    /**
     * Lets notifyValidate choose the per-subform invalid set and lets navigation climb from a
     * subform into its parent list.
     */
    private transient HashMap<String, String> parentWidgetIdentiferMap = new HashMap<>();// Identifier child Identifier, Parent Identifier
    /**
     * Identifiers of top-level widgets whose last validation result had status 0; notifyValidate
     * adds and removes them.
     */
    private transient HashSet<String> invalidWidgetIdentifierMap = new HashSet<>();
    /**
     * Invalid child identifiers grouped by parent identifier; notifyValidate only looks up these
     * sets and never creates one, so each parent's set must already be present.
     */
    private transient HashMap<String, HashSet<String>> invalidSubformIWidgetIdentifierMap = new HashMap<>();
    /**
     * Child-record fields whose on-open and on-submit chains are run by raiseChildWidgetOnOpen and
     * raiseChildWidgetOnSubmit.
     */
    private transient HashMap<String, ChildRecordsField> childIdentifierWidgetMap = new HashMap<>();// Identifier, Widget

    /**
     * Null until evaluateScript first runs with non-empty text, and set back to null by free;
     * while null, every raiseEvent variant shows the script-not-found dialog instead of calling
     * the script.
     */
    private ScriptEngine jsExecuter;
    /**
     * formId is returned as text by getCurrentFormId; appid selects the app for local reference
     * searches and live tracking.
     */
    private long formId, appid;
    /**
     * Uid of the record being edited; keys hidden-state writes, the ModelCache eviction in free,
     * and the parent lookups in getParentFormId and getParentFormObjectId.
     */
    private String formObjectUid;
    /**
     * Uid of the parent record; when blank, getParentWidgetValue returns "" and
     * getParentWidgetVisibility returns false, and addNewChild and updateChilds store the child
     * uid list under it.
     */
    private String parentAssetObjectId;
    /**
     * The host form, held weakly; each use checks both the reference and its referent, and without
     * it getCurrentActivity returns null, so no dialogs can be shown.
     */
    private transient WeakReference<FormHost> widgetEventHandler;

    /**
     * Creates the handler on the main looper so that later posts from background callbacks still
     * run on the UI thread, and wraps the strong dialog list in the weak reference the dialog
     * helpers read.
     */
    public WidgetListManagerImp(long formId, String formObjectUid, long appid) {

        this.dialogArrayList = new ArrayList<>();
        this.handler = new Handler(Looper.getMainLooper());
        this.formId = formId;
        this.appid = appid;
        this.formObjectUid = formObjectUid;
        this.warningMetadata = new ArrayList<>();
        this.errorMetadata = new ArrayList<>();
        this.arrayListProgressDialogs = new WeakReference<>(dialogArrayList);
    }

    /**
     * Registers a dialog so that clearAllProgressDialogs can dismiss it later; a null dialog is
     * ignored.
     */
    private void addProgressDialog(ProgressDialog progressDialog) {
        if (progressDialog == null)
            return;

        if (arrayListProgressDialogs.get() != null)
            arrayListProgressDialogs.get().add(progressDialog);
    }

    /**
     * Dismisses only while the tracked list is non-empty and the host activity is alive.
     * Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices check
     * isFinishing alone. The dialog is not removed from the list here.
     */
    private void dismissDialog(ProgressDialog progressDialog) {
        if (arrayListProgressDialogs.get() != null && arrayListProgressDialogs.get().size() > 0 && progressDialog != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (getCurrentActivity() != null && !getCurrentActivity().isFinishing() && !getCurrentActivity().isDestroyed()) {
                    progressDialog.dismiss();
                }
            } else {
                if (getCurrentActivity() != null && !getCurrentActivity().isFinishing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * Fetches one record by uid, saves and caches it, queues its attached files for download, then
     * calls the named script function without arguments; a blank uid returns before any dialog is
     * shown.
     */
    private void downloadAssetObjectJson(String assetFormObjectId, String callbackFunction, boolean
            useCacheForRelatives) {

        if (CommonUtils.isBlank(assetFormObjectId))
            return;

        ActionLogger.logFormScriptFunction("downloadAssetObjectJson -> foid = " + assetFormObjectId + ", Callback function: " + callbackFunction);

        ProgressDialog progressDialog = createProgressDialog("Initializing Download");
        progressDialog.show();

        // A fresh random key for each call, passed with the request to fetchRecord.
        String key = UUID.randomUUID().toString();

        TaskHandler<AssetFormObject, AssetFormObject, ApiException, ApiException> taskHandler = new TaskHandler<AssetFormObject, AssetFormObject, ApiException, ApiException>() {
            @Override
            public ApiException mapError(ApiException apiException) {
                return apiException;
            }

            @Override
            public void handleError(ApiException apiException) {
                handleDownloadError(apiException);
            }

            @Override
            public AssetFormObject mapResult(AssetFormObject assetFormObject) {
                // The record is saved to the database and its values cached before handleResult
                // runs, so the script callback can already read them through the cache.
                return saveAndCache(assetFormObject);
            }

            @Override
            public void handleResult(AssetFormObject assetFormObject) {
                onDownloadResult(assetFormObject);
            }

            // A null record passes through as null, which makes onDownloadResult dismiss the
            // dialog and skip the callback.
            private AssetFormObject saveAndCache(AssetFormObject assetFormObject) {
                if (assetFormObject != null) {
                    assetFormObject.save(Cysavex.getContext());
                    assetFormObject.cacheValues();

                    ActionLogger.logFormScriptFunction("downloadAssetObjectJson: Object saved and cached -> foid = " + assetFormObjectId + ", Callback function: " + callbackFunction);
                    return assetFormObject;
                }

                return null;
            }

            // Dismisses the dialog directly, without the activity checks of dismissDialog, and
            // shows an extra toast when there is no network; the script callback is never raised
            // on the error path.
            private void handleDownloadError(ApiException e) {
                progressDialog.dismiss();

                if (!AppHelpers.isNetworkConnected()) {
                    new ToastHelper(Cysavex.getContext()).showLongMessage(Cysavex.getContext().getString(R.string.dialog_label_no_internet_for_download));
                }

                if (ErrorHandler.handleCommonError(e, Cysavex.getContext()))
                    return;
            }

            // Builds a download request from the file URLs found in the record's field JSON,
            // enqueues it, and then raises the script callback.
            private void onDownloadResult(AssetFormObject assetFormObject) {
                if (assetFormObject == null) {
                    dismissDialog(progressDialog);
                    return;
                }

                DownloadRequest downloadRequest = new DownloadRequest();

                // With no field JSON the request is enqueued with neither a name nor a file list
                // set.
                if (assetFormObject.getFieldValueJson() != null) {
                    // Parse File URL List
                    Map<String, String> fileUrls = FileUrlCollector.parseEntityForTest(assetFormObject.getFieldValueJson());
                    List<String> urls = new ArrayList<>();

                    // Only the URL values are kept; the map keys are dropped.
                    for (Map.Entry<String, String> entry : fileUrls.entrySet()) {
                        urls.add(entry.getValue());
                    }

                    downloadRequest.setName(assetFormObject.getUid());
                    downloadRequest.setFiles(urls);
                }

                dismissDialog(progressDialog);

                FileDownloadManager downloadManager = new FileDownloadManager();

                // A SecurityException from the download manager is printed and swallowed, so the
                // script callback still runs.
                try {
                    downloadManager.enqueue(downloadRequest.getName(), downloadRequest);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }

                // This toast is shown even after a successful fetch whenever the device is
                // offline, for example when the record was served from cache.
                if (!AppHelpers.isNetworkConnected()) {
                    new ToastHelper(Cysavex.getContext()).showLongMessage(Cysavex.getContext().getString(R.string.dialog_label_no_internet_for_download));
                }

                // A WidgetServiceException thrown by the callback is only printed here, so a
                // close-form request from it does not show its dialog.
                try {
                    raiseEvent(callbackFunction);
                } catch (WidgetServiceException e) {
                    e.printStackTrace();
                }
            }
        };

        TaskRepositoryImpl taskRepository = new TaskRepositoryImpl();
        taskRepository.fetchRecord(assetFormObjectId, key, useCacheForRelatives, false, taskHandler);
    }

    /**
     * Offline counterpart of fetchReferenceObjectsFromCloud: in the background it searches the
     * saved root records of formId for searchTerm and hands the result to callbackFunctionName as
     * JSON array text.
     */
    private void fetchReferenceObjectsFromLocalStorage(String referenceFormId, String formId, String
            searchTerm, String identifier, String refMethodParameter, String jsonParameters, String pageSize,
                                                       String pageNo, String callbackFunctionName) {

        // The dialog is shown before the background task starts and is dismissed by either the
        // result or the error callback.
        ProgressDialog progressDialog = createProgressDialog("Searching ");
        progressDialog.show();

        TaskHandler handler = new TaskHandler<JSONArray, JSONArray, ApiException, ApiException>() {

            @Override
            public ApiException mapError(ApiException apiException) {
                return logFetchError(apiException);
            }

            @Override
            public void handleError(ApiException apiException) {
                dismissOnError(apiException);
            }

            @Override
            public JSONArray mapResult(JSONArray jsonarray) {
                return jsonarray;
            }

            @Override
            public void handleResult(JSONArray jsonarray) {
                onFetchResult(jsonarray);
            }

            // Logs the error and returns it unchanged, so handleError receives the same exception.
            public ApiException logFetchError(ApiException apiException) {
                if (apiException != null) {
                    Logger.error("FetchReferenceError", apiException.getMessage());
                }

                return apiException;
            }

            public void dismissOnError(ApiException apiException) {
                dismissDialog(progressDialog);

            }

            // Dismisses without the activity checks of dismissDialog; a blank callback name means
            // the result is dropped after the dialog closes.
            public void onFetchResult(JSONArray jsonArray) {
                progressDialog.dismiss();

                if (!CommonUtils.isBlank(callbackFunctionName)) {
                    System.out.println("#Reference data offline = " + jsonArray);

                    raiseEventWithData(callbackFunctionName, jsonArray.toString());
                }
            }
        };

        // Runs on the TaskExecutor's background thread; only the JSON array crosses back to the
        // handler.
        TaskExecutor.getInstance().submit(new BackgroundTask<JSONArray, ApiException>(handler) {

            @Override
            protected JSONArray doInBackground() {
                AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
                dataManager.initCacheHelper();

                // Only records with status SAVED are returned; formId must be numeric text, since
                // Integer.parseInt throws NumberFormatException otherwise, and appid is narrowed
                // to int.
                List<AssetFormObject> assetFormObjects = dataManager.getRootRecords((int) appid, "SAVED", Integer.parseInt(formId), searchTerm);
                PlaceJsonWriter locationJsonWriter = new PlaceJsonWriter();
                JSONArray jsonArray = locationJsonWriter.toJsonArray(assetFormObjects);
                // Closes the data manager opened at the start of this task after the records have
                // been converted.
                dataManager.close();
                return jsonArray;
            }
        });
    }

    /**
     * Parses script-supplied JSON text; on malformed input it reports through scriptException and
     * returns null, which every caller treats as "do nothing".
     */
    private JSONArray getArrayFromString(String data) {
        JSONArray array = null;

        try {
            array = new JSONArray(data);
        } catch (JSONException e) {
            e.printStackTrace();
            scriptException(e);
        }

        return array;
    }

    /**
     * Unwraps an exception thrown inside the script engine; when the inner exception is a
     * WidgetServiceException it is routed to handleWidgetServiceException and true tells
     * scriptException not to show a generic dialog.
     */
    private boolean handleWrappedException(WrappedException wrappedException) {
        if (wrappedException != null) {
            Exception exception = (Exception) wrappedException.getWrappedException();

            if (exception instanceof WidgetServiceException) {
                handleWidgetServiceException((WidgetServiceException) exception);

                return true;
            }
        }

        return false;
    }

    /**
     * Recomputes a child record's list-display fields from its own values: it merges the child
     * form definition with the record's field JSON, builds a temporary widget manager from the
     * result, derives submit data from those widgets and copies it onto the record. Nothing is
     * saved here; callers save afterwards.
     */
    private void listViewUpdate(FormItem form, AssetFormObject assetObject) {
        WidgetListManagerImp widgetListManager;

        try {
            String formName = form.getFormFile();
            String fieldJSON = assetObject.getFieldValueJson();

            JSONArray mergedJSON = FieldMerger.mergeFieldValues(formName, fieldJSON);

            widgetListManager = WidgetFactory.buildWidgetListManager(mergedJSON, form.getFormId(), assetObject.getUid(), true, null, true);
        } catch (WidgetFactory.WidgetLoadException e) {
            widgetListManager = e.getWidgetListManager();
        }

        widgetListManager.setParentAssetObjectId(assetObject.getParentUid());

        MapWidgetLookup widgetLookup = new MapWidgetLookup(widgetListManager.getWidgetIdentifierMap());
        // The lookup reads values from the temporary manager's widgets, not from this form's
        // widgets.
        FormUtils.SubmitData data = FormUtils.buildSubmitData(widgetLookup, form);

        // Fixed field mapping: remarks to title, status to subtitle, codeDesc to thumbnail, code
        // to source name and statusImage to target name.
        assetObject.setTitle(data.remarks);
        assetObject.setSubtitle(data.status);
        assetObject.setAssetFormId(form.getFormId());
        assetObject.setLatitude(data.latitude);
        assetObject.setLongitude(data.longitude);
        if (Cysavex.logCat) {
            Log.d(AndromedaDataManager.logTag, "listViewUpdate");
            Log.d(AndromedaDataManager.logTag, "asset longitude");
            Log.d(AndromedaDataManager.logTag, String.valueOf(data.longitude));
            Log.d(AndromedaDataManager.logTag, String.valueOf(assetObject.getLongitude()));
        }
        assetObject.setThumbnail(data.codeDesc);
        assetObject.setSourceName(data.code);
        assetObject.setTargetName(data.statusImage);
    }

    /**
     * Common error path for script failures. It logs the message, returns silently when there is
     * no live activity, lets handleWrappedException take wrapped WidgetServiceExceptions, and
     * otherwise shows a dialog using the message as title and the localized message as body.
     */
    private void scriptException(Exception exception) {

        try {
            Cysavex.log("----->" + exception.getLocalizedMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (getCurrentActivity() == null || getCurrentActivity().isFinishing())
            return;

        if (exception instanceof WrappedException) {
            if (handleWrappedException((WrappedException) exception))
                return;
        }

        AppHelpers.showMessageDialog(getCurrentActivity(), exception.getMessage(), exception.getLocalizedMessage(), "ok");
    }

    /**
     * Shown when an event is raised before any script has been evaluated; skipped when there is no
     * live activity.
     */
    private void scriptNotFound() {
        if (getCurrentActivity() == null || getCurrentActivity().isFinishing())
            return;

        AppHelpers.showMessageDialog(getCurrentActivity(), "Error", "This version of the form is not supported in this update.\nPlease logout and re-login or contact support@vendor.example", "ok");
    }

    /**
     * Non-cancelable dialog whose OK button finishes the host activity, so the form closes when
     * the script version is too new.
     */
    private void scriptNotSupported() {
        if (getCurrentActivity() == null)
            return;

        AppHelpers.showDialogWithListener(getCurrentActivity(),
                R.string.dialog_not_supported_formscript_veriosn_title,
                R.string.dialog_not_supported_formscript_veriosn_message,
                R.string.ok,
                false,
                (dialog, which) -> getCurrentActivity().finish());
    }

    /**
     * Applies script-driven visibility to a widget and, for group headers, to the children the
     * form cache lists for that header. The record id, form id and type come from the live widget
     * when it is in the map; otherwise from the first widget in the list plus a form-cache type
     * lookup. When neither yields a non-zero record id, nothing is written.
     */
    private void setVisibility(String identifier, boolean value, FormValueStore objectCache, FormMetaStore
            formCache) {
        BaseWidget w = widgetIdentifierMap.get(identifier);

        // This local formId shadows the field and holds the widget's record id, which gates the
        // whole update below.
        long formId = 0;
        String wType = "";
        String wFormId = "";

        if (w == null) {
            if (widgetArrayList.size() > 0) {
                formId = widgetArrayList.get(0).getRecordId();
                wFormId = widgetArrayList.get(0).getFormId();
                wType = formCache.getType(formId, identifier);
            }
        } else {
            formId = w.getRecordId();
            wFormId = w.getFormId();
            wType = w.getType();
        }

        if (formId != 0) {
            // The visible flag is written to the cache even when the widget is not in this
            // manager, so the cached state for that identifier still changes.
            objectCache.setVisible(wFormId, identifier, value);

            // For a live widget, visibility, hidden state, the cached header-expanded state (1 or
            // 0) and enabled state are all set from the one boolean.
            if (w != null) {
                w.setVisible(value);
                setWidgetHidden(w, value, objectCache, formCache);
                objectCache.setHeaderExpandCollapseState(formObjectUid, identifier, value ? 1 : 0);
                w.setEnabled(value);
            }

            if ("groupheader-widget".equals(wType)) {
                Logger.error("GroupHeaderViaFS", "GH identifier: " + identifier + ", Expanded state from cache : " + objectCache.getHeaderExpandCollapseState(wFormId, identifier));

                String[] childIdentifiers = formCache.getHeaderElements(formId, identifier);

                // Each child is read back from the cache after writing, so its visible and enabled
                // state reflect the stored value.
                for (String childIdentifier : childIdentifiers) {
                    BaseWidget childWidget = widgetIdentifierMap.get(childIdentifier);
                    objectCache.setVisible(wFormId, childIdentifier, value);

                    childWidget.setVisible(objectCache.isVisible(wFormId, childIdentifier));
                    setWidgetHidden(childWidget, value, objectCache, formCache);
                    childWidget.setEnabled(objectCache.isVisible(wFormId, childIdentifier));
                    objectCache.setHeaderExpandCollapseState(wFormId, childIdentifier, value ? 1 : 0);
                }
            }
        }
    }

    /**
     * Stores the hidden flag in the object cache under this record's uid and on the widget itself;
     * a null widget is skipped.
     */
    private void setWidgetHidden(BaseWidget w, boolean value, FormValueStore objectCache, FormMetaStore formCache) {
        if (w != null) {
            objectCache.setHidden(formObjectUid, w.getIdentifier(), value);

            w.setHidden(value);
        }
    }

    /**
     * Linear membership test over a uid array; for example ["a","b"] contains "b" but not "c".
     */
    private boolean containsUid(JSONArray array, String uid) {
        for (int i = 0; i < array.length(); i++) {
            if (array.optString(i).equals(uid)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Shared tail of the setWidgetValue overloads: applies the value, records analytics and the
     * script log, lets the host refresh the field through canOpenField, and mirrors the widget's
     * resulting value into the cache with both setValue and putValueEverywhere before releasing
     * it.
     */
    private void updateWidgetValue(BaseWidget widget, String identifier, String value) {
        widget.setValue2(value);
        AnalyticsTracker.getInstance().trackWidgetValueSet(identifier, value);
        ActionLogger.logFormScriptFunction("setWidgetValue -> identifier = " + identifier + ", value: " + value);

        if (widgetEventHandler != null && widgetEventHandler.get() != null) {
            widgetEventHandler.get().canOpenField(widget);
        }

        FormValueStore objectCache = CacheFactory.getFormObjectCache();
        // The cache receives widget.getValue() after setValue2, that is, the value as the widget
        // stored it rather than the raw argument.
        objectCache.setValue(widget.getFormId(), widget.getIdentifier(), widget.getValue());

        objectCache.putValueEverywhere(widget.getFormId(), widget.getIdentifier(), widget.getValue());

        objectCache.release();
    }

    /**
     * Creates one DRAFT child record per element of the children JSON array and appends their uids
     * to the child-records widget's value. It runs only while the host has pending changes, the
     * identifier is non-blank and children parses as a JSON array, and only when the identifier
     * names a ChildRecordsField.
     */
    public void addNewChild(String identifier, String children) {
        if (widgetEventHandler != null && widgetEventHandler.get() != null && widgetEventHandler.get().hasPendingChanges() && !AppHelpers.isBlank(identifier) && CommonUtils.isValidJsonArray(children)) {
            BaseWidget widget = widgetIdentifierMap.get(identifier);

            if (widget instanceof ChildRecordsField) {
                ActionLogger.logFormScriptFunction("addNewChild: Identifier = " + identifier + ", Value: " + children);

                ChildRecordsField scannerWidget = (ChildRecordsField) widget;// Child widget
                AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
                dataManager.initCacheHelper();

                // Child form definition; its form file is the base that each new record's field
                // array is built from.
                FormItem f = dataManager.getStoredForm(scannerWidget.getChildForm());// Child Form Item

                JSONArray childArray = null;// Array of child form object to be added

                try {
                    childArray = new JSONArray(children);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONArray array = new JSONArray();// Final Array

                // An existing value that is not a valid JSON array is replaced: the uid list
                // starts empty.
                if (CommonUtils.isValidJsonArray(scannerWidget.getValue())) {
                    try {
                        array = new JSONArray(scannerWidget.getValue());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                for (int i = 0; i < childArray.length(); i++) {

                    AssetFormObject assetFormObject = new AssetFormObject();
                    assetFormObject.setAssetFormId(scannerWidget.getChildForm());
                    // The parent uid is whatever the widget's getRecords returns.
                    assetFormObject.setParentUid(scannerWidget.getRecords());

                    // The third argument is one more than the current uid count, and the count
                    // grows by one each pass: with 2 existing children and 2 new ones, the new
                    // records get 3 and then 4.
                    assetFormObject.setFieldValueJson(String.valueOf(FieldMerger.buildFieldArray(f.getFormFile(), String.valueOf(childArray.optJSONObject(i)), array.length() + 1)));
                    assetFormObject.setStatus("DRAFT");
                    assetFormObject.cacheValues();

                    // Sets title, subtitle, location and the other list-display fields from the
                    // merged values before the record is saved.
                    listViewUpdate(f, assetFormObject);

                    assetFormObject.save(Cysavex.getContext());

                    array.put(assetFormObject.getUid());
                }

                // The widget takes the full uid list as JSON text, and that same text is cached
                // under the parent record uid.
                scannerWidget.setValue2(array.toString());

                FormValueStore objectCache = CacheFactory.getFormObjectCache();
                objectCache.setValue(parentAssetObjectId, identifier, scannerWidget.getValue());

                if (widgetEventHandler != null && widgetEventHandler.get() != null) {
                    widgetEventHandler.get().canOpenField(widget);
                }

                dataManager.close();
            }

        }
    }

    /**
     * Returns the host's isFormValid result, or false when there is no host.
     */
    public boolean androidCheckAndDozePermission() {
        if (widgetEventHandler != null && widgetEventHandler.get() != null) {
            return widgetEventHandler.get().isFormValid();
        }

        return false;
    }

    /**
     * Checks the device's last stored location against each region in the geofence widget's JSON
     * value. At the first region whose fence is built and does not contain the point, it writes
     * the JSON back with "result": false through setWidgetValue and stops. If every region
     * contains the point, nothing is written.
     */
    public void applyGeoFence(String identifier) {
        BaseWidget widget = widgetIdentifierMap.get(identifier);

        if (widget instanceof GeofenceWidget) {
            String values = ((GeofenceWidget) widget).getValue();

            if (!values.equals("")) {
                try {
                    LocationPreferences locationPreferences = new LocationPreferences(Cysavex.getContext());

                    LatLng latLngCenter = new LatLng(locationPreferences.getLatitude(), locationPreferences.getLongitude());

                    JSONObject jsonObject = new JSONObject(values);
                    // The value must be a JSON object with a "regions" array; a missing array
                    // throws JSONException, which is shown through scriptException.
                    JSONArray jsonArray = jsonObject.getJSONArray("regions");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject region = jsonArray.getJSONObject(i);

                        FenceFactory fenceFactory = FenceFactory.getInstance();
                        fenceFactory.setJson(region);

                        // A region that builds no fence is skipped, as GeofenceWidget does.
                        Fence fence = fenceFactory.buildFence();
                        if (fence != null && !fence.isInside(latLngCenter)) {
                            jsonObject.put("result", false);
                            setWidgetValue(identifier, jsonObject.toString());

                            return;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    scriptException(e);
                }
            }
        }
    }

    /**
     * Delegates the call to FormValidator with this object as listener; onAPISuccess and
     * onAPIError then raise the script function named apiName with the response data.
     */
    public void callAPI(String apiName, String endPoint, String parameters, String
            headers, String callback) {
        Cysavex.saveLog(apiName + " " + "API called");

        FormValidator formValidator = FormValidator.getInstance();
        formValidator.checkForm(apiName, endPoint, parameters, this, headers, callback);
    }

    /**
     * Stores the colour as the option value of the widget's list position through the host; the
     * caller string picks the sticky or normal list.
     */
    public void changePathColor(String identifier, String color) {
        Logger.error("FS", "Identifier = " + identifier + ", Data = " + color);

        if (widgetEventHandler != null && widgetEventHandler.get() != null && widgetEventHandler.get().hasPendingChanges()) {
            BaseWidget widget = widgetIdentifierMap.get(identifier);

            if (widget != null) {
                WidgetPosition widgetPosition = new WidgetPosition(widget.getOrder(), widget.getDisplayIndex(), widget);

                widgetEventHandler.get().saveOptionValue(widgetPosition, color, getCallerFromWidget
                        (widget));
            }
        }
    }

    /**
     * Tries to dismiss every tracked dialog and then empties the list, so later dismissDialog
     * calls for those dialogs do nothing.
     */
    public void clearAllProgressDialogs() {
        if (arrayListProgressDialogs.get() != null) {
            for (int i = 0; i < arrayListProgressDialogs.get().size(); i++) {
                dismissDialog(arrayListProgressDialogs.get().get(i));
            }

            arrayListProgressDialogs.get().clear();
        }
    }

    public void clearFormScriptLog() {
        try {
            Cysavex.clearFormScriptLog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always throws; handleWidgetServiceException maps code 3 to a parsed message dialog that uses
     * formRemoveHandler.
     */
    public void closeForm(String message) throws WidgetServiceException {
        throw new WidgetServiceException(3, message);
    }

    /**
     * Ids of zero or below are ignored.
     */
    public void createNewAsset(long formId) {
        if (formId > 0) {
            EventNavigator.getInstance().openCreateAsset(getCurrentActivity(), formId);
        }
    }

    /**
     * Builds a dialog that cannot be dismissed by the user, so it stays until code dismisses it; a
     * blank title falls back to "Loading". It needs the host activity as its context, is
     * registered for clearAllProgressDialogs, and the caller must call show().
     */
    public ProgressDialog createProgressDialog(String title) {
        ProgressDialog progress = new ProgressDialog(getCurrentActivity());
        progress.setMessage(CommonUtils.isBlank(title) ? "Loading" : title);
        progress.setCanceledOnTouchOutside(false);
        progress.setCancelable(false);

        addProgressDialog(progress);

        return progress;
    }

    /**
     * Any exception is printed and swallowed so the script call itself never fails.
     */
    public void downloadAndCacheAssetFormObject(String assetFormObjectId, String
            functionName, boolean useCache) {

        try {
            downloadAssetObjectJson(assetFormObjectId, functionName, useCache);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the three-argument form with useCache false.
     */
    public void downloadAndCacheAssetFormObject(String assetFormObjectId, String functionName) {
        try {
            downloadAndCacheAssetFormObject(assetFormObjectId, functionName, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compiles the form script into a single engine instance that later events reuse. Empty
     * on_load, on_submit and on_draft functions are put in front of the script so those events
     * always resolve; since later JavaScript function declarations replace earlier ones, a script
     * that defines them wins. Null or empty text is ignored.
     */
    public void evaluateScript(String formScript) {

        if (formScript == null || formScript.equals(""))
            return;

        if (jsExecuter == null) {
            jsExecuter = new ScriptEngine();
        }


        try {
            String fileDateString = "function on_load(ws){}" + "function on_submit(ws){}" + "function on_draft(ws){}";
            fileDateString += formScript;

            jsExecuter.evaluate(fileDateString);
        } catch (Exception exception) {
            exception.printStackTrace();

            scriptException(exception);
        }
    }

    /**
     * Syncs the list's group expansion with group state: visible groups, and the group whose
     * identifier equals WidgetGroup.identifierKey, are expanded only when enabled and otherwise
     * left as they are, while all other groups are collapsed. Index i is used as the list's group
     * position, so displayedGroup must be in adapter order.
     */
    public void expandAllValidGroupHeaders(ArrayList<WidgetGroup> displayedGroup, ExpandableListView
            listView) {
        if (listView != null) {
            for (int i = 0; i < displayedGroup.size(); i++) {
                BaseWidget baseWidget = displayedGroup.get(i);
                WidgetGroup widgetGroup = (WidgetGroup) baseWidget;

                if (widgetGroup.isVisible() || widgetGroup.getIdentifier().equals(WidgetGroup.identifierKey)) {
                    if (widgetGroup.isEnabled()) {
                        listView.expandGroup(i);
                    }

                } else {
                    listView.collapseGroup(i);
                }
            }
        }
    }

    /**
     * Same expansion rules as the ExpandableListView overload, applied through the recycler item
     * manager.
     */
    public void expandAllValidGroupHeaders(ArrayList<WidgetGroup> displayedGroup, RecyclerViewExpandableItemManager itemManager) {
        if (itemManager != null) {
            for (int i = 0; i < displayedGroup.size(); i++) {
                BaseWidget baseWidget = displayedGroup.get(i);
                WidgetGroup widgetGroup = (WidgetGroup) baseWidget;

                if (widgetGroup.isVisible() || widgetGroup.getIdentifier().equals(WidgetGroup.identifierKey)) {
                    if (widgetGroup.isEnabled()) {
                        itemManager.expandGroup(i);
                    }

                } else {
                    itemManager.collapseGroup(i);
                }
            }
        }
    }

    /**
     * Expands visible groups and the identifierKey group regardless of enabled state and never
     * collapses any; unlike the overload above, a null list view is not checked.
     */
    public void expandAllVisibleGroupHeaders(ArrayList<WidgetGroup> displayedGroup, ExpandableListView
            listView) {
        for (int i = 0; i < displayedGroup.size(); i++) {
            BaseWidget baseWidget = displayedGroup.get(i);
            WidgetGroup widgetGroup = (WidgetGroup) baseWidget;

            if (widgetGroup.isVisible() || widgetGroup.getIdentifier().equals(WidgetGroup.identifierKey)) {
                listView.expandGroup(i);
            }
        }
    }

    /**
     * Recycler counterpart of the overload above; only called with the adapter's item manager
     * after a filter is cleared.
     */
    public void expandAllVisibleGroupHeaders(ArrayList<WidgetGroup> displayedGroup, RecyclerViewExpandableItemManager itemManager) {
        for (int i = 0; i < displayedGroup.size(); i++) {
            BaseWidget baseWidget = displayedGroup.get(i);
            WidgetGroup widgetGroup = (WidgetGroup) baseWidget;

            if (widgetGroup.isVisible() || widgetGroup.getIdentifier().equals(WidgetGroup.identifierKey)) {
                itemManager.expandGroup(i);
            }
        }
    }


    /**
     * Loads one page of reference items from the server and passes them to callbackFunctionName as
     * JSON array text. When identifier names a widget, that widget's parameters and reference form
     * replace jsonParameters and formId. Blank ids send an error message string to the callback
     * instead of an array.
     */
    public void fetchReferenceObjectsFromCloud(String referenceFormId, String formId, String
            searchTerm, String identifier, String refMethodParameter, String jsonParameters, String pageSize,
                                               String pageNo, String callbackFunctionName) {
        if (CommonUtils.isBlank(referenceFormId) || CommonUtils.isBlank(formId)) {
            raiseEventWithData(callbackFunctionName, "Form Id or Reference Form Id is missing");
            return;
        }

        String serverFormId = formId;
        String serverReferenceMethodParameter = jsonParameters;
        String serverIdentifier = "";

        if (!CommonUtils.isBlank(identifier)) {
            serverIdentifier = identifier;
            HashMap<String, BaseWidget> widgetMap = getWidgetIdentifierMap();
            // The cast requires the identifier to name a ChoiceListWidget or to be absent from the
            // map.
            ChoiceListWidget choiceListWidget = (ChoiceListWidget) widgetMap.get(identifier);

            if (choiceListWidget != null) {
                serverReferenceMethodParameter = choiceListWidget.getParameters();
                serverFormId = String.valueOf(choiceListWidget.getReferenceForm());
            }
        }

        // Defaults for blank input: empty search term, page size 10, page 1, start index 1 and
        // "{}" parameters; for example pageSize "" with pageNo "3" requests 10 items of page 3.
        String term = CommonUtils.isBlank(searchTerm) ? "" : searchTerm;
        String srId = CommonUtils.isBlank(pageSize) ? "10" : pageSize;// Page Size
        String page = CommonUtils.isBlank(pageNo) ? "1" : pageNo;// Page No
        String searchStartIndex = CommonUtils.isBlank(refMethodParameter) ? "1" : refMethodParameter;
        String systemParameters = CommonUtils.isBlank(serverReferenceMethodParameter) ? new JSONObject().toString() : serverReferenceMethodParameter;// System Parameters
        String key = UUID.randomUUID().toString();

        ProgressDialog progressDialog = createProgressDialog("Searching ");
        progressDialog.show();
        ApiServiceImpl apiService = new ApiServiceImpl();
        // Start index, page size and page number are parsed with Integer.valueOf, so non-numeric
        // text throws NumberFormatException.
        apiService.loadWidgetItems(String.valueOf(serverFormId), String.valueOf(referenceFormId), serverIdentifier, term, systemParameters, Integer
                .valueOf(searchStartIndex), Integer.valueOf(srId), Integer.valueOf(page), key, new TaskHandler<JSONArray, JSONArray, ApiException, ApiException>() {
            @Override
            public ApiException mapError(ApiException apiException) {
                return null;
            }

            @Override
            public void handleError(ApiException apiException) {
                onCloudError(apiException);
            }

            @Override
            public JSONArray mapResult(JSONArray jsonArray) {
                return jsonArray;
            }

            @Override
            public void handleResult(JSONArray jsonArray) {
                onCloudResult(jsonArray);
            }

            // On failure the dialog is closed and the script callback is not called.
            public void onCloudError(ApiException apiException) {
                dismissDialog(progressDialog);
            }

            public void onCloudResult(JSONArray jsonArray) {
                dismissDialog(progressDialog);

                if (!CommonUtils.isBlank(callbackFunctionName)) {
                    System.out.println("#Reference data" + jsonArray);

                    raiseEventWithData(callbackFunctionName, jsonArray.toString());
                }
            }
        });
    }

    /**
     * Debounced search over widget prompts for the ExpandableListView form.
     * removeCallbacksAndMessages(null) cancels every pending post on the shared handler, not just
     * an earlier filter, and the new filter runs 300 ms later. A blank query restores the adapter;
     * otherwise each visible group is copied with only its visible children whose prompt contains
     * the query, ignoring case.
     */
    public void filterWidgets(Activity activity, String query, ExpandableListView listView, final
    FormExpandableListAdapter widgetExpandableAdapter) {
        if (widgetExpandableAdapter == null)
            return;

        getHandler().removeCallbacksAndMessages(null);
        // Stops the window resizing around the keyboard while the list rebuilds; input mode
        // returns to adjust-pan one second after the filter runs.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        getHandler().postDelayed(() -> {
            Logger.error("SearchWidgets", "Query = " + query);

            if (CommonUtils.isBlank(query)) {
                widgetExpandableAdapter.resetFilter();
            } else {

                ArrayList<WidgetGroup> filteredGroups = new ArrayList<>();


                for (int i = 0; i < widgetExpandableAdapter.getAllGroups().size(); i++) {
                    WidgetGroup group = widgetExpandableAdapter.getAllGroups().get(i);

                    if (group.isVisible() || group.getIdentifier().equals(WidgetGroup.identifierKey)) {

                        // Groups are copied so that trimming the children does not alter the
                        // adapter's full group list.
                        WidgetGroup newGroup = new WidgetGroup();
                        try {
                            WidgetGroup.copyState(group, newGroup);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        ArrayList<BaseWidget> displayChildren = new ArrayList<>();
                        boolean flag = false;

                        for (int j = 0; j < group.getChildren().size(); j++) {
                            BaseWidget child = group.getChildren().get(j);

                            // Case folding uses Locale.ROOT so the match does not depend on the
                            // device language: query "Pump" matches prompt "pump id".
                            if (child.isVisible() && child.getPrompt().toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) {
                                displayChildren.add(child);
                                flag = true;
                            }
                        }

                        // Groups with no matching child are left out entirely, headers included.
                        if (flag) {
                            Logger.error("AddedGH", "GH count = " + filteredGroups.size());
                            newGroup.getChildren().clear();
                            newGroup.getChildren().addAll(displayChildren);
                            filteredGroups.add(newGroup);
                        }
                    }
                }

                Logger.error("AddedGH", "GH count = " + filteredGroups.size());
                widgetExpandableAdapter.filterGroups(filteredGroups);
            }

            widgetExpandableAdapter.notifyDataSetChanged();
            // Groups are expanded after every filter, including a reset, so matches are not hidden
            // inside collapsed headers.
            expandAllVisibleGroupHeaders(widgetExpandableAdapter.getGroups(), listView);

            getHandler().postDelayed(() -> activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN), 1000);
        }, 300);
    }

    /**
     * RecyclerView counterpart of the filter above: same debounce and matching, no soft-input
     * change, and headers are re-expanded only when the query is blank.
     */
    public void filterWidgets(Activity activity, String query, RecyclerView recyclerView, final
    FormExpandableAdapter formExpandableAdapter) {
        if (formExpandableAdapter == null)
            return;

        getHandler().removeCallbacksAndMessages(null);

        getHandler().postDelayed(() -> {
            Logger.error("SearchWidgets", "Query = " + query);

            if (CommonUtils.isBlank(query)) {
                formExpandableAdapter.clearFilter();
            } else {

                ArrayList<WidgetGroup> filteredGroups = new ArrayList<>();

                for (int i = 0; i < formExpandableAdapter.getAllGroups().size(); i++) {
                    WidgetGroup group = formExpandableAdapter.getAllGroups().get(i);

                    if (group.isVisible() || group.getIdentifier().equals(WidgetGroup.identifierKey)) {

                        WidgetGroup newGroup = new WidgetGroup();
                        try {
                            WidgetGroup.copyState(group, newGroup);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        ArrayList<BaseWidget> displayChildren = new ArrayList<>();
                        boolean flag = false;

                        for (int j = 0; j < group.getChildren().size(); j++) {
                            BaseWidget child = group.getChildren().get(j);

                            if (child.isVisible() && child.getPrompt().toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) {
                                displayChildren.add(child);
                                flag = true;
                            }
                        }

                        if (flag) {
                            Logger.error("AddedGH", "GH count = " + filteredGroups.size());
                            newGroup.getChildren().clear();
                            newGroup.getChildren().addAll(displayChildren);
                            filteredGroups.add(newGroup);
                        }
                    }
                }

                Logger.error("AddedGH", "GH count = " + filteredGroups.size());
                formExpandableAdapter.applyFilter(filteredGroups);
            }

            formExpandableAdapter.refreshGroups();

            if (CommonUtils.isBlank(query)) {
                expandAllVisibleGroupHeaders(formExpandableAdapter.getVisibleGroups(), formExpandableAdapter.getItemManager());
            }
        }, 300);
    }

    /**
     * Releases everything this manager holds: all widget collections and invalid sets, the script
     * engine, the record's model-cache entry, the weak references and the tracked dialogs.
     * Afterwards any raised event shows the script-not-found dialog.
     */
    public void free() {
        widgetArrayList.clear();
        widgetIdentifierMap.clear();
        parentWidgetIdentiferMap.clear();
        subformIdentifierWidgetMap.clear();
        childIdentifierWidgetMap.clear();
        parameterizedWidgetArrayList.clear();
        invalidWidgetIdentifierMap.clear();
        invalidSubformIWidgetIdentifierMap.clear();
        if (widgetValidateNotifier != null) {
            widgetValidateNotifier.clear();
        }
        widgetGroupHeaderArrayList.clear();
        widgetStickGroupHeaderArrayList.clear();

        if (jsExecuter != null) {
            jsExecuter.close();
            jsExecuter = null;
        }

        ModelCache.getInstance().evict(formObjectUid);

        if (widgetEventHandler != null) {
            widgetEventHandler.clear();
        }

        if (activateUpcomingAction != null) {
            activateUpcomingAction.clear();
        }

        if (formRemoveHandler != null) {
            formRemoveHandler.clear();
        }

        clearAllProgressDialogs();
    }

    /**
     * Only a sticky value of exactly 1 selects the sticky list; every other value selects the
     * normal list.
     */
    public String getCallerFromWidget(BaseWidget widget) {
        if (widget.getSticky() == 1) {
            return "STICKY_WIDGET_LIST";
        } else {
            return "NORMAL_WIDGET_LIST";
        }
    }

    public HashMap<String, ChildRecordsField> getChildIdentifierWidgetMap() {
        return childIdentifierWidgetMap;
    }

    @Override
    public Activity getCurrentActivity() {
        // Returns null when no host has been set or the host has been collected; dialog helpers in
        // this class check for that.
        if (widgetEventHandler != null && widgetEventHandler.get() != null) {
            return widgetEventHandler.get().getCurrentActivity();
        }

        return null;
    }

    /**
     * The numeric form id is returned as decimal text, e.g. 42 becomes "42".
     */
    public String getCurrentFormId() {
        ActionLogger.logFormScriptFunction("getCurrentFormId: " + formId);

        return formId + "";
    }

    public String getCurrentFormObjectId() {
        ActionLogger.logFormScriptFunction("getCurrentFormObjectId: " + formObjectUid);

        return formObjectUid;
    }

    // Get Phone Height in Pixel
    public int getDeviceHeight(Activity activity) {
        // Uses the default display's metrics of the given activity.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        return displayMetrics.heightPixels;
    }

    /**
     * Reads a value for any record uid from the shared object cache, not only for this record.
     */
    public String getFormObjectWidgetValue(String formObjectUid, String identifier) {
        FormValueStore objectCache = CacheFactory.getFormObjectCache();
        String value = objectCache.getValue(formObjectUid, identifier);
        objectCache.release();

        ActionLogger.logFormScriptFunction("getFormObjectWidgetValue: FOID = " + formObjectUid + ", Identifier = " + identifier + ", Value: " + value);

        return value;
    }

    @Override
    public ArrayList<WidgetGroup> getGroupHeaderWidgetArrayList() {
        return widgetGroupHeaderArrayList;
    }

    /**
     * Rebuilds the main-looper handler when it is null, which covers an instance restored by
     * deserialization.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        return handler;
    }

    public HashMap<String, HashSet<String>> getInvalidSubformIWidgetIdentifierMap() {
        return invalidSubformIWidgetIdentifierMap;
    }

    public HashSet<String> getInvalidWidgetIdentifierMap() {
        return invalidWidgetIdentifierMap;
    }

    /**
     * Caps the sticky list at a percentage of the screen height, taken from an integer resource.
     * Multiplying before dividing keeps integer precision: a height of 1999 px at 33 percent gives
     * 659 px.
     */
    public int getMaxHeightForStickyList(Activity context) {

        int percent = Cysavex.getContext().getResources().getInteger(R.integer.max_sticky_list_height_percent);

        return getDeviceHeight(context) * percent / 100;// Max height in pixel for sticky group header list view
    }

    public ArrayList<Displayable> getParameterizedWidgetArrayList() {
        return parameterizedWidgetArrayList;
    }

    /**
     * Returns, as text, the form id the data manager has on record for this record's uid.
     */
    public String getParentFormId() {
        AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
        int id = dataManager.getRecordFormId(formObjectUid);

        ActionLogger.logFormScriptFunction("getParentFormId: " + id);

        return id + "";
    }

    /**
     * Returns the parent uid the data manager has on record for this record's uid.
     */
    public String getParentFormObjectId() {
        AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
        String id = dataManager.getParentRecordUid(formObjectUid);

        ActionLogger.logFormScriptFunction("getParentFormObjectId: " + id);

        return id;
    }

    public HashMap<String, String> getParentWidgetIdentiferMap() {
        return parentWidgetIdentiferMap;
    }

    /**
     * Reads the value from the cache entry of the parent record.
     */
    public String getParentWidgetValue(String identifier) {

        if (!CommonUtils.isBlank(parentAssetObjectId)) {
            FormValueStore objectCache = CacheFactory.getFormObjectCache();
            String value = objectCache.getValue(parentAssetObjectId, identifier);
            objectCache.release();

            ActionLogger.logFormScriptFunction("getParentWidgetValue: Identifier = " + identifier + ", Value: " + value);

            return value;
        } else {
            return "";
        }

    }

    public boolean getParentWidgetVisibility(String identifier) {
        if (!CommonUtils.isBlank(parentAssetObjectId)) {
            FormValueStore objectCache = CacheFactory.getFormObjectCache();
            boolean isVisible = objectCache.isVisible(parentAssetObjectId, identifier);
            objectCache.release();

            ActionLogger.logFormScriptFunction("getParentWidgetVisibility: Identifier = " + identifier + ", Value: " + isVisible);

            return isVisible;
        } else {
            return false;
        }
    }

    /**
     * The widget's order is used as the group position and its display index as the child
     * position; any failure yields -1.
     */
    public int getPositionFromWidget(BaseWidget widget, ExpandableListView widgetListView) {
        try {
            return getWidgetFlatPositionFrom(widget.getOrder(), widget.getDisplayIndex(), widgetListView);
        } catch (Exception e) {
            e.printStackTrace();

            return -1;
        }
    }

    public int getPositionFromWidget(BaseWidget widget, RecyclerViewExpandableItemManager itemManager) {
        try {
            return getWidgetFlatPositionFrom(widget.getOrder(), widget.getDisplayIndex(), itemManager);
        } catch (Exception e) {
            e.printStackTrace();

            return -1;
        }
    }

    /**
     * Returns "" unless the identifier names a choice list whose sub-type is reference_list.
     */
    public String getReferenceFormId(String identifier) {
        BaseWidget widget = widgetIdentifierMap.get(identifier);
        String formId = "";

        if (widget instanceof ChoiceListWidget) {
            if (widget.getSubType().equals("reference_list")) {
                formId = "" + ((ChoiceListWidget) widget).getReferenceForm();
            }
        }

        return formId;
    }

    public HashMap<String, ArrayList<BaseWidget>> getSubformIdentifierWidgetMap() {
        return subformIdentifierWidgetMap;
    }

    @Override
    public ArrayList<BaseWidget> getWidgetArrayList() {
        return widgetArrayList;
    }

    /**
     * Returns "" when the widget is missing or its custom data is blank.
     */
    public String getWidgetCustomData(String identifier) {
        BaseWidget baseWidget = widgetIdentifierMap.get(identifier);
        String customData = "";

        if (baseWidget != null && !CommonUtils.isBlank(baseWidget.getCustomData())) {
            customData = baseWidget.getCustomData();

        }

        return customData;
    }

    /**
     * A negative child position addresses the group header row itself: (2, -1) gives the flat row
     * of group 2's header, (2, 0) its first child. Errors return -1.
     */
    public int getWidgetFlatPositionFrom(int groupPosition, int childPosition, ExpandableListView
            listView) {
        try {
            return listView.getFlatListPosition(childPosition < 0 ? ExpandableListView.getPackedPositionForGroup(groupPosition)
                    : ExpandableListView.getPackedPositionForChild(groupPosition, childPosition));
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Same rule as the ExpandableListView overload, translated through the recycler item manager.
     */
    public int getWidgetFlatPositionFrom(int groupPosition, int childPosition, RecyclerViewExpandableItemManager itemManager) {
        try {
            if (childPosition < 0) {
                return itemManager.getFlatPosition(RecyclerViewExpandableItemManager.getPackedPositionForGroup(groupPosition));
            }

            return itemManager.getFlatPosition(RecyclerViewExpandableItemManager.getPackedPositionForChild(groupPosition, childPosition));
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public ArrayList<WidgetGroup> getWidgetGroupHeaderArrayList() {
        return widgetGroupHeaderArrayList;
    }

    @Override
    public HashMap<String, BaseWidget> getWidgetIdentifierMap() {
        return widgetIdentifierMap;
    }

    /**
     * The identifier must exist in the map; the widget is dereferenced without a check.
     */
    public String getWidgetPrompt(String identifier) {
        BaseWidget widget = widgetIdentifierMap.get(identifier);

        return widget.getPrompt();
    }

    public String getWidgetResourcePrompt(String identifier) {
        // Returns the widget's prompt text from getPromptText, which may differ from getPrompt;
        // the identifier must exist.
        return widgetIdentifierMap.get(identifier).getPromptText();
    }

    public ArrayList<WidgetGroup> getWidgetStickGroupHeaderArrayList() {
        return widgetStickGroupHeaderArrayList;
    }

    public String getWidgetValue(String identifier) {
        // Returns the widget's display text (getValueText), not the raw stored value; the
        // identifier must exist.
        String value = widgetIdentifierMap.get(identifier).getValueText();

        ActionLogger.logFormScriptFunction("getWidgetValue: Identifier = " + identifier + ", Value = " + value);

        return value;
    }

    /**
     * Maps exception codes to UI: 2 shows the not-supported dialog that finishes the activity, 3
     * shows the parsed close message through formRemoveHandler, and any other code gets the
     * generic script error dialog.
     */
    @Override
    public void handleWidgetServiceException(WidgetServiceException exception) {

        if (exception.getErrorCode() == 2) {
            scriptNotSupported();
        } else if (exception.getErrorCode() == 3) {
            DialogMessage dialogMessage = DialogMessageParser.parseMessage(exception.getMessage(), 3);

            // A message that cannot be parsed, or a missing remove handler, silently drops the
            // close request.
            if (dialogMessage == null || formRemoveHandler == null)
                return;

            if (widgetEventHandler == null || widgetEventHandler.get() == null)
                return;

            DialogHelper.showCallbackMessage(widgetEventHandler.get().getCurrentActivity(), dialogMessage, formRemoveHandler);
        } else {
            scriptException(exception);
        }

    }

    /**
     * Offline means either the app preference is not in online mode or there is no network;
     * searchReference uses this to pick the local or cloud path.
     */
    public boolean isOffline() {
        AppPreferences appPreferences = new AppPreferences(Cysavex.getContext());

        if (!appPreferences.isOnlineMode()) {
            return true;
        }

        return !AppHelpers.isNetworkConnected();
    }

    public boolean isSyncInProcess() {
        return SyncService.isSyncRunning();
    }

    public boolean isWidgetVisible(String identifier) {
        // The identifier must exist; the widget is dereferenced without a check.
        boolean isVisible = widgetIdentifierMap.get(identifier).isVisible();

        ActionLogger.logFormScriptFunction("isWidgetVisible: Identifier = " + identifier + ", Value = " + isVisible);

        return isVisible;
    }

    public void log(String data) {
        try {
            Cysavex.log(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether a visible, non-search widget exists after the given position. A null key
     * means the top-level list; otherwise the key selects a subform list. With no match inside
     * that list, the search continues in the parent list after the subform's own position. At top
     * level the parent key is null, the lookups find nothing and indexOf gives -1, so the result
     * is false.
     */
    public boolean nextActionCalculation(String formObjectId, int currentItemPosition) {

        ArrayList<BaseWidget> itemsList;

        if (formObjectId == null) {
            itemsList = widgetArrayList;
        } else {
            itemsList = subformIdentifierWidgetMap.get(formObjectId);
        }

        for (int i = currentItemPosition + 1; i < itemsList.size(); i++) {
            BaseWidget baseWidget = itemsList.get(i);

            // Search widgets are skipped because they do not count as a navigation target, even
            // when visible.
            if (baseWidget.isVisible() && !baseWidget.getType().equals("search-widget"))
                return true;
        }

        String parentIdentifier = parentWidgetIdentiferMap.get(formObjectId);

        int currentItemPosition2 = 0;

        if (parentIdentifier != null) {
            BaseWidget baseWidget = widgetIdentifierMap.get(formObjectId);

            ArrayList<BaseWidget> tempItemsList = subformIdentifierWidgetMap.get(parentIdentifier);
            currentItemPosition2 = tempItemsList.indexOf(baseWidget);
        } else {
            BaseWidget baseWidget = widgetIdentifierMap.get(formObjectId);
            currentItemPosition2 = widgetArrayList.indexOf(baseWidget);
        }

        // Only "not found" (-1) ends the search. A widget at index 0 of its parent list still
        // searches the rest of that parent.
        if (currentItemPosition2 >= 0) {
            return nextActionCalculation(parentIdentifier, currentItemPosition2);
        } else {
            return false;
        }

    }

    @Override
    public void notifyValidate(BaseWidget widget) {
        // The code treats a validation result with status 0 as invalid. The identifier is recorded
        // in the set of its parent subform if it has one, otherwise in the top-level set.
        if (widget.getValidationResult() != null && widget.getValidationResult().status == 0) {
            String childId = widget.getIdentifier();

            String parentId = parentWidgetIdentiferMap.get(childId);

            if (parentId != null) {
                // This set is only looked up here, never created.
                HashSet<String> invalidChildIds = invalidSubformIWidgetIdentifierMap.get(parentId);
                invalidChildIds.add(widget.getIdentifier());

            } else {
                invalidWidgetIdentifierMap.add(widget.getIdentifier());

            }

        } else {
            String childId = widget.getIdentifier();

            String parentId = parentWidgetIdentiferMap.get(childId);

            if (parentId != null) {
                HashSet<String> invalidChildIds = invalidSubformIWidgetIdentifierMap.get(parentId);
                invalidChildIds.remove(widget.getIdentifier());

            } else {
                invalidWidgetIdentifierMap.remove(widget.getIdentifier());
            }
        }

        if (widgetValidateNotifier != null && widgetValidateNotifier.get() != null) {
            widgetValidateNotifier.get().notifyValidate(widget);
        }
    }

    @Override
    public void onAPIError(String apiName, String data) {
        Cysavex.saveLog(apiName + " " + "API response");

        raiseEventWithData(apiName, data);
    }

    // API
    @Override
    public void onAPISuccess(String apiName, String data) {
        Cysavex.saveLog(apiName + " " + "API response");

        raiseEventWithData(apiName, data);
    }

    /**
     * Same as the five-argument form with tracking enabled.
     */
    public void performAdhocAction(int fppId, int tfppId, String assetFormObjectId, String
            repopulateValue) {
        performAdhocAction(fppId, tfppId, assetFormObjectId, repopulateValue, true);
    }

    public void performAdhocAction(int fppId, int tfppId, String assetFormObjectId, String
            repopulateValue, boolean enableTracking) {
        ActionLogger.logFormScriptFunction("performAdhocAction: AssetFormId = " + fppId + ", Tracking form id = " + tfppId + ", AFOID = " + assetFormObjectId + ", Repopulate value: " + repopulateValue);

        WorkflowLauncher workflowLauncher = WorkflowLauncher.getInstance();
        workflowLauncher.launchWorkflow(getCurrentActivity(), fppId, tfppId, assetFormObjectId, repopulateValue, enableTracking);
    }

    public void performCreateAsset(int formId, String recordId) {

        ActionLogger.logFormScriptFunction("performCreateAsset: AssetFormId = " + formId + ", Repopulate value: " + recordId);

        EventNavigator.getInstance().openCreateAssetForm(getCurrentActivity(), formId, recordId);

    }

    /**
     * Mirror of nextActionCalculation, searching backwards from the position before
     * currentItemPosition. It climbs to the parent list only when the subform's position there is
     * above 0; position 0 or not found returns false.
     */
    public boolean previousActionCalculation(String formObjectId, int currentItemPosition) {
        ArrayList<BaseWidget> itemsList;

        if (formObjectId == null) {
            itemsList = widgetArrayList;
        } else {
            itemsList = subformIdentifierWidgetMap.get(formObjectId);
        }

        for (int i = currentItemPosition - 1; i >= 0; i--) {
            BaseWidget baseWidget = itemsList.get(i);

            if (baseWidget.isVisible() && !baseWidget.getType().equals("search-widget"))
                return true;
        }

        String parentIdentifier = parentWidgetIdentiferMap.get(formObjectId);

        int currentItemPosition2 = 0;

        if (parentIdentifier != null) {
            BaseWidget baseWidget = widgetIdentifierMap.get(formObjectId);

            ArrayList<BaseWidget> tempItemsList = subformIdentifierWidgetMap.get(parentIdentifier);
            currentItemPosition2 = tempItemsList.indexOf(baseWidget);
        } else {
            BaseWidget baseWidget = widgetIdentifierMap.get(formObjectId);
            currentItemPosition2 = widgetArrayList.indexOf(baseWidget);
        }

        if (currentItemPosition2 > 0) {
            return previousActionCalculation(parentIdentifier, currentItemPosition2);
        } else {
            return false;
        }
    }

    /**
     * Links two widgets by identifier when both exist; if either is missing nothing changes.
     */
    public void putParameterizedDependantCacheFor(String inputWidgetId, String
            outputWidgetId) {
        BaseWidget inputWidget = widgetIdentifierMap.get(inputWidgetId);
        BaseWidget outputWidget = widgetIdentifierMap.get(outputWidgetId);

        if (inputWidget != null && outputWidget != null) {
            //Update State of Parameterized Widget
            inputWidget.addRequiredRule(outputWidgetId);
            outputWidget.addOptionalRule(inputWidgetId);
        }
    }

    /**
     * Runs the on-open chain for each child-records field. The first field that yields errors has
     * its errors and warnings appended and stops the loop; warnings from fields that yield no
     * errors are not kept. HashMap values have no defined order, so which field is reached first
     * is not fixed.
     */
    public void raiseChildWidgetOnOpen() {
        WidgetChainProcessor chainProcessor = new WidgetChainProcessor();
        Collection<ChildRecordsField> childRecordsFields = childIdentifierWidgetMap.values();

        for (Iterator<ChildRecordsField> iterator = childRecordsFields.iterator(); iterator.hasNext(); ) {
            ChildRecordsField field = iterator.next();
            WidgetListPair pair = chainProcessor.processOnOpen(field);

            if (pair != null && pair.getFirst().size() > 0) {
                errorMetadata.addAll(pair.getFirst());
                warningMetadata.addAll(pair.getSecond());
                break;
            }
        }
    }

    /**
     * Same as raiseChildWidgetOnOpen but running each field's on-submit chain; requestSubmit calls
     * it only when the script itself produced no errors.
     */
    public void raiseChildWidgetOnSubmit() {
        WidgetChainProcessor chainProcessor = new WidgetChainProcessor();
        Collection<ChildRecordsField> childRecordsFields = childIdentifierWidgetMap.values();

        Iterator<ChildRecordsField> iterator = childRecordsFields.iterator();
        while (iterator.hasNext()) {
            ChildRecordsField field = iterator.next();
            WidgetListPair pair = chainProcessor.processOnSubmit(field);
            if (pair != null && pair.getFirst().size() > 0) {
                errorMetadata.addAll(pair.getFirst());
                warningMetadata.addAll(pair.getSecond());
                break;
            }
        }
    }

    /**
     * Calls a script function with this object as its argument. A blank name does nothing and a
     * missing engine shows a dialog. A WidgetServiceException, thrown directly or as the cause of
     * a WrappedException, is rethrown so callers can act on its code; any other failure is shown
     * through scriptException.
     */
    @Override
    public void raiseEvent(String funcName) throws WidgetServiceException {
        if (funcName != null && !funcName.equals("")) {
            if (jsExecuter == null) {
                this.scriptNotFound();
                return;
            }

            try {
                jsExecuter.callWithArg(this, funcName);

                ActionLogger.logFormScriptFunction("raiseEvent: " + funcName);
            } catch (WidgetServiceException e) {
                throw e;
            } catch (WrappedException e) {
                if (e.getCause() instanceof WidgetServiceException) {
                    throw (WidgetServiceException) e.getCause();
                }

                e.printStackTrace();
                this.scriptException(e);
            } catch (Exception e) {
                e.printStackTrace();
                this.scriptException(e);
            }

        }
    }

    /**
     * Same handling as raiseEvent, but the script function also receives the widget identifier.
     */
    @Override
    public void raiseEventWithIdentifier(String funcName, String identifier) throws WidgetServiceException {
        if (funcName != null && !funcName.equals("")) {
            if (jsExecuter == null) {
                this.scriptNotFound();
                return;
            }

            try {
                jsExecuter.callScriptFunctionVoid(this, funcName, identifier);

                ActionLogger.logFormScriptFunction("raiseEventWithIdentifier: " + funcName + ", Identifier = " + identifier);
            } catch (WidgetServiceException e) {
                throw e;
            } catch (WrappedException e) {
                if (e.getCause() instanceof WidgetServiceException) {
                    throw (WidgetServiceException) e.getCause();
                }

                e.printStackTrace();
                this.scriptException(e);
            } catch (Exception e) {
                e.printStackTrace();
                this.scriptException(e);
            }

        }
    }

    /**
     * Returns the script function's result; it returns true when no engine is loaded and null for
     * a blank name or a failed call.
     */
    public Object raiseEventAndGetResult(String funcName, String data) {

        if (funcName != null && !funcName.equals("")) {
            if (jsExecuter == null) {
                this.scriptNotFound();
                return true;
            }

            try {
                ActionLogger.logFormScriptFunction("raiseEventAndGetResult: " + funcName + ", Data: " + data);
                return jsExecuter.callForResult(this, funcName, data);
            } catch (Exception exception) {
                exception.printStackTrace();
                scriptException(exception);
            }

        }

        return null;
    }

    /**
     * Same handling as raiseEvent, but the given service handler, this object and the data are
     * passed to the script function.
     */
    public void raiseEventOnJSServiceWithData(ScriptBridge serviceHandler, String
            funcNameOnService, String data) throws WidgetServiceException {
        if (funcNameOnService != null && !funcNameOnService.equals("")) {
            if (jsExecuter == null) {
                this.scriptNotFound();
                return;
            }

            try {
                ActionLogger.logFormScriptFunction("raiseEventOnJSServiceWithData: " + funcNameOnService + ", Data: " + data);

                jsExecuter.callWithTwoArgs(serviceHandler, this, funcNameOnService, data);
            } catch (WidgetServiceException e) {
                throw e;
            } catch (WrappedException e) {
                if (e.getCause() instanceof WidgetServiceException) {
                    throw (WidgetServiceException) e.getCause();
                }

                e.printStackTrace();
                this.scriptException(e);
            } catch (Exception e) {
                e.printStackTrace();
                this.scriptException(e);
            }

        }
    }

    /**
     * Never throws: every failure, including a close request wrapped by the engine, goes to
     * scriptException, whose handleWrappedException still reaches handleWidgetServiceException.
     */
    public void raiseEventWithData(String functionName, String jsonData) {
        if (functionName != null && !functionName.equals("")) {
            if (jsExecuter == null) {
                scriptNotFound();
                return;
            }

            try {
                ActionLogger.logFormScriptFunction("raiseEventWithData: " + functionName + ", Data: " + jsonData);
                jsExecuter.callScriptFunction(this, functionName, jsonData);
            } catch (Exception exception) {
                exception.printStackTrace();
                scriptException(exception);
            }

        }
    }

    /**
     * Runs on_draft after the version check: fsVersion 9 exceeds 7 and throws code 2 before the
     * script runs. Runtime failures are wrapped in WidgetServiceException so callers deal with one
     * exception type; without an engine it returns silently.
     */
    public void raiseOnDraftEvent() throws WidgetServiceException {
        if (jsExecuter == null)
            return;

        if (jsExecuter.getIntProperty(VAR_FORM_SCRIPT_VERSION) > SUPPORTED_FORM_SCRIPT_VERSION)
            throw new WidgetServiceException(2);

        try {
            Logger.error("onDraft", "onDraft Event called");
            raiseEvent("on_draft");
            ActionLogger.logFormScriptFunction("on_draft");
        } catch (WidgetServiceException e) {
            throw e;
        } catch (RuntimeException e) {
            e.printStackTrace();

            throw new WidgetServiceException(e);
        }
    }

    /**
     * Same version check and error wrapping as raiseOnDraftEvent, for on_load.
     */
    public void raiseOnLoadEvent() throws WidgetServiceException {
        if (jsExecuter == null)
            return;

        if (jsExecuter.getIntProperty(VAR_FORM_SCRIPT_VERSION) > SUPPORTED_FORM_SCRIPT_VERSION)
            throw new WidgetServiceException(2);

        try {
            raiseEvent("on_load");
            ActionLogger.logFormScriptFunction("on_load");
        } catch (WidgetServiceException e) {
            throw e;
        } catch (RuntimeException e) {
            e.printStackTrace();

            throw new WidgetServiceException(e);
        }
    }

    /**
     * Runs on_load for a child form and turns any thrown exception into an error entry with level
     * 2. Returns the collected errors and warnings with the given form id, or null when both lists
     * are empty.
     */
    public WidgetListPair raiseOnOpenForChild(int formIdForOnload) {
        if (jsExecuter != null) {
            warningMetadata.clear();
            errorMetadata.clear();

            try {
                raiseEvent("on_load");
            } catch (WidgetServiceException e) {
                e.printStackTrace();
                errorMetadata.add(new SimpleDialogMessage(e.getMessage(), e.getLocalizedMessage(), 2, "warning"));
            } catch (RuntimeException e) {
                e.printStackTrace();
                errorMetadata.add(new SimpleDialogMessage(e.getMessage(), e.getLocalizedMessage(), 2, "warning"));
            }
        }

        if (errorMetadata.size() > 0 || warningMetadata.size() > 0) {
            return new WidgetListPair(formIdForOnload, errorMetadata, warningMetadata);
        }

        return null;
    }

    /**
     * Same as raiseOnOpenForChild but for on_submit.
     */
    public WidgetListPair raiseOnSubmitForChild(int formIdForOnSubmit) {
        if (jsExecuter != null) {
            warningMetadata.clear();
            errorMetadata.clear();

            try {
                raiseEvent("on_submit");
            } catch (WidgetServiceException e) {
                e.printStackTrace();
                errorMetadata.add(new SimpleDialogMessage(e.getMessage(), e.getLocalizedMessage(), 2, "warning"));
            } catch (RuntimeException e) {
                e.printStackTrace();
                errorMetadata.add(new SimpleDialogMessage(e.getMessage(), e.getLocalizedMessage(), 2, "warning"));
            }
        }

        if (errorMetadata.size() > 0 || warningMetadata.size() > 0) {
            return new WidgetListPair(formIdForOnSubmit, errorMetadata, warningMetadata);
        }

        return null;
    }

    /**
     * Re-renders prompt labels for top-level widgets and for every subform widget list.
     */
    @Override
    public void refreshWidgetLanguage() {
        ArrayList<BaseWidget> baseWidgets = getWidgetArrayList();

        for (BaseWidget baseWidget : baseWidgets) {
            baseWidget.updatePromptLabel();
        }

        Set<Map.Entry<String, ArrayList<BaseWidget>>> set = subformIdentifierWidgetMap.entrySet();

        for (Map.Entry<String, ArrayList<BaseWidget>> entry : set) {
            ArrayList<BaseWidget> tempBaseWidgets = entry.getValue();

            for (BaseWidget baseWidget : tempBaseWidgets) {
                baseWidget.updatePromptLabel();
            }
        }
    }

    public void reloadInteractiveWidget(String identifier) {
    }

    public void reloadInteractiveWidgets(String[] identifiers) {
    }

    /**
     * Redraws one widget by handing its list position to the host's selectOption. On a paged form
     * (the host is a FormPageContext) the widget must be on the current page; otherwise it must be
     * in the top-level list. Widgets not found there are skipped.
     */
    public void reloadUICell(String widgetIdentifier) {
        if (widgetEventHandler == null || widgetEventHandler.get() == null)
            return;

        ArrayList<BaseWidget> itemsList;

        if (widgetEventHandler.get() instanceof FormPageContext) {
            FormPageContext pageContext = (FormPageContext) widgetEventHandler.get();

            itemsList = (ArrayList<BaseWidget>) pageContext.getPageItems();
        } else {
            itemsList = widgetArrayList;
        }

        BaseWidget baseWidget = widgetIdentifierMap.get(widgetIdentifier);
        int itemPosition = itemsList.indexOf(baseWidget);

        if (baseWidget == null || itemPosition < 0)
            return;

        if (widgetEventHandler == null || widgetEventHandler.get() == null)
            return;

        WidgetPosition widgetPosition = new WidgetPosition(baseWidget.getOrder(), baseWidget.getDisplayIndex(), baseWidget);

        widgetEventHandler.get().selectOption(widgetPosition);
    }

    /**
     * Batch form of reloadUICell: the positions array has one slot per identifier, and slots for
     * identifiers not in the current item list stay null when it is handed to showOptions.
     */
    public void reloadUICells(String[] widgetIdentifiers) {
        if (widgetEventHandler == null || widgetEventHandler.get() == null)
            return;

        ArrayList<BaseWidget> itemsList;

        if (widgetEventHandler.get() instanceof FormPageContext) {
            FormPageContext pageContext = (FormPageContext) widgetEventHandler.get();
            itemsList = (ArrayList<BaseWidget>) pageContext.getPageItems();
        } else {
            itemsList = widgetArrayList;
        }

        WidgetPosition[] widgetPositions = new WidgetPosition[widgetIdentifiers.length];

        for (int i = 0; i < widgetIdentifiers.length; i++) {
            BaseWidget baseWidget = widgetIdentifierMap.get(widgetIdentifiers[i]);
            int itemPosition = itemsList.indexOf(baseWidget);

            if (itemPosition < 0)
                continue;

            baseWidget = itemsList.get(itemPosition);

            widgetPositions[i] = new WidgetPosition(baseWidget.getOrder(), baseWidget.getDisplayIndex(), baseWidget);
        }

        if (widgetEventHandler == null || widgetEventHandler.get() == null)
            return;

        widgetEventHandler.get().showOptions(widgetPositions);
    }

    /**
     * setWidgetUpcomingAction must have been called first; the reference itself is dereferenced
     * without a check.
     */
    public void removeWidgetUpcomingAction() {
        activateUpcomingAction.clear();
    }

    /**
     * Submit pipeline. It clears messages, runs on_submit (where the script may call
     * setGeneralError or setGeneralWarning), then runs the child-record submit chains if there are
     * still no errors. The first error is shown, else the first warning, with the callback handed
     * to the dialog; only a clean run calls the callback directly. A thrown script exception is
     * shown and ends the pipeline without any callback.
     */
    public void requestSubmit(WidgetStateListener widgetUpdateCallback, String action) {
        warningMetadata.clear();
        errorMetadata.clear();

        if (jsExecuter != null) {
            try {
                raiseEvent("on_submit");
                ActionLogger.logFormScriptFunction("on_submit");
            } catch (WidgetServiceException e) {
                e.printStackTrace();
                handleWidgetServiceException(e);
                return;
            } catch (RuntimeException e) {
                e.printStackTrace();
                scriptException(e);
                return;
            }
        }

        if (errorMetadata.size() == 0) {
            raiseChildWidgetOnSubmit();
        }

        if (errorMetadata != null && errorMetadata.size() > 0) {
            WidgetChainProcessor.showError(errorMetadata.get(0));
            if (widgetEventHandler != null && widgetEventHandler.get() != null) {
                DialogHelper.showMessage(widgetEventHandler.get().getCurrentActivity(), errorMetadata.get(0), widgetUpdateCallback);
            }
        } else {
            if (warningMetadata != null && warningMetadata.size() > 0) {
                if (widgetEventHandler != null && widgetEventHandler.get() != null) {
                    DialogHelper.showMessage(widgetEventHandler.get().getCurrentActivity(), warningMetadata.get(0), widgetUpdateCallback);
                }

            } else {
                // The print-report action takes the second callback; every other action, including
                // null, takes the first.
                if ("com.cysavex.args.PRINT_REPORT".equals(action)) {
                    widgetUpdateCallback.onStateTwo();
                } else {
                    widgetUpdateCallback.onStateOne();
                }
            }
        }
    }

    /**
     * Asks the host to open the widget's field; runs only while the host has pending changes, and
     * an unknown identifier passes null to openField.
     */
    public void scrollToWidget(String identifier) {
        if (widgetEventHandler != null && widgetEventHandler.get() != null && widgetEventHandler.get().hasPendingChanges()) {
            BaseWidget widget = widgetIdentifierMap.get(identifier);

            if (widgetEventHandler != null && widgetEventHandler.get() != null) {
                widgetEventHandler.get().openField(widget);
            }
        }
    }

    /**
     * Sticky widgets scroll the sticky list and all others the main list; the widget's order and
     * display index give the group and child to scroll to.
     */
    public void scrollToWidgetPosition(BaseWidget baseWidget, ExpandableListView smoothScrollView,
                                       ExpandableListView stickyWidgetList) {
        try {
            if ("NORMAL_WIDGET_LIST".equals(getCallerFromWidget(baseWidget))) {
                smoothScrollToPosition(smoothScrollView, baseWidget.getOrder(), baseWidget.getDisplayIndex());
            } else {
                smoothScrollToPosition(stickyWidgetList, baseWidget.getOrder(), baseWidget.getDisplayIndex());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * RecyclerView counterpart of the overload above; each list is paired with its own item
     * manager.
     */
    public void scrollToWidgetPosition(BaseWidget baseWidget, RecyclerView smoothScrollView,
                                       RecyclerView stickyWidgetList, RecyclerViewExpandableItemManager itemManager, RecyclerViewExpandableItemManager stickyItemManager) {
        try {
            if ("NORMAL_WIDGET_LIST".equals(getCallerFromWidget(baseWidget))) {
                smoothScrollToPosition(smoothScrollView, baseWidget.getOrder(), baseWidget.getDisplayIndex(), itemManager);
            } else {
                smoothScrollToPosition(stickyWidgetList, baseWidget.getOrder(), baseWidget.getDisplayIndex(), stickyItemManager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single entry point for reference searches: offline mode or no network reads saved local
     * records, otherwise the server is queried; both paths call callbackFunctionName with JSON
     * array text.
     */
    public void searchReference(String referenceFormId, String formId, String searchTerm, String
            identifier, String refMethodParameter, String jsonParameters, String pageSize, String pageNo, String
                                        callbackFunctionName) {
        ActionLogger.logFormScriptFunction("searchReference: Identifier = " + identifier + ", Parameteres: " + jsonParameters);

        if (isOffline()) {
            fetchReferenceObjectsFromLocalStorage(referenceFormId, formId, searchTerm, identifier, refMethodParameter, jsonParameters, pageSize, pageNo, callbackFunctionName);
        } else {
            fetchReferenceObjectsFromCloud(referenceFormId, formId, searchTerm, identifier, refMethodParameter, jsonParameters, pageSize, pageNo, callbackFunctionName);
        }
    }

    /**
     * After 350 ms, sizes an expandable list to its content, capped by getMaxHeightForStickyList.
     * The height is the padding plus every group header except the first, plus each child of
     * expanded groups, plus one divider per gap. Example: padding 16, three 48 px headers, group 0
     * expanded with two 100 px children and a 2 px divider gives 16 + 96 + 200 + 4 = 316 px.
     */
    public void setExpandableListViewHeightBasedOnChildren(final Activity activity, final ExpandableListView
            listView, boolean showMessage) {

        ProgressDialog pd = null;

        if (showMessage) {
            pd = createProgressDialog("Please wait...");
            pd.show();
        }

        final ProgressDialog finalPd = pd;

        // The delay lets the adapter and expansion state settle before measuring; a later
        // filterWidgets call cancels this pending measurement, because both use the same handler.
        getHandler().postDelayed(() -> {
            FormExpandableListAdapter listAdapter = (FormExpandableListAdapter) listView.getExpandableListAdapter();

            if (listAdapter == null) {
                if (showMessage) {
                    dismissDialog(finalPd);
                }
                return;
            }

            int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();

            for (int i = 0; i < listAdapter.getGroupCount(); i++) {
                View groupItem = listAdapter.getGroupView(i, false, null, listView);
                groupItem.measure(0, 0);

                if (i != 0)
                    totalHeight += groupItem.getMeasuredHeight();

                if (listView.isGroupExpanded(i)) {
                    for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                        View listItem = listAdapter.getChildView(i, j, false, null, listView);
                        listItem.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
                        // Children are measured with unspecified specs so each reports its full
                        // natural height.
                        listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec
                                .UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                        totalHeight += listItem.getMeasuredHeight();
                    }
                }
            }

            //if divider is specified then how much space it will take
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            int height = totalHeight + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));

            // The layout is changed only while the activity is alive; the progress dialog is
            // dismissed either way.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                activity.getResources().getDimensionPixelSize(R.dimen.interactive_widget_height_inline);

                int maxHeightForStickList = getMaxHeightForStickyList(activity);

                if (height > maxHeightForStickList) {
                    height = maxHeightForStickList;
                }

                params.height = height;
                listView.setLayoutParams(params);
                listView.requestLayout();
            }

            if (showMessage) {
                dismissDialog(finalPd);
            }

        }, 350);
    }

    public void setFormRemoveHandler(WidgetActionListener actionListener) {
        formRemoveHandler = new WeakReference<>(actionListener);
    }

    /**
     * Parsed at level 2 and queued as an error; unparsable text is ignored. During on_submit this
     * makes requestSubmit show the message instead of calling its callbacks.
     */
    public void setGeneralError(String data) {
        DialogMessage dialogMessage = DialogMessageParser.parseMessage(data, 2);

        if (dialogMessage != null) {
            errorMetadata.add(dialogMessage);
        }
    }

    /**
     * Parsed at level 1 and queued as a warning; requestSubmit shows the first one only when no
     * error is queued.
     */
    public void setGeneralWarning(String data) {
        DialogMessage dialogMessage = DialogMessageParser.parseMessage(data, 1);

        if (dialogMessage != null) {
            warningMetadata.add(dialogMessage);
        }
    }

    public void setParentAssetObjectId(String parentAssetObjectId) {
        this.parentAssetObjectId = parentAssetObjectId;
    }

    /**
     * Dispatches on the widget type string to the setter each widget type has; other types ignore
     * the call, and the identifier must exist.
     */
    public void setWidgetChoices(String identifier, String choicesText) {
        BaseWidget widget = widgetIdentifierMap.get(identifier);

        if (widget.getType().equals("choicelist-widget")) {
            ((ChoiceListWidget) widget).setSelection(choicesText);
        } else if (widget.getType().equals("barcodescanner-widget")) {
            ((BarcodeWidget) widget).setChoicesText(choicesText);
        } else if (widget.getType().equals("textbox-widget")) {
            ((TextFieldWidget) widget).setChoicesText(choicesText);
        } else if (widget.getType().equals("datepicker-widget")) {
            ((DatePickerWidget) widget).setChoices(choicesText);
        }
    }

    /**
     * A blank identifier or an unknown widget is ignored.
     */
    public void setWidgetDisplayMode(String identifier, String mode) {
        if (!AppHelpers.isBlank(identifier)) {
            BaseWidget widget = widgetIdentifierMap.get(identifier);

            if (widget != null) {
                ActionLogger.logFormScriptFunction("setWidgetDisplayMode: Identifier = " + identifier + ", Value: " + mode);
                widget.setDisplayMode(mode);
            }
        }
    }

    public void setWidgetGroupHeaderArrayList(ArrayList<WidgetGroup> widgetGroupHeaderArrayList) {
        this.widgetGroupHeaderArrayList = widgetGroupHeaderArrayList;
    }

    /**
     * Also registers the host as validation listener when it implements ValidationListener;
     * otherwise any earlier listener stays registered.
     */
    public void setWidgetObserver(FormHost formHost) {
        widgetEventHandler = new WeakReference<>(formHost);

        if (formHost instanceof ValidationListener) {
            widgetValidateNotifier = new WeakReference<>((ValidationListener) formHost);
        }
    }

    /**
     * Logs the request even when the identifier is unknown, in which case nothing changes.
     */
    public void setWidgetPrompt(String identifier, String promptText) {
        BaseWidget widget = widgetIdentifierMap.get(identifier);

        ActionLogger.logFormScriptFunction("setWidgetPrompt: Identifier = " + identifier + ", Value = " + promptText);

        if (widget != null) {
            widget.setPrompt(promptText);
        }
    }

    /**
     * Batch form taking text like [{"i":"name","v":"Full name"}]. A missing "v" sets an empty
     * prompt; an entry without "i" is reported through scriptException and the loop moves on to
     * the next entry.
     */
    public void setWidgetPrompt(String promptArrayList) {

        JSONArray jsonArray = getArrayFromString(promptArrayList);

        if (jsonArray == null)
            return;

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String identifier = jsonObject.getString("i");
                String value = jsonObject.optString("v");

                setWidgetPrompt(identifier, value);

            } catch (JSONException e) {
                e.printStackTrace();

                scriptException(e);
            }
        }
    }

    public void setWidgetStickGroupHeaderArrayList(ArrayList<WidgetGroup> widgetStickGroupHeaderArrayList) {
        this.widgetStickGroupHeaderArrayList = widgetStickGroupHeaderArrayList;
    }

    public void setWidgetUpcomingAction(Screen screen) {
        activateUpcomingAction = new WeakReference<>(screen);
    }

    public void setWidgetValidity(String s, boolean b, String s1) {
        // Do Nothing
    }

    /**
     * Writes only while the host has pending changes, and only when the value differs: setting "5"
     * on a widget already holding "5" does nothing, not even analytics or cache writes.
     */
    public void setWidgetValue(String identifier, String value) {
        if (widgetEventHandler != null && widgetEventHandler.get() != null && widgetEventHandler.get().hasPendingChanges()) {
            BaseWidget widget = widgetIdentifierMap.get(identifier);

            if (widget != null && !widget.getValue().equals(value)) {
                updateWidgetValue(widget, identifier, value);
            }
        }
    }

    /**
     * With forceUpdate true the value is written, cached and tracked even when unchanged; false
     * behaves like the two-argument form.
     */
    public void setWidgetValue(String identifier, String value, boolean forceUpdate) {
        if (widgetEventHandler != null && widgetEventHandler.get() != null && widgetEventHandler.get().hasPendingChanges()) {
            BaseWidget widget = widgetIdentifierMap.get(identifier);

            if (widget != null) {
                if (forceUpdate) {
                    updateWidgetValue(widget, identifier, value);
                } else if (!widget.getValue().equals(value)) {
                    updateWidgetValue(widget, identifier, value);
                }
            }
        }
    }

    /**
     * Batch form taking [{"i":id,"v":value}]; each entry goes through the equality-checked setter,
     * and a missing "v" writes "".
     */
    public void setWidgetValue(String widgetArray) {

        JSONArray jsonArray = getArrayFromString(widgetArray);

        if (jsonArray == null)
            return;

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String identifier = jsonObject.getString("i");
                String value = jsonObject.optString("v");

                setWidgetValue(identifier, value);
            } catch (JSONException e) {
                e.printStackTrace();

                scriptException(e);
            }
        }
    }

    /**
     * Takes both caches for this one change and releases them after setVisibility has finished.
     */
    public void setWidgetVisibility(String identifier, boolean visible) {
        Logger.error("WidgetVisibility", "Identfier = " + identifier + ", Value = " + visible);

        FormValueStore objectCache = CacheFactory.getFormObjectCache();
        FormMetaStore formCache = CacheFactory.getFormCache();

        setVisibility(identifier, visible, objectCache, formCache);

        objectCache.release();
        formCache.release();

        ActionLogger.logFormScriptFunction("setWidgetVisibility: Identifier = " + identifier + ", Value: " + visible);

    }

    /**
     * Batch form taking [{"i":id,"v":true}]; both caches are held for the whole batch and released
     * once. A missing "v" reads as false and hides the widget.
     */
    public void setWidgetVisibility(String widgetArray) {
        JSONArray jsonArray = getArrayFromString(widgetArray);

        if (jsonArray == null)
            return;

        FormValueStore objectCache = CacheFactory.getFormObjectCache();
        FormMetaStore formCache = CacheFactory.getFormCache();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String identifier = jsonObject.getString("i");
                boolean value = jsonObject.optBoolean("v");

                setVisibility(identifier, value, objectCache, formCache);

            } catch (JSONException e) {
                e.printStackTrace();

                scriptException(e);
            }
        }

        objectCache.release();
        formCache.release();
    }

    /**
     * Parses the message at level 3 and shows it with the pending screen, which may be null; that
     * screen is made visible right after the dialog is shown, not when it is closed. Unparsable
     * text does nothing.
     */
    public void showAlert(String data) {

        DialogMessage dialogMessage = DialogMessageParser.parseMessage(data, 3);

        if (dialogMessage != null) {
            Screen screen = activateUpcomingAction != null ? activateUpcomingAction.get() : null;

            if (widgetEventHandler != null && widgetEventHandler.get() != null) {
                DialogHelper.showNavigationMessage(widgetEventHandler.get().getCurrentActivity(), dialogMessage, screen);
            }

            if (activateUpcomingAction != null && activateUpcomingAction.get() != null) {
                activateUpcomingAction.get().setVisible(true);
            }
        }
    }

    /**
     * Shows the parsed message in a non-cancelable dialog whose OK button asks the host to refresh
     * its fields.
     */
    public void showAlertAndSubmit(String data) {

        DialogMessage dialogMessage = DialogMessageParser.parseMessage(data, 3);

        if (dialogMessage != null) {
            Screen screen = activateUpcomingAction != null ? activateUpcomingAction.get() : null;

            if (widgetEventHandler != null && widgetEventHandler.get() != null) {
                AppHelpers.showTitledDialogWithListener(
                        this.widgetEventHandler.get().getCurrentActivity(),
                        dialogMessage.getTitle(), dialogMessage.getMessage(),
                        R.string.ok,
                        false,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The host is read again when OK is pressed, so it must still be
                                // reachable at that time.
                                widgetEventHandler.get().refreshFields();
                            }
                        });
            }
        }
    }

    public void showFormObject(String assetFormObjectId) {
        ActionLogger.logFormScriptFunction("showFormObject: uid = " + assetFormObjectId);

        EventNavigator.getInstance().openFormObject(getCurrentActivity(), assetFormObjectId);
    }

    /**
     * Expands the target group first and posts the scroll, so the flat position is computed after
     * the expansion has been applied to the list.
     */
    public void smoothScrollToPosition(ExpandableListView listView, int groupPosition, int
            childPosition) {
        if (listView != null) {
            listView.expandGroup(groupPosition);

            listView.post(() -> {
                listView.smoothScrollToPosition(getWidgetFlatPositionFrom(groupPosition, childPosition, listView));
                Logger.error("WidgetListManagerImp", "smoothScrollToPosition -> = (" + groupPosition + ", " + childPosition + ")");
            });
        }
    }

    /**
     * Same as the ExpandableListView overload; without an item manager the group is not expanded
     * before the posted scroll.
     */
    public void smoothScrollToPosition(RecyclerView recyclerView, int groupPosition, int
            childPosition, RecyclerViewExpandableItemManager itemManager) {
        if (recyclerView != null) {
            if (itemManager != null) {
                itemManager.expandGroup(groupPosition);
            }

            recyclerView.post(() -> {
                recyclerView.smoothScrollToPosition(getWidgetFlatPositionFrom(groupPosition, childPosition, itemManager));
                Logger.error("WidgetListManagerImp", "smoothScrollToPosition -> = (" + groupPosition + ", " + childPosition + ")");
            });
        }
    }

    /**
     * Starts location tracking for this app id from the host activity.
     */
    public void startLiveTracking() {
        LocationTrackingServiceHandler.startService(getCurrentActivity(), appid);
    }

    public void stopLiveTracking() {
        LocationTrackingServiceHandler.stopService(getCurrentActivity());
    }

    /**
     * Creates or updates child records from a JSON array whose elements carry an "afoid". An uid
     * the data manager has no record for becomes a new record built from the child form file, with
     * ordinal count plus one; an existing record has the element merged into its own field JSON
     * with ordinal -1. Example: widget ["u1"], elements for u1 and an unknown x: u1 is updated in
     * place, x becomes a new record with ordinal 2, and the new uid is appended.
     */
    public void updateChilds(String identifier, String children) {
        if (widgetEventHandler != null && widgetEventHandler.get() != null && widgetEventHandler.get().hasPendingChanges() && !AppHelpers.isBlank(identifier) && !AppHelpers.isBlank(children) && CommonUtils.isValidJsonArray(children)) {
            BaseWidget widget = widgetIdentifierMap.get(identifier);

            if (widget instanceof ChildRecordsField) {
                ActionLogger.logFormScriptFunction("updateChilds: Identifier = " + identifier + ", Value: " + children);

                ChildRecordsField scannerWidget = (ChildRecordsField) widget;// Child widget
                AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
                dataManager.initCacheHelper();

                FormItem f = dataManager.getStoredForm(scannerWidget.getChildForm());//Child Form Item

                JSONArray childArray = null;// Array of child form object to be added

                try {
                    childArray = new JSONArray(children);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONArray array = new JSONArray();// Final Array

                if (CommonUtils.isValidJsonArray(scannerWidget.getValue())) {
                    try {
                        array = new JSONArray(scannerWidget.getValue());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                boolean formObjectUpdated = false;

                for (int i = 0; i < childArray.length(); i++) {
                    // Load existing child form object based on AFOID

                    String afoid = childArray.optJSONObject(i).optString("afoid");
                    AssetFormObject assetFormObject = null;
                    // New records start from the child form file; existing records replace this
                    // with their own stored field JSON.
                    String oldFieldValueJson = f.getFormFile();
                    int changedArrayLength = -1;

                    dataManager.getRecordByUid(afoid);

                    if (!dataManager.hasRecordWithUid(afoid)) {// If form not found
                        assetFormObject = new AssetFormObject();
                        changedArrayLength = array.length() + 1;
                        formObjectUpdated = true;
                    } else {
                        assetFormObject = dataManager.getRecordByUid(afoid);

                        oldFieldValueJson = assetFormObject.getFieldValueJson();
                    }

                    assetFormObject.setAssetFormId(scannerWidget.getChildForm());
                    assetFormObject.setParentUid(scannerWidget.getRecords());

                    // Every processed record is reset to DRAFT and re-cached, whether it was new
                    // or existing.
                    assetFormObject.setFieldValueJson(String.valueOf(FieldMerger.buildFieldArray(oldFieldValueJson, String.valueOf(childArray.optJSONObject(i)), changedArrayLength)));
                    assetFormObject.setStatus("DRAFT");
                    assetFormObject.cacheValues();

                    listViewUpdate(f, assetFormObject);

                    assetFormObject.save(Cysavex.getContext());

                    // Each processed uid is appended unless the list already holds it. The result is
                    // stored only when at least one new child was created.
                    if (!containsUid(array, assetFormObject.getUid())) {
                        array.put(assetFormObject.getUid());
                    }
                }

                if (formObjectUpdated) {
                    scannerWidget.setValue2(array.toString());

                    FormValueStore objectCache = CacheFactory.getFormObjectCache();
                    objectCache.setValue(parentAssetObjectId, identifier, scannerWidget.getValue());
                }

                // The host is told to refresh the field even when no new child was created.
                if (widgetEventHandler != null && widgetEventHandler.get() != null) {
                    widgetEventHandler.get().canOpenField(widget);
                }

                dataManager.close();
            }

        }
    }

    /**
     * Hands validation and submission to the host; does nothing without one.
     */
    public void validateAndSubmit() {
        if (widgetEventHandler != null && widgetEventHandler.get() != null) {
            widgetEventHandler.get().validateAndSubmit();
        }
    }
}
