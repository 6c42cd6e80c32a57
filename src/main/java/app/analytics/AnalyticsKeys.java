/*
 * String constants the tracker uses as event names, as property keys inside each event's JSON, and
 * as fixed property values such as exception module labels and status words, along with the global
 * tracking switch. No field is final, so any code can reassign one and change what later events
 * carry. AnalyticsTracker reads the fields at the moment it builds each event, so a change applies
 * from the next call.
 */
package app.analytics;

public class AnalyticsKeys {
    public static String androidFormNotFound = "android_form_not_found";
    /**
     * Property key for the user id; the JSON carries the short name uid, used by the disk cache
     * events and by trackAssetFormDeleted.
     */
    public static String userId = "uid";
    public static String rejectionFormNotFound = "android_rejection_form_not_found";
    public static String widgetInstanceId = "wiid";
    /**
     * Holds the same string as trackPlayStoreRatingEvent, so events sent under either name arrive
     * identical at the backend.
     */
    public static String trackPlayStoreRating = "track_play_store_rating";
    public static String currentTaskId = "current_task_id";
    public static String trackPlayStoreRatingEvent = "track_play_store_rating";
    public static String formScriptResponse = "form_script_response";
    public static String trackHostPing = "track_host_ping";
    /**
     * trackTrackedAssetReferenceList puts its identifier under this key and its value under
     * trackedAssetReferenceListValue, inside an event named by trackedAssetReferenceList.
     */
    public static String trackedAssetReferenceListIdentifier = "tracked_asset_reference_list_identifier";
    /**
     * The most reused key: login, logout, sync, hard refresh, app step, form save, location and
     * alert events all put their outcome string here.
     */
    public static String status = "status";
    public static String trackedAssetReferenceListValue = "tracked_asset_reference_list_value";
    public static String appId = "app_id";
    public static String androidAssetFormObjectBeingCreated = "android_asset_form_object_being_created";
    public static String trackingFormId = "tracking_form_id";
    public static String formScriptExecution = "form_script_execution";
    public static String appName = "app_name";
    /**
     * Not a key but a value: trackLocationError stores it under exceptionModule, just as the other
     * Name and ModuleName constants label the face detector, reference map scroll, SQLite and
     * file-not-found reports.
     */
    public static String locationTrackingServiceName = "LocationTrackingService";
    public static String appVersion = "app_version";
    public static String trackedAssetReferenceList = "tracked_asset_reference_list";
    public static String appMinorVersion = "app_minor_version";
    public static String androidTrackLanguageWidget = "android_track_language_widget";
    public static String appAccountId = "app_account_id";
    public static String faceDetectorHelperName = "FaceDetectorHelper";
    public static String alertTitle = "alert_title";
    public static String referenceMapScrollExceptionName = "ReferenceMapScrollException";
    public static String formId = "form_id";
    public static String sqliteExceptionModuleName = "SqliteExceptionModule";
    public static String formName = "form_name";
    public static String fileNotFoundModuleName = "fileNotFoundExceptionModule";
    public static String isOnboardingCompleted = "is_onboarding_completed";
    public static String loadCopyFieldFromWorkflowApi = "load_copy_field_from_workflow_api";
    public static String taskId = "task_id";
    public static String loadingValueFromDiskCache = "loading_value_from_disk_cache";
    public static String widgetType = "widget_type";
    public static String insertValueInDiskCache = "insert_value_in_disk_cache";
    public static String widgetPrompt = "widget_prompt";
    public static String deleteAfo = "delete_afo";
    public static String widgetId = "widget_id";
    public static String deleteTask = "delete_task";
    public static String draftId = "draft_id";
    /**
     * Event name for trackDataSyncPayloadSize; the size itself travels under the similarly named
     * dataSyncSizePayloadSize key.
     */
    public static String dataSyncPayloadSize = "data_sync_payload_size";
    public static String androidBuildType = "android_build_type";
    public static String androidTrackCallApi = "android_track_call_api";
    public static String androidBaseUrl = "android_base_url";
    public static String androidTrackSetWidgetValue = "android_track_set_widget_value";
    public static String androidTestVersion = "android_test_version";
    public static String androidTrackWidgetListManager = "android_track_widget_list_manager";
    public static String androidPackageName = "android_package_name";
    public static String androidTrackMakeOfflineAfterSync = "android_track_make_offline_after_sync";
    public static String exception = "exception";
    /**
     * Switch read by isTrackingEnabled, true by default. Because it is public and mutable, setting
     * it false makes most tracker methods return before building anything, though trackLogin,
     * trackTaskAcceptWait and trackCopyFieldLoad never check it.
     */
    public static boolean trackingEnabled = true;
    public static String androidDrawerAlertAppUpdateClicked = "android_drawer_alert_app_update_clicked";
    public static String exceptionModule = "exception_module";
    public static String androidDrawerNewAppAlertClicked = "android_drawer_new_app_alert_clicked";
    public static String dbEncryptionStatus = "db_encryption_status";
    public static String androidDrawerAppDeleteAlertClicked = "android_drawer_app_delete_alert_clicked";
    public static String dataSyncSizePayloadSize = "data_sync_size_payload_size";
    public static String androidAppDetailsAppUpdateAlertClicked = "android_app_details_app_update_alert_clicked";
    public static String callApiPayload = "call_api_payload";
    public static String androidAlertAppUpdate = "android_alert_app_update";
    public static String callApiResponse = "call_api_response";
    public static String androidLogIn = "android_log_in";
    public static String afoCount = "afo_count";
    public static String androidSyncStep = "android_sync_step";
    public static String tfoCount = "tfo_count";
    public static String androidAppStep = "android_app_step";
    /**
     * success and failed are the status values InAppReviewHelper passes to
     * trackPlayStoreRatingPrompt.
     */
    public static String success = "success";
    public static String androidSelectFormStep = "android_select_form_step";
    public static String failed = "failed";
    public static String androidNewFormOpen = "android_new_form_open";
    public static String clicked = "clicked";
    public static String androidFormSaved = "android_form_saved";
    public static String start = "start";
    public static String androidLogout = "android_logout";
    public static String finished = "finished";
    public static String androidHardRefresh = "android_hard_refresh";
    public static String appSyncFinished = "app_sync_finished";
    public static String androidWidgetClicked = "android_widget_clicked";
    public static String dataSyncFinished = "data_sync_finished";
    public static String androidNextButtonClicked = "android_next_button_clicked";
    public static String savedAsDraft = "saved_as_draft";
    public static String androidPreviousButtonClicked = "android_previous_button_clicked";
    public static String submitted = "submitted";
    public static String androidWidgetOpened = "android_widget_opend";
    public static String started = "started";
    public static String androidFormBackButtonClicked = "android_form_back_button_clicked";
    /**
     * Key under which trackAssetFormCreated stores the asset form JSON as a plain string.
     */
    public static String assetFormObject = "asset_form_object";
    public static String androidDraftOpened = "android_draft_opened";
    public static String formScriptInitStates = "form_script_init_states";
    public static String androidTaskOpened = "android_task_opened";
    public static String copyField = "copy_field";
    public static String locationTrackingService = "location_tracking_service";
    /**
     * identifier and value are shared generic keys; the cache, widget value and language widget
     * events all reuse them, so only the event name tells their meanings apart.
     */
    public static String identifier = "identifier";
    public static String faceDetectionHelper = "face_detection_helper";
    /**
     * Key for a JSON boolean in trackWidgetListManager, not a test for null.
     */
    public static String isNull = "is_null";
    public static String referenceScrollToBottomIssue = "reference_scroll_to_bottom_issue";
    public static String screenName = "screen_name";
    public static String fileNotFoundIssue = "file_not_found_issue";
    public static String details = "details";
    public static String androidAdhocTaskCreated = "android_adhoc_task_created";
    public static String value = "value";
    public static String androidWaitBeforeTaskAccept = "android_wait_before_task_accept";
    /**
     * Key for the pinged URL in trackHostPing; the measured number goes under the shared value
     * key.
     */
    public static String apiUrl = "api_url";

    /**
     * Reads the field on every call, so flipping trackingEnabled at run time affects the next
     * event without rebuilding the tracker.
     */
    public static boolean isTrackingEnabled() {
        return trackingEnabled;
    }
}
