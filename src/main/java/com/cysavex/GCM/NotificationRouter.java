/*
 * Turns a notification's JSON data into navigation. route reads notification_type and dispatches
 * on it. Published types open home with a sync flag, app_updated opens home with the app-delete
 * action, app_data_clear deletes the app's forms and records before opening home, and app_deleted
 * opens home with the app id. The three task types build a back stack of home, the app screen and
 * the workflow instance. Unknown or missing types do nothing, and missing fields default to app id
 * 0 and empty strings.
 */
package com.cysavex.GCM;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.TaskStackBuilder;

import com.cysavex.Acts.ActAppHomeNew;
import com.cysavex.Acts.ActHome;
import com.cysavex.Acts.ActWorkflowInstance;
import com.cysavex.Models.FormItem;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.database.AndromedaDataManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NotificationRouter {

  public static void route(Context context, JSONObject data) {
    // optString returns an empty string when the key is absent, which reaches the default branch.
    String notificationType = data.optString("notification_type");
    switch (notificationType) {
      case "app_published":
      case "app_published_for_test":
        openHomeAfterPublish(context);
        break;
      case "app_updated":
        openHomeForUpdate(context);
        break;
      case "app_data_clear":
        clearAppData(context, data);
        break;
      case "app_deleted":
        notifyAppDeleted(context, data);
        break;
      case "assign_task":
        openTaskIntent(context, data);
        break;
      case "fill_form":
      case "assign_task_fill_form":
        openFillForm(context, data);
        break;
      case "rejected_task":
        openRejectedTask(context, data);
        break;
      default:
        //no Op
        break;
    }
  }

  private static void clearAppData(Context context, JSONObject data) {
    // Without an app_id the id is 0, and the forms looked up are those stored under app id 0.
    int appId = data.optInt("app_id", 0);
    // Uses the application-wide context from Cysavex for the database rather than the context
    // passed in.
    AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
    dataManager.open();

    List<FormItem> formItems = dataManager.getFormsByAppId(appId);
    List<Integer> formIds = new ArrayList<>();
    // Each form's repopulate values are deleted inside the loop, then the forms and their records
    // are deleted in bulk by the collected ids; for example, forms 5 and 9 give two single
    // deletions and then two bulk calls with [5, 9].
    for (int i = 0; i < formItems.size(); i++) {
      formIds.add(formItems.get(i).getFormId());
      dataManager.deleteFormRepopulateValues(formItems.get(i).getFormId());
    }
    dataManager.deleteForms(formIds);
    dataManager.deleteFormRecords(formIds);
    Intent i = new Intent(context, ActHome.class);
    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                   Intent.FLAG_ACTIVITY_CLEAR_TOP);
    i.setAction("com.cysavex.actions.HANDLE_APP_DELETE_NOTIFICATION");
    context.startActivity(i);
  }

  private static void notifyAppDeleted(Context context, JSONObject data) {
    int appId = data.optInt("app_id", 0);
    Intent i = new Intent(context, ActHome.class);
    i.setAction("com.cysavex.actions.HANDLE_APP_DELETE_NOTIFICATION");
    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                   Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // Only this route sends the app id; app_data_clear and app_updated send the same action
    // without it.
    i.putExtra("com.cysavex.extras.APP_ID", appId);

    TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
    // ActHome's declared parent activities are placed beneath it before the activities start.
    taskStackBuilder.addNextIntentWithParentStack(i);
    taskStackBuilder.startActivities();
  }

  private static void openHomeAfterPublish(Context context) {
    Intent i = new Intent(context, ActHome.class);
    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                   Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // SYNC_NOW is the only extra, and no action is set, unlike the update and delete routes.
    i.putExtra("com.cysavex.extras.SYNC_NOW", true);
    context.startActivity(i);
  }

  private static void openHomeForUpdate(Context context) {
    Intent i = new Intent(context, ActHome.class);
    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                   Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // Sends the same action string as the delete and data-clear routes, with no app id extra.
    i.setAction("com.cysavex.actions.HANDLE_APP_DELETE_NOTIFICATION");
    context.startActivity(i);
  }

  private static void openTaskIntent(Context context, JSONObject data) {
    int appId = data.optInt("app_id", 0);
    // wfiid and task_id default to empty strings when absent.
    String wfiId = data.optString("wfiid", "");
    String taskId = data.optString("task_id", "");
    Intent mainIntent = new Intent(context, ActHome.class);
    Intent appIntent = new Intent(context, ActAppHomeNew.class);
    appIntent.putExtra("com.cysavex.extras.APP_ID", appId);
    Intent taskIntent = new Intent(context, ActWorkflowInstance.class);
    taskIntent.putExtra("com.cysavex.extras.WIID", wfiId);
    taskIntent.putExtra("com.cysavex.extras.TASK_UUID", taskId);
    // The workflow screen is always told not to fetch the workflow online on this path.
    taskIntent.putExtra("com.cysavex.extras.FETCH_WORKFLOW_ONLINE", false);
    TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
    // Home goes in with its parent stack, then the app screen and the workflow instance on top, so
    // Back leads from the task to the app and then to home.
    taskStackBuilder.addNextIntentWithParentStack(mainIntent);
    taskStackBuilder.addNextIntent(appIntent);
    taskStackBuilder.addNextIntent(taskIntent);
    taskStackBuilder.startActivities();
  }

  private static void openFillForm(Context context, JSONObject data) {
    // Builds the same three-screen stack with the same extras as openTaskIntent; it is reached
    // from fill_form and assign_task_fill_form.
    int appId = data.optInt("app_id", 0);
    String wfiId = data.optString("wfiid", "");
    String taskId = data.optString("task_id", "");
    Intent mainIntent = new Intent(context, ActHome.class);
    Intent appIntent = new Intent(context, ActAppHomeNew.class);
    appIntent.putExtra("com.cysavex.extras.APP_ID", appId);
    Intent taskIntent = new Intent(context, ActWorkflowInstance.class);
    taskIntent.putExtra("com.cysavex.extras.WIID", wfiId);
    taskIntent.putExtra("com.cysavex.extras.TASK_UUID", taskId);
    taskIntent.putExtra("com.cysavex.extras.FETCH_WORKFLOW_ONLINE", false);
    TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
    taskStackBuilder.addNextIntentWithParentStack(mainIntent);
    taskStackBuilder.addNextIntent(appIntent);
    taskStackBuilder.addNextIntent(taskIntent);
    taskStackBuilder.startActivities();
  }

  private static void openRejectedTask(Context context, JSONObject data) {
    // Builds the same stack and extras again, reached only for rejected_task.
    int appId = data.optInt("app_id", 0);
    String wfiId = data.optString("wfiid", "");
    String taskId = data.optString("task_id", "");
    Intent mainIntent = new Intent(context, ActHome.class);
    Intent appIntent = new Intent(context, ActAppHomeNew.class);
    appIntent.putExtra("com.cysavex.extras.APP_ID", appId);
    Intent taskIntent = new Intent(context, ActWorkflowInstance.class);
    taskIntent.putExtra("com.cysavex.extras.WIID", wfiId);
    taskIntent.putExtra("com.cysavex.extras.TASK_UUID", taskId);
    taskIntent.putExtra("com.cysavex.extras.FETCH_WORKFLOW_ONLINE", false);
    TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
    taskStackBuilder.addNextIntentWithParentStack(mainIntent);
    taskStackBuilder.addNextIntent(appIntent);
    taskStackBuilder.addNextIntent(taskIntent);
    taskStackBuilder.startActivities();
  }
}
