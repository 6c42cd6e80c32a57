/*
 * Singleton that builds intents for the form, task list, web and calendar screens and starts them.
 * Stored records are first looked up by local id or uid through a data manager that is opened and
 * closed per call. A missing record opens nothing, except for rejection forms, which fall back to
 * a new one. New and stored records share the same form screen and differ in the draft flag, the
 * modify flag and the record extra. Results come back only when the caller is an activity or
 * fragment; other contexts start a plain new task.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.cysavex.Acts.ActForm;
import com.cysavex.Acts.ActWeb;
import com.cysavex.Acts.FinalAFOTabActivity;
import com.cysavex.Models.AssetFormObject;
import com.cysavex.Models.CalendarEvent;
import com.cysavex.Models.TaskRecord;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.google.android.gms.maps.model.LatLng;

import app.database.AndromedaDataManager;
import app.form.widget.BaseWidget;
import app.model.Trip;

import java.util.List;

/**
 * Opens the form, record, event and web screens. New records and stored records go to ActForm,
 * a task form's asset list to FinalAFOTabActivity, calendar events to the calendar screen (as a broadcast) and pages
 * to ActWeb. From an activity the form screens start for a result, so the caller's list can take
 * the saved, submitted (2) or deleted (3) record back.
 */
public class EventNavigator {

    /**
     * Request code of a record opened from a list: FinalAFOTabActivity hands its result to the
     * records tab.
     */
    public static final int REQUEST_RECORD = 2;
    /**
     * Request code of the rejection form, as ActWorkflowInstance checks it.
     */
    public static final int REQUEST_REJECTION_FORM = 123;
    /**
     * Request code of a new record for the action list, as AppAssetsFragment checks it.
     */
    public static final int REQUEST_NEW_FORM = 123;
    /**
     * Request codes ChoiceReferenceMapFragment checks for a new reference record and an opened one.
     */
    public static final int REQUEST_NEW_REFERENCE = 124;
    public static final int REQUEST_OPEN_REFERENCE = 125;

    /**
     * Created on first use by getInstance; the class keeps no other state, so sharing one instance
     * carries nothing between calls.
     */
    private static EventNavigator instance;

    public static synchronized EventNavigator getInstance() {
        if (instance == null) {
            instance = new EventNavigator();
        }
        return instance;
    }

    /**
     * Hidden widgets, search widgets and offset widgets have no step of their own in the traversal.
     */
    public static boolean isWidgetSkipped(int position, List<BaseWidget> widgets) {
        // The position must be a valid index into the list; an out-of-range one throws from get.
        BaseWidget widget = widgets.get(position);
        return !widget.isVisible() || "search-widget".equals(widget.getType()) || "offset-widget".equals(widget.getType());
    }

    /**
     * A tapped calendar event goes out as "Broadcast.Event.Click", which the calendar screen
     * showing it turns into the event details sheet.
     */
    public void openEvent(Context context, CalendarEvent event) {
        Intent intent = new Intent("Broadcast.Event.Click");
        // Setting the package keeps the broadcast inside this app, so only its own receivers get
        // the event.
        intent.setPackage(context.getPackageName());
        intent.putExtra("com.cysavex.extras.EVENT_OBJECT", event);
        context.sendBroadcast(intent);
    }

    /**
     * Opens the stored record with this local id read-only, as the outbox shows it.
     */
    public void openEvent(Context context, long recordId) {
        // The long id widens to the double loadRecord; an id with no stored record opens nothing
        // and shows nothing.
        AssetFormObject record = loadRecord(recordId);
        if (record != null) {
            // A non-activity context cannot take a result, so startForResult then starts the
            // screen as a new task.
            startForResult(context, recordIntent(context, record, false), REQUEST_RECORD);
        }
    }

    /**
     * Opens a downloaded or stored record by its local id for editing.
     */
    public void openFormRecord(Activity activity, double recordId) {
        AssetFormObject record = loadRecord(recordId);
        if (record != null) {
            startForResult(activity, recordIntent(activity, record, true), REQUEST_RECORD);
        }
    }

    public void openObject(Activity activity, double recordId) {
        openFormRecord(activity, recordId);
    }

    /**
     * A saved record of a list: the trip carries the record's local id as its start time.
     */
    public void openForm(Activity activity, Trip record) {
        openFormRecord(activity, record.getLocalId());
    }

    /**
     * A submitted record opens read-only.
     */
    public void openTaskById(Activity activity, double recordId) {
        // Same lookup as openFormRecord, but with the modify flag false, so the form opens with
        // the view action.
        AssetFormObject record = loadRecord(recordId);
        if (record != null) {
            startForResult(activity, recordIntent(activity, record, false), REQUEST_RECORD);
        }
    }

    /**
     * A record named by its uid, such as a filed rejection form, opens read-only.
     */
    public void openAssetForm(Activity activity, String recordUid) {
        AssetFormObject record = loadRecord(recordUid);
        if (record != null) {
            startForResult(activity, recordIntent(activity, record, false), REQUEST_RECORD);
        }
    }

    public void openFormObject(Activity activity, String recordUid) {
        openAssetForm(activity, recordUid);
    }

    /**
     * A task form for one asset record: its list screen opens filtered to that record and opens
     * the task form at once, prefilled with the data, then closes. The screen finds the asset form
     * (taskAccess) from the task form itself.
     */
    public void openAssetForm(Activity activity, int taskAccess, int appId, int formId, String assetFormObjectId, String data) {
        Intent intent = new Intent(activity, FinalAFOTabActivity.class);
        // The same form id goes out as both currentAFOID and trackingFormId.
        intent.putExtra("currentAFOID", formId);
        intent.putExtra("currentAppID", appId);
        intent.putExtra("canCreateNewAFO", false);
        intent.putExtra("trackingFormId", formId);
        intent.putExtra("assetFormObjectId", assetFormObjectId);
        intent.putExtra("com.cysavex.extras.PREPOPULATE_DATA", data);
        intent.putExtra("com.cysavex.extras.EXTRA_OPEN_ADHOC_DIRECTLY_IF_SINGLE_OBJECT", true);
        intent.putExtra("com.cysavex.extras.EXTRA_FINISH_AFTER_FO_CREATED", true);
        // Started without a request code, so no result returns to this activity.
        activity.startActivity(intent);
    }

    public void navigateToAssetForm(Activity activity, int taskAccess, int appId, int formId, String assetFormObjectId, String data) {
        openAssetForm(activity, taskAccess, appId, formId, assetFormObjectId, data);
    }

    /**
     * A new record of the form, prefilled with the JSON object of identifier to value.
     */
    public void openForm(Activity activity, int formId, String data) {
        Intent intent = newRecordIntent(activity, formId);
        intent.putExtra("com.cysavex.extras.PREPOPULATE_DATA", data);
        startForResult(activity, intent, REQUEST_RECORD);
    }

    public void navigateToFormWithData(Activity activity, int formId, String data) {
        openForm(activity, formId, data);
    }

    public void navigateToFormForResult(Fragment fragment, int formId) {
        // Uses REQUEST_NEW_FORM, and the result reaches the fragment's onActivityResult rather
        // than the activity's.
        fragment.startActivityForResult(newRecordIntent(fragment.getContext(), formId), REQUEST_NEW_FORM);
    }

    public void openCreateAsset(Activity activity, long formId) {
        // The long form id is passed as it is; int form ids from the other methods widen to the
        // same long extra.
        startForResult(activity, newRecordIntent(activity, formId), REQUEST_RECORD);
    }

    public void openCreateAssetForm(Activity activity, int formId, String data) {
        openForm(activity, formId, data);
    }

    /**
     * A new rejection record, linked to the task's record; its uid comes back to the workflow.
     */
    public void openRejectionForm(Activity activity, int formId, TaskRecord task) {
        Intent intent = newRecordIntent(activity, formId);
        // The task's form name is sent as the parent record uid.
        intent.putExtra("com.cysavex.extras.PARENT_ASSET_OBJECT_UID", task.getFormName());
        // Started with REQUEST_REJECTION_FORM rather than REQUEST_RECORD, so the workflow screen
        // can tell this result apart.
        activity.startActivityForResult(intent, REQUEST_REJECTION_FORM);
    }

    /**
     * The rejection record already drafted under this uid opens again for editing.
     */
    public void openRejectionFormNamed(Activity activity, int formId, String recordUid, TaskRecord task) {
        AssetFormObject record = loadRecord(recordUid);
        // When no record exists under that uid, a fresh rejection record is opened instead.
        if (record == null) {
            openRejectionForm(activity, formId, task);
            return;
        }
        Intent intent = recordIntent(activity, record, true);
        intent.putExtra("com.cysavex.extras.PARENT_ASSET_OBJECT_UID", task.getFormName());
        activity.startActivityForResult(intent, REQUEST_REJECTION_FORM);
    }

    public void openWebPage(Context context, String url, String title) {
        Intent intent = new Intent(context, ActWeb.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        // start adds NEW_TASK when the context is not an activity; no result is requested.
        start(context, intent);
    }

    /**
     * A new reference record placed at the pressed map point.
     */
    public void navigateToLocation(Fragment fragment, LatLng location, int formId) {
        Intent intent = newRecordIntent(fragment.getContext(), formId);
        // Latitude and longitude go as two double extras.
        intent.putExtra("com.cysavex.extras.LATITUDE", location.latitude);
        intent.putExtra("com.cysavex.extras.LONGITUDE", location.longitude);
        fragment.startActivityForResult(intent, REQUEST_NEW_REFERENCE);
    }

    public void navigateToRecord(Fragment fragment, long recordId, boolean modify) {
        AssetFormObject record = loadRecord(recordId);
        if (record != null) {
            // The caller chooses edit or view mode, and the result returns to the fragment under
            // REQUEST_OPEN_REFERENCE.
            fragment.startActivityForResult(recordIntent(fragment.getContext(), record, modify), REQUEST_OPEN_REFERENCE);
        }
    }

    private Intent newRecordIntent(Context context, long formId) {
        Intent intent = new Intent(context, ActForm.class);
        // IS_DRAFT false and modify true mark a new editable record, and there is no record extra.
        intent.putExtra("IS_DRAFT", false);
        intent.putExtra("com.cysavex.ARG_MODIFY", true);
        intent.putExtra("com.cysavex.extras.FORM_ID", formId);
        return intent;
    }

    /**
     * A stored record: editable as a draft, or read-only through ACTION_VIEW_ASSET_RECORD.
     */
    private Intent recordIntent(Context context, AssetFormObject record, boolean modify) {
        Intent intent = new Intent(context, ActForm.class);
        intent.putExtra("IS_DRAFT", true);
        // Every stored record is sent as a draft; only the modify flag and the view action tell
        // editing apart from read-only.
        intent.putExtra("com.cysavex.ARG_MODIFY", modify);
        intent.putExtra("com.cysavex.extras.FORM_ID", record.getAssetFormId());
        intent.putExtra("ASSET_FORM_OBJECT", record);
        if (!modify) {
            // The action stays unset for editable opens, so the form screen then sees only the
            // extras.
            intent.setAction("com.cysavex.ACTION_VIEW_ASSET_RECORD");
        }
        return intent;
    }

    private AssetFormObject loadRecord(double recordId) {
        AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
        // The manager is initialised before the lookup and closed right after it, so nothing is
        // kept open between calls.
        dataManager.initCacheHelper();
        AssetFormObject record = dataManager.getRecordById(recordId);
        dataManager.close();
        return record;
    }

    private AssetFormObject loadRecord(String recordUid) {
        AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
        dataManager.initCacheHelper();
        // A uid with no record gives null, which every caller checks.
        AssetFormObject record = dataManager.getRecordByUid(recordUid);
        dataManager.close();
        return record;
    }

    private void startForResult(Context context, Intent intent, int requestCode) {
        // Only an activity can start for a result; any other context loses the request code and
        // falls back to start.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            start(context, intent);
        }
    }

    private void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // Android requires NEW_TASK when an activity is started from a context that is not an
            // activity, such as the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
