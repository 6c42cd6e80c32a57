/*
 * Turns app happenings such as logins, form and widget navigation, sync steps, alerts and caught
 * exceptions into named analytics events for a single AnalyticsBackend. getInstance lazily builds
 * one tracker, whose constructor lets AnalyticsBackend.create() pick the backend, and that choice
 * holds for the rest of the process. Each tracking method builds a fresh JSONObject keyed by
 * AnalyticsKeys constants and calls backend.sendEvent with an event name from the same class; most
 * return first when tracking is disabled. startSession stores the user id and super properties
 * that LocalStorageBackend.sendEvent later reads back, so events sent before it lack them.
 * trackLogout flushes after its event.
 */
package app.analytics;

import com.cysavex.Models.FormItem;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.form.widget.BaseWidget;
import app.onboarding.OnboardingState;
import app.util.AppEnvironment;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsTracker {
    /**
     * Created by the first getInstance call and never replaced, so the backend chosen then serves
     * every later event.
     */
    private static AnalyticsTracker instance;
    private AnalyticsBackend backend;

    private AnalyticsTracker() {
        // The backend is picked here once; a later change in AppHelpers.isCustomOs() does not swap
        // it.
        backend = AnalyticsBackend.create();
    }

    /**
     * Returns the same tracker on every call after the first, building it only while the field is
     * still null.
     */
    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    /**
     * eventData is created before the try, so if a put fails the error is printed and the event is
     * still sent with whatever keys were set before the failure; the methods below follow the same
     * pattern.
     */
    public void trackCacheLoad(String userId, String identifier, String value) {
        if(!AnalyticsKeys.isTrackingEnabled())
            return;

        JSONObject eventData = new JSONObject();
        try {
            eventData.put(AnalyticsKeys.userId, userId);
            eventData.put(AnalyticsKeys.identifier, identifier);
            eventData.put(AnalyticsKeys.value, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backend.sendEvent(AnalyticsKeys.loadingValueFromDiskCache,eventData);
    }

    /**
     * The Exception object itself is stored, not its message; it becomes text only when the JSON
     * is serialized, through its toString. exceptionModule names which part of the app caught it.
     */
    public void trackLocationError(Exception exception) {
        if(!AnalyticsKeys.isTrackingEnabled())
            return;

        JSONObject eventData = new JSONObject();
        try {
            eventData.put(AnalyticsKeys.exception,exception);
            eventData.put(AnalyticsKeys.exceptionModule,AnalyticsKeys.locationTrackingServiceName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backend.sendEvent(AnalyticsKeys.locationTrackingService, eventData);
    }

    /**
     * Shares the location_tracking_service event name with trackLocationError; a status key here,
     * instead of exception and exception_module, tells the two apart.
     */
    public void trackLocationStatus(String status) {
        if(!AnalyticsKeys.isTrackingEnabled())
            return;

        JSONObject eventData = new JSONObject();
        try {
            eventData.put(AnalyticsKeys.status, status);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backend.sendEvent(AnalyticsKeys.locationTrackingService, eventData);
    }

    /**
     * Sends even when tracking is disabled, because this method has no isTrackingEnabled check.
     */
    public void trackLogin(String status) {
        JSONObject eventData = new JSONObject();
        try {
            eventData.put(AnalyticsKeys.status, status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        backend.sendEvent(AnalyticsKeys.androidLogIn, eventData);
    }

    /**
     * Returns before touching the backend when tracking is off, so in that case neither the user
     * id nor the super properties are stored.
     */
    public void startSession(String uid) {
        if (!AnalyticsKeys.isTrackingEnabled())
            return;

        // The user id is set before the super properties are stored; LocalStorageBackend.sendEvent
        // later reads both back.
        backend.setUserId(uid);

        JSONObject superProperties = new JSONObject();
        boolean pending = OnboardingState.isLaunchAppPending(Cysavex.getContext());
        try {
            superProperties.put(AnalyticsKeys.isOnboardingCompleted, pending);
            // Build type and base URL come from AppEnvironment at call time; test version and
            // package name are fixed literals.
            superProperties.put(AnalyticsKeys.androidBuildType, AppEnvironment.getBuildType());
            superProperties.put(AnalyticsKeys.androidBaseUrl, AppEnvironment.getBaseUrl());
            superProperties.put(AnalyticsKeys.androidTestVersion, 664);
            superProperties.put(AnalyticsKeys.androidPackageName, "com.example.app");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With LocalStorageBackend, the base URL and onboarding keys are removed from this same
        // object before it is saved.
        backend.storeProperties(superProperties);
    }

    /**
     * sendEvent comes before flush so the logout event reaches the backend before its state is
     * flushed; with LocalStorageBackend, flush clears LocalLogPreferences.
     */
    public void trackLogout(String status) {
        if (!AnalyticsKeys.isTrackingEnabled())
            return;

        JSONObject eventData = new JSONObject();
        try {
            eventData.put(AnalyticsKeys.status, status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        backend.sendEvent(AnalyticsKeys.androidLogout, eventData);
        backend.flush();
    }

    /**
     * Counts go in as JSON numbers; for example, status finished with 3 and 0 yields status
     * finished, afo_count 3 and tfo_count 0 under the android_track_make_offline_after_sync event.
     */
    public void trackOfflineSync(String status, int afoCount, int tfoCount) {
        if (!AnalyticsKeys.isTrackingEnabled())
            return;

        JSONObject eventData = new JSONObject();
        try {
            eventData.put(AnalyticsKeys.status, status);
            eventData.put(AnalyticsKeys.afoCount, afoCount);
            eventData.put(AnalyticsKeys.tfoCount, tfoCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backend.sendEvent(AnalyticsKeys.androidTrackMakeOfflineAfterSync, eventData);
    }

    /**
     * formItem must not be null. The getters run inside the try, but only JSONException is caught,
     * so a NullPointerException propagates to the caller and no event is sent.
     */
    public void trackNewForm(FormItem formItem) {
        if (!AnalyticsKeys.isTrackingEnabled())
            return;

        JSONObject eventData = new JSONObject();
        try {
            eventData.put(AnalyticsKeys.formId, formItem.getFormId());
            eventData.put(AnalyticsKeys.formName, formItem.getFormName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        backend.sendEvent(AnalyticsKeys.androidNewFormOpen, eventData);
    }

    /**
     * Passes null, not an empty object, as the properties; LocalStorageBackend puts that null
     * under the event name, which leaves the key out.
     */
    public void trackNextButtonClick() {
        if (!AnalyticsKeys.isTrackingEnabled())
            return;

        backend.sendEvent(AnalyticsKeys.androidNextButtonClicked, null);
    }

    /**
     * Called by InAppReviewHelper with success and an empty value when the review flow completes,
     * or with failed and an error description when the request fails.
     */
    public void trackPlayStoreRatingPrompt(String status, String value) {
        if (!AnalyticsKeys.isTrackingEnabled())
            return;

        JSONObject eventData = new JSONObject();
        try {
            eventData.put(AnalyticsKeys.status, status);
            eventData.put(AnalyticsKeys.value, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backend.sendEvent(AnalyticsKeys.trackPlayStoreRating, eventData);
    }

    /**
     * Like trackNextButtonClick, sends no properties at all.
     */
    public void trackPreviousButtonClick() {
        if (!AnalyticsKeys.isTrackingEnabled())
            return;

        backend.sendEvent(AnalyticsKeys.androidPreviousButtonClicked, null);
    }

    /**
     * Same shape as trackLocationError: the exception object plus a module label, here
     * referenceMapScrollExceptionName.
     */
    public void trackReferenceScrollError(Exception exception) {
        if (!AnalyticsKeys.isTrackingEnabled())
            return;

        JSONObject eventData = new JSONObject();
        try {
            eventData.put(AnalyticsKeys.exception,exception);
            eventData.put(AnalyticsKeys.exceptionModule,AnalyticsKeys.referenceMapScrollExceptionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backend.sendEvent(AnalyticsKeys.referenceScrollToBottomIssue, eventData);
    }

    /**
     * formId arrives as a long and is stored as a JSON number under form_id.
     */
    public void trackRejectionFormNotFound(long formId) {
        if(!AnalyticsKeys.isTrackingEnabled())
            return;

        JSONObject eventData = new JSONObject();
        try {
            eventData.put(AnalyticsKeys.formId,formId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backend.sendEvent(AnalyticsKeys.rejectionFormNotFound, eventData);
    }

    /**
     * Same payload as trackNewForm, with the same rule that formItem must not be null, sent under
     * android_select_form_step.
     */
    public void trackFormSelected(FormItem formItem) {
        if (!AnalyticsKeys.isTrackingEnabled())
            return;

        JSONObject eventData = new JSONObject();
        try {
            eventData.put(AnalyticsKeys.formId, formItem.getFormId());
            eventData.put(AnalyticsKeys.formName, formItem.getFormName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        backend.sendEvent(AnalyticsKeys.androidSelectFormStep, eventData);
    }

    /**
     * A null identifier or value leaves that key out of the JSON, because org.json's put removes
     * the mapping for a null value.
     */
    public void trackWidgetValueSet(String identifier, String value) {
        if (!AnalyticsKeys.isTrackingEnabled())
            return;

        JSONObject eventData = new JSONObject();
        try {
            eventData.put(AnalyticsKeys.identifier, identifier);
            eventData.put(AnalyticsKeys.value, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backend.sendEvent(AnalyticsKeys.androidTrackSetWidgetValue, eventData);
    }

    /**
     * Tags the exception with sqliteExceptionModuleName, so it can be told apart from the other
     * exception reports.
     */
    public void trackSqliteError(Exception exception) {
        if (!AnalyticsKeys.isTrackingEnabled())
            return;

        JSONObject eventData = new JSONObject();
        try {
            eventData.put(AnalyticsKeys.exception,exception);
            eventData.put(AnalyticsKeys.exceptionModule,AnalyticsKeys.sqliteExceptionModuleName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backend.sendEvent(AnalyticsKeys.referenceScrollToBottomIssue, eventData);
    }

    /**
     * The status string is passed on unchanged under android_sync_step.
     */
    public void trackSyncStep(String status) {
        if (!AnalyticsKeys.isTrackingEnabled())
            return;

        JSONObject eventData = new JSONObject();
        try {
            eventData.put(AnalyticsKeys.status, status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        backend.sendEvent(AnalyticsKeys.androidSyncStep, eventData);
    }

    /**
     * The int formId goes under tracking_form_id, not form_id, and the identifier string goes
     * under task_id.
     */
    public void trackTaskOpened(String identifier, int formId) {
        if (!AnalyticsKeys.isTrackingEnabled())
            return;

        JSONObject eventData = new JSONObject();
        try {
            eventData.put(AnalyticsKeys.trackingFormId, formId);
            eventData.put(AnalyticsKeys.taskId, identifier);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backend.sendEvent(AnalyticsKeys.androidTaskOpened, eventData);
    }

    /**
     * Uses its own key pair rather than the shared identifier and value keys.
     */
    public void trackTrackedAssetReferenceList(String identifier, String value) {
        if (!AnalyticsKeys.isTrackingEnabled())
            return;

        JSONObject eventData = new JSONObject();
        try {
            eventData.put(AnalyticsKeys.trackedAssetReferenceListIdentifier, identifier);
            eventData.put(AnalyticsKeys.trackedAssetReferenceListValue, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        backend.sendEvent(AnalyticsKeys.trackedAssetReferenceList, eventData);
    }

    /**
     * Like trackLogin, has no tracking switch check, so it sends even when tracking is off.
     */
    public void trackTaskAcceptWait(String status) {
        JSONObject eventData = new JSONObject();
        try {
            eventData.put(AnalyticsKeys.status, status);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backend.sendEvent(AnalyticsKeys.androidWaitBeforeTaskAccept, eventData);
    }

    /**
     * Catches every Exception, so a null widget or a throwing getter is printed and the event is
     * sent with the keys set so far, possibly none.
     */
    public void trackWidgetClicked(BaseWidget baseWidget) {
        if (!AnalyticsKeys.isTrackingEnabled())
            return;

        JSONObject eventData = new JSONObject();
        try {
            eventData.put(AnalyticsKeys.widgetType, baseWidget.getMainType());
            eventData.put(AnalyticsKeys.widgetPrompt, baseWidget.getPrompt());
            eventData.put(AnalyticsKeys.widgetId, baseWidget.getIdentifier());
        } catch (Exception e) {
            e.printStackTrace();
        }
        backend.sendEvent(AnalyticsKeys.androidWidgetClicked, eventData);
    }

    /**
     * isNull is stored as a JSON boolean; for example, (Home, list empty, true) gives screen_name
     * Home, details list empty and is_null true.
     */
    public void trackWidgetListManager(String screenName, String details, boolean isNull) {
        if (!AnalyticsKeys.isTrackingEnabled())
            return;

        JSONObject eventData = new JSONObject();
        try {
            eventData.put(AnalyticsKeys.screenName, screenName);
            eventData.put(AnalyticsKeys.details, details);
            eventData.put(AnalyticsKeys.isNull, isNull);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backend.sendEvent(AnalyticsKeys.androidTrackWidgetListManager, eventData);
    }

    /**
     * Same three widget fields and null handling as trackWidgetClicked, under the widget opened
     * event.
     */
    public void trackWidgetOpened(BaseWidget baseWidget) {
        if (!AnalyticsKeys.isTrackingEnabled())
            return;

        JSONObject eventData = new JSONObject();
        try {
            eventData.put(AnalyticsKeys.widgetType, baseWidget.getMainType());
            eventData.put(AnalyticsKeys.widgetPrompt, baseWidget.getPrompt());
            eventData.put(AnalyticsKeys.widgetId, baseWidget.getIdentifier());
        } catch (Exception e) {
            e.printStackTrace();
        }
        backend.sendEvent(AnalyticsKeys.androidWidgetOpened, eventData);
    }

    /**
     * Sends no event; the given object goes to backend.storeProperties. With LocalStorageBackend
     * it is saved as the super properties after its base URL and onboarding keys are removed, and
     * a null argument throws there.
     */
    public void trackRawEvent(JSONObject eventProperties) {
        if (!AnalyticsKeys.isTrackingEnabled())
            return;

        backend.storeProperties(eventProperties);
    }

    /**
     * Both ids arrive as strings, so formId is stored as text here, unlike the numeric form ids of
     * trackFormSaved and trackFormNotFound.
     */
    public void trackAdhocTaskCreated(String taskId, String formId) {
        if (!AnalyticsKeys.isTrackingEnabled())
            return;

        JSONObject eventData = new JSONObject();
        try {
            eventData.put(AnalyticsKeys.taskId, taskId);
            eventData.put(AnalyticsKeys.formId, formId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backend.sendEvent(AnalyticsKeys.androidAdhocTaskCreated, eventData);
    }

    /**
     * Puts the alert title under alert_title, where trackAppUpdateAlert puts an app name under
     * app_name.
     */
    public void trackAppUpdateAlertDetails(int appId,String title,String status) {
        if (!AnalyticsKeys.isTrackingEnabled())
            return;

        JSONObject eventData = new JSONObject();
        try {
            eventData.put(AnalyticsKeys.appId, appId);
            eventData.put(AnalyticsKeys.alertTitle, title);
            eventData.put(AnalyticsKeys.status,status);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backend.sendEvent(AnalyticsKeys.androidAppDetailsAppUpdateAlertClicked,eventData);
    }

    public void trackAppUpdateAlert(int appId,String name,String status) {
        if (!AnalyticsKeys.isTrackingEnabled())
            return;

        JSONObject eventData = new JSONObject();
        try {
            eventData.put(AnalyticsKeys.appId, appId);
            eventData.put(AnalyticsKeys.appName, name);
            eventData.put(AnalyticsKeys.status,status);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backend.sendEvent(AnalyticsKeys.androidAlertAppUpdate,eventData);
    }

    /**
     * Status and the numeric app id are stored side by side under android_app_step.
     */
    public void trackAppStep(String status, int appId) {
        if (!AnalyticsKeys.isTrackingEnabled())
            return;

        JSONObject eventData = new JSONObject();
        try {
            eventData.put(AnalyticsKeys.status, status);
            eventData.put(AnalyticsKeys.appId, appId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        backend.sendEvent(AnalyticsKeys.androidAppStep, eventData);
    }

    /**
     * The argument is a JSON string and is stored as a string value, not a nested object, so it
     * appears escaped inside the serialized event.
     */
    public void trackAssetFormCreated(String jsonObject) {
        if(!AnalyticsKeys.isTrackingEnabled())
            return;

        JSONObject eventData = new JSONObject();
        try {
            eventData.put(AnalyticsKeys.assetFormObject,jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backend.sendEvent(AnalyticsKeys.androidAssetFormObjectBeingCreated,eventData);
    }

    /**
     * Payload and response are stored whole as raw strings beside the status.
     */
    public void trackCallApi(String status,String payload,String response) {
        if(!AnalyticsKeys.isTrackingEnabled())
            return;

        JSONObject eventData = new JSONObject();
        try {
            eventData.put(AnalyticsKeys.status,status);
            eventData.put(AnalyticsKeys.callApiPayload,payload);
            eventData.put(AnalyticsKeys.callApiResponse,response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backend.sendEvent(AnalyticsKeys.androidTrackCallApi,eventData);
    }

    /**
     * The size is a long; for example, 2048 produces data_sync_size_payload_size 2048 inside the
     * data_sync_payload_size event.
     */
    public void trackDataSyncPayloadSize(long getSize) {
        if(!AnalyticsKeys.isTrackingEnabled())
            return;

        JSONObject eventData = new JSONObject();
        try {
            eventData.put(AnalyticsKeys.dataSyncSizePayloadSize,getSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backend.sendEvent(AnalyticsKeys.dataSyncPayloadSize,eventData);
    }

    public void trackDbEncryptionStatus(String status) {
        if(!AnalyticsKeys.isTrackingEnabled())
            return;

        JSONObject eventData = new JSONObject();
        try {
            eventData.put(AnalyticsKeys.dbEncryptionStatus,status);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backend.sendEvent(AnalyticsKeys.trackPlayStoreRatingEvent,eventData);
    }

    /**
     * The uid argument goes under the uid key of the delete_afo event; no form id is recorded.
     */
    public void trackAssetFormDeleted(String uid) {
        if(!AnalyticsKeys.isTrackingEnabled())
            return;

        JSONObject eventData = new JSONObject();
        try {
            eventData.put(AnalyticsKeys.userId,uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backend.sendEvent(AnalyticsKeys.deleteAfo,eventData);
    }

    /**
     * The id goes under task_id of the delete_task event.
     */
    public void trackTaskDeleted(String id) {
        if(!AnalyticsKeys.isTrackingEnabled())
            return;

        JSONObject eventData = new JSONObject();
        try {
            eventData.put(AnalyticsKeys.taskId,id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backend.sendEvent(AnalyticsKeys.deleteTask,eventData);
    }

    /**
     * The identifier is stored under draft_id.
     */
    public void trackDraftOpened(String identifier) {
        if(!AnalyticsKeys.isTrackingEnabled())
            return;

        JSONObject eventData = new JSONObject();
        try {
            eventData.put(AnalyticsKeys.draftId,identifier);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backend.sendEvent(AnalyticsKeys.androidDraftOpened,eventData);
    }

    /**
     * Stores the alert title under alert_title beside the numeric app id and the status string.
     */
    public void trackDrawerAppDeleteAlert(int appId,String title,String status) {
        if(!AnalyticsKeys.isTrackingEnabled())
            return;

        JSONObject eventData = new JSONObject();
        try {
            eventData.put(AnalyticsKeys.appId,appId);
            eventData.put(AnalyticsKeys.alertTitle,title);
            eventData.put(AnalyticsKeys.status,status);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backend.sendEvent(AnalyticsKeys.androidDrawerAppDeleteAlertClicked,eventData);
    }

    public void trackDrawerNewAppAlert(int id,String title,String status) {
        if(!AnalyticsKeys.isTrackingEnabled())
            return;

        JSONObject eventData = new JSONObject();
        try {
            eventData.put(AnalyticsKeys.appId,id);
            eventData.put(AnalyticsKeys.appName,title);
            eventData.put(AnalyticsKeys.status,status);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backend.sendEvent(AnalyticsKeys.androidDrawerAlertAppUpdateClicked,eventData);
    }

    public void trackDrawerAppUpdateAlert(int appId,String title,String status) {
        if(!AnalyticsKeys.isTrackingEnabled())
            return;

        JSONObject eventData = new JSONObject();
        try {
            eventData.put(AnalyticsKeys.appId, appId);
            eventData.put(AnalyticsKeys.alertTitle,title);
            eventData.put(AnalyticsKeys.status,status);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backend.sendEvent(AnalyticsKeys.androidDrawerNewAppAlertClicked,eventData);
    }

    /**
     * exceptionModule gets faceDetectorHelperName, and the event name is face_detection_helper.
     */
    public void trackFaceDetectorError(Exception exception) {
        if (!AnalyticsKeys.isTrackingEnabled())
            return;

        JSONObject eventData = new JSONObject();
        try {
            eventData.put(AnalyticsKeys.exception,exception);
            eventData.put(AnalyticsKeys.exceptionModule, AnalyticsKeys.faceDetectorHelperName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backend.sendEvent(AnalyticsKeys.faceDetectionHelper,eventData);
    }

    /**
     * The module label fileNotFoundModuleName marks this report; the event name is
     * file_not_found_issue.
     */
    public void trackFileNotFoundError(Exception exception) {
        if (!AnalyticsKeys.isTrackingEnabled())
            return;

        JSONObject eventData = new JSONObject();
        try {
            eventData.put(AnalyticsKeys.exception,exception);
            eventData.put(AnalyticsKeys.exceptionModule, AnalyticsKeys.fileNotFoundModuleName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backend.sendEvent(AnalyticsKeys.fileNotFoundIssue,eventData);
    }

    /**
     * Same FormItem payload as trackNewForm, with the same rule that formItem must not be null.
     */
    public void trackFormBackButtonClick(FormItem formItem) {
        if (!AnalyticsKeys.isTrackingEnabled())
            return;

        JSONObject eventData = new JSONObject();
        try {
            eventData.put(AnalyticsKeys.formId, formItem.getFormId());
            eventData.put(AnalyticsKeys.formName, formItem.getFormName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        backend.sendEvent(AnalyticsKeys.androidFormBackButtonClicked, eventData);
    }

    /**
     * Same long form id payload as trackRejectionFormNotFound, under the android_form_not_found
     * event.
     */
    public void trackFormNotFound(long formId) {
        if(!AnalyticsKeys.isTrackingEnabled())
            return;

        JSONObject eventData = new JSONObject();
        try {
            eventData.put(AnalyticsKeys.formId,formId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backend.sendEvent(AnalyticsKeys.androidFormNotFound,eventData);
    }

    /**
     * getFormId is a plain long parameter, stored as a number next to the status string.
     */
    public void trackFormSaved(String status, long getFormId) {
        if (!AnalyticsKeys.isTrackingEnabled())
            return;

        JSONObject eventData = new JSONObject();
        try {
            eventData.put(AnalyticsKeys.status, status);
            eventData.put(AnalyticsKeys.formId, getFormId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        backend.sendEvent(AnalyticsKeys.androidFormSaved, eventData);
    }

    /**
     * Both arguments are strings and are stored unparsed: list under form_script_init_states and
     * status under form_script_response.
     */
    public void trackFormScriptExecution(String list,String status) {
        if(!AnalyticsKeys.isTrackingEnabled())
            return;

        JSONObject eventData = new JSONObject();
        try {
            eventData.put(AnalyticsKeys.formScriptInitStates,list);
            eventData.put(AnalyticsKeys.formScriptResponse,status);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backend.sendEvent(AnalyticsKeys.formScriptExecution,eventData);
    }

    /**
     * The status is passed on unchanged under android_hard_refresh.
     */
    public void trackHardRefresh(String status) {
        if (!AnalyticsKeys.isTrackingEnabled())
            return;

        JSONObject eventData = new JSONObject();
        try {
            eventData.put(AnalyticsKeys.status, status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        backend.sendEvent(AnalyticsKeys.androidHardRefresh, eventData);
    }

    /**
     * value is a long stored as a number next to the URL; for example, a URL and 120 give api_url
     * and value 120.
     */
    public void trackHostPing(String url,long value) {
        if(!AnalyticsKeys.isTrackingEnabled())
            return;

        JSONObject eventData = new JSONObject();
        try {
            eventData.put(AnalyticsKeys.apiUrl,url);
            eventData.put(AnalyticsKeys.value,value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backend.sendEvent(AnalyticsKeys.trackHostPing,eventData);
    }

    /**
     * Mirrors trackCacheLoad with the same three keys, under the insert_value_in_disk_cache event
     * instead.
     */
    public void trackDiskCacheInsert(String userId, String identifier, String value) {
        if (!AnalyticsKeys.isTrackingEnabled())
            return;

        JSONObject eventData = new JSONObject();
        try {
            eventData.put(AnalyticsKeys.userId, userId);
            eventData.put(AnalyticsKeys.identifier, identifier);
            eventData.put(AnalyticsKeys.value, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backend.sendEvent(AnalyticsKeys.insertValueInDiskCache,eventData);
    }

    /**
     * Reuses the generic identifier and value keys, putting the language code under value.
     */
    public void trackLanguageWidget(String id,String code) {
        if(!AnalyticsKeys.isTrackingEnabled())
            return;

        JSONObject eventData = new JSONObject();
        try {
            eventData.put(AnalyticsKeys.identifier,id);
            eventData.put(AnalyticsKeys.value,code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        backend.sendEvent(AnalyticsKeys.androidTrackLanguageWidget,eventData);
    }

    /**
     * Has no tracking switch check, so it sends even when tracking is off; its keys are wiid,
     * current_task_id and copy_field.
     */
    public void trackCopyFieldLoad(String id,String taskId,String copyField) {
        JSONObject eventData = new JSONObject();
        try {
            eventData.put(AnalyticsKeys.widgetInstanceId,id);
            eventData.put(AnalyticsKeys.currentTaskId,taskId);
            eventData.put(AnalyticsKeys.copyField,copyField);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backend.sendEvent(AnalyticsKeys.loadCopyFieldFromWorkflowApi,eventData);
    }
}
