/*
 * Writes tagged diagnostic lines to the local log kept by Cysavex.localLog. Each public helper
 * fixes a tag, builds a message string and passes both to log, so every entry shares one format;
 * the class holds no state.
 */
package app.analytics;

import com.cysavex.Utilities.audiorecorder.Cysavex;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionLogger {
    public static void logAppClicked(String text) {
        log("app_clicked", text);
    }

    public static void logAdhocWorkflowCreate(String details) {
        // The leading space stays in the message, so entries read as "create_adhoc_workflow:
        // details" with two spaces after the colon.
        log("create_adhoc_workflow", " " + details);
    }

    public static void logCreateNewAssetClicked(String infoOnOfflineMode) {
        log("create_new_asset_clicked", infoOnOfflineMode);
    }

    public static void logDownloadCompleted(String newUid) {
        log("download_asset_object", "Download completed - Uid: " + newUid + ", Saved and cached successfully");
    }

    public static void logDownloadStarted(String newUid) {
        log("download_asset_object", "Download started - Uid: " + newUid);
    }

    public static void logCreateNewAssetForm(String details) {
        log("create_new_asset_form_object", details);
    }

    /**
     * Formats as tag, colon, space and message, then a newline, a space and another newline, so
     * log("app_clicked", "Home") writes "app_clicked: Home\n \n". A null message is concatenated
     * as the text "null" rather than failing.
     */
    public static void log(String tag, String message) {
        Cysavex.localLog(tag + ": " + message + "\n \n");
    }

    public static void logWorkflowResponse(String workflowsUrl, String taskId, JSONObject response) {
        // String concatenation uses the response's toString, so the whole JSON body lands in one
        // entry. The next call adds a dashed separator under the same tag.
        log("get_workflow_using_task_id", "Url: " + workflowsUrl + ", Task id: " + taskId + ", \n Response: " + response);
        log("get_workflow_using_task_id", "---------------------------------------------------");
    }

    public static void logMakeOffline(String details) {
        log("log_make_offline_api", details);
    }

    public static void logDataSync(String details) {
        log("log_data_sync", details);
    }

    public static void logWorkflow(String details) {
        log("log_workflow", details);
    }

    public static void logWorkflowOpen(String workflowInstanceId, String currentTaskId) {
        log("workflow_open", "Current Workflow Instance Id: " + workflowInstanceId + ", Current Task Id: " + currentTaskId);
    }

    public static void logNavigateToWorkflow(String formId) {
        log("navigate_to_workflow", "Form id: " + formId);
    }

    public static void logNavigateToAdhocForm(String formId) {
        // Shares the navigate_to_workflow tag with logNavigateToWorkflow, so only the "Adhoc
        // action form id" prefix tells the two entries apart.
        log("navigate_to_workflow", "Adhoc action form id: " + formId);
    }

    public static void logFormScriptFunction(String details) {
        log("raise_formscript_function", details);
    }

    public static void logWidgetValueOnLoad(String identifier, String value) {
        log("set_widget_value_on_load", "Identifier: " + identifier + ", Value: " + value);
    }

    public static void logWidgetValueOnSubmit(String identifier, String value) {
        log("set_widget_value_on_submit", "Identifier: " + identifier + ", Value: " + value);
    }

    public static void logWidgetValueViaMarkup(String identifier, String value) {
        log("set_widget_value_via_markup", "Identifier: " + identifier + ", Value: " + value);
    }

    public static void logArrayPayloads(JSONArray withoutCoordinates, JSONArray nonCoordinates, JSONArray Coordinates) {

    }
}
