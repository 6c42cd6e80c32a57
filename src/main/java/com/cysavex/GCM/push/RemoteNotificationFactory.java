/*
 * Turns a push payload, held as a JSONObject of string fields, into the matching BaseNotification
 * subclass. create reads notification_type and dispatches to one builder per type, falling back to
 * a default notification for unknown or missing types. Every builder first applies the shared
 * title, body, sent-time and tag fields, then copies its type-specific keys. Each image URL joins
 * the API base with a path from the payload. The tag set here is what NotificationReceiver later
 * switches on.
 */
package com.cysavex.GCM.push;

import android.content.Context;

import com.cysavex.GCM.notification.AdminPanelNotification;
import com.cysavex.GCM.notification.AfoPushNotification;
import com.cysavex.GCM.notification.AppDataClearNotification;
import com.cysavex.GCM.notification.AppDeleteNotification;
import com.cysavex.GCM.notification.AppPublishNotification;
import com.cysavex.GCM.notification.AppUpdateNotification;
import com.cysavex.GCM.notification.AssignedTaskNotification;
import com.cysavex.GCM.notification.BaseNotification;
import com.cysavex.GCM.notification.CancelTaskNotification;
import com.cysavex.GCM.notification.DefaultNotification;
import com.cysavex.GCM.notification.NewTaskNotification;
import com.cysavex.GCM.notification.RejectedTaskNotification;
import com.cysavex.GCM.notification.WorkflowTaskNotification;

import app.util.AppHelpers;

import org.json.JSONObject;

public class RemoteNotificationFactory implements NotificationCreator {

    /**
     * Keys are read with optString, which yields "" for a missing key, so absent fields become
     * empty strings rather than nulls.
     */
    private JSONObject payload;
    private Context context;

    public RemoteNotificationFactory(Context context, JSONObject payload) {
        this.payload = payload;
        this.context = context;
    }

    /**
     * The tag is the notification type, except that the test-publish type is stored as
     * "app_published", so later code sees one tag for both. Example: "app_published_for_test"
     * becomes tag "app_published".
     */
    private void applyCommonFields(BaseNotification notification){
        String type = getNotificationType();
        if(type.equals("app_published_for_test")) {
            type = "app_published";
        }

        // A missing title or body becomes empty text. A missing sent time falls back to the
        // current clock in milliseconds, and that value is passed on through setDuration.
        String title = payload.optString("fcm.notification.title", "");
        String body = payload.optString("fcm.notification.body", "");
        long sentTime = payload.optLong("google.sent_time", System.currentTimeMillis());

        notification.setTag(type);
        notification.setDuration(sentTime);
        notification.setTitle(title);
        notification.setBody(body);
    }

    @Override
    public BaseNotification create() {
        BaseNotification notification = null;
        // Every case assigns a newly built object, and a builder either returns or throws, so
        // create never returns null. An unrecognised type, including "", reaches the default
        // builder.
        switch (getNotificationType()) {
            // Both publish types build the same class, and after applyCommonFields they carry the
            // same tag too.
            case "app_published":
            case "app_published_for_test":
            {
                // App publish notification
                notification = createAppPublishNotification();
            }
            break;

            case "app_updated":
            {
                // App update notification
                notification = createAppUpdateNotification();
            }
            break;

            case "app_data_clear":
            {
                // App data clear notification
                notification = createAppDataClearNotification();
            }
            break;

            case "app_deleted":
            {
                // App delete notification
                notification = createAppDeleteNotification();
            }
            break;

            case "assign_task":
            {
                // New task notification
                notification = createAssignTaskNotification();
            }
            break;

            case "fill_form":
            case "assign_task_fill_form":
            {
                // Workflow task notification
                notification = createFillFormNotification();
            }
            break;

            case "broadcast_fill_form":
            {
                // Broadcast task notifications
                notification = createBroadcastFillFormNotification();
            }
            break;

            case "rejected_task":
            {
                // Rejected task notifications
                notification = createRejectedTaskNotification();
            }
            break;

            case "assign_task_fill_form_completed":
            {
                notification = createAssignedTaskNotification();
            }
            break;

            case "cancel_task":
            {
                notification = createCancelTaskNotification();
            }
            break;

            case "ALERT_FROM_ADMIN_PANEL":
            {
                notification = createAdminPanelNotification();
            }
            break;

            default:
                notification = createDefaultNotification();
                break;
        }
        return notification;
    }

    /**
     * With no fallback argument, a missing key gives "", which matches no case and selects the
     * default notification.
     */
    public String getNotificationType() {
        return payload.optString("notification_type");
    }

    public AdminPanelNotification createAdminPanelNotification() {
        AdminPanelNotification notification = new AdminPanelNotification(context);
        applyCommonFields(notification);
        // Without a picture key the URL is the API base followed by a bare "/".
        notification.setImageUrl(AppHelpers.API_BASE + "/" + payload.optString("picture"));
        return notification;
    }

    public AppDataClearNotification createAppDataClearNotification() {
        AppDataClearNotification notification = new AppDataClearNotification(context);
        applyCommonFields(notification);
        notification.setImageUrl(AppHelpers.API_BASE + "/" + payload.optString("app_icon"));
        // Integer.parseInt throws NumberFormatException on an empty or non-numeric app_id, and
        // nothing here catches it, so the exception propagates out of create. The same holds for
        // every builder below that parses app_id.
        notification.setAppId(Integer.parseInt(payload.optString("app_id")));
        notification.setCategory(payload.optString("app_version"));
        // App-level notifications use the app id as their notification id, so pushes about one app
        // replace each other in the tray.
        notification.setNotificationId(notification.getAppId());
        return notification;
    }

    public AppDeleteNotification createAppDeleteNotification() {
        AppDeleteNotification notification = new AppDeleteNotification(context);
        applyCommonFields(notification);
        notification.setImageUrl(AppHelpers.API_BASE + "/" + payload.optString("app_icon"));
        notification.setAppId(Integer.parseInt(payload.optString("app_id")));
        notification.setCategory(payload.optString("app_version"));
        notification.setNotificationId(notification.getAppId());
        return notification;
    }

    public AppPublishNotification createAppPublishNotification() {
        AppPublishNotification notification = new AppPublishNotification(context);
        applyCommonFields(notification);
        notification.setImageUrl(AppHelpers.API_BASE + "/" + payload.optString("app_icon"));
        notification.setAppId(Integer.parseInt(payload.optString("app_id")));
        notification.setCategory(payload.optString("app_version"));
        notification.setNotificationId(notification.getAppId());
        return notification;
    }

    public AppUpdateNotification createAppUpdateNotification() {
        AppUpdateNotification notification = new AppUpdateNotification(context);
        applyCommonFields(notification);
        notification.setImageUrl(AppHelpers.API_BASE + "/" + payload.optString("app_icon"));
        notification.setAppId(Integer.parseInt(payload.optString("app_id")));
        notification.setCategory(payload.optString("app_version"));
        notification.setNotificationId(notification.getAppId());
        return notification;
    }

    /**
     * Unlike the app builders, the task builders do not call setNotificationId. The afid value is
     * kept as a string and parsed to an int later by NotificationReceiver.
     */
    public NewTaskNotification createAssignTaskNotification() {
        NewTaskNotification notification = new NewTaskNotification(context);
        applyCommonFields(notification);
        notification.setImageUrl(AppHelpers.API_BASE + "/" + payload.optString("picture"));
        // The app name and task details go to setters that discard them.
        notification.setAppName(payload.optString("app_name"));
        notification.setTaskId(payload.optString("task_id"));
        notification.setAppId(Integer.parseInt(payload.optString("app_id")));
        notification.setCategory(payload.optString("app_version"));
        notification.setWorkflowInstanceId(payload.optString("wfiid"));
        notification.setAssignedBy(payload.optString("assigned_by"));
        notification.setTaskDetails(payload.optString("task_details"));
        notification.setFormId(payload.optString("afid"));
        return notification;
    }

    /**
     * afid becomes the tracking id that NotificationReceiver parses and counts under the
     * broadcast_fill_form tag. A missing search_keyword is set explicitly to "".
     */
    public AfoPushNotification createBroadcastFillFormNotification() {
        AfoPushNotification notification = new AfoPushNotification(context);
        applyCommonFields(notification);
        notification.setImageUrl(AppHelpers.API_BASE + "/" + payload.optString("picture"));
        notification.setUnusedExtra(payload.optString("app_name"));
        notification.setUnusedDetail(payload.optString("task_id"));
        notification.setAppId(Integer.parseInt(payload.optString("app_id")));
        notification.setCategory(payload.optString("app_version"));
        notification.setUnusedInfo(payload.optString("wfiid"));
        notification.setTrackingFoid(payload.optString("afid"));
        notification.setAssignedBy(payload.optString("assigned_by"));
        notification.setSearchKeyword(payload.optString("search_keyword", ""));
        return notification;
    }

    /**
     * Built for the completed-form type. Its tracking id, taken from afid, is the form
     * NotificationReceiver subtracts one pending task from.
     */
    public AssignedTaskNotification createAssignedTaskNotification() {
        AssignedTaskNotification notification = new AssignedTaskNotification(context);
        applyCommonFields(notification);
        notification.setImageUrl(AppHelpers.API_BASE + "/" + payload.optString("picture"));
        notification.setAppId(Integer.parseInt(payload.optString("app_id")));
        notification.setCategory(payload.optString("app_version"));
        notification.setTrackingFoid(payload.optString("afid"));
        notification.setAssignedBy(payload.optString("assigned_by"));
        return notification;
    }

    /**
     * The id here comes from the afoid key, not afid. NotificationReceiver subtracts one pending
     * task for that id under the cancel_task tag.
     */
    public CancelTaskNotification createCancelTaskNotification() {
        CancelTaskNotification notification = new CancelTaskNotification(context);
        applyCommonFields(notification);
        notification.setImageUrl(AppHelpers.API_BASE + "/" + payload.optString("picture"));
        notification.setAppId(Integer.parseInt(payload.optString("app_id")));
        notification.setCategory(payload.optString("app_version"));
        notification.setAfoId(payload.optString("afoid"));
        return notification;
    }

    /**
     * Fallback for any type not listed in create. It carries only the common fields and a picture
     * URL, and its tag is whatever type string arrived.
     */
    public DefaultNotification createDefaultNotification() {
        DefaultNotification notification = new DefaultNotification(context);
        applyCommonFields(notification);
        notification.setImageUrl(AppHelpers.API_BASE + "/" + payload.optString("picture"));
        return notification;
    }

    /**
     * Shared by the fill_form and assign_task_fill_form types. afid becomes the tracking id that
     * NotificationReceiver adds one pending task for.
     */
    public WorkflowTaskNotification createFillFormNotification() {
        WorkflowTaskNotification notification = new WorkflowTaskNotification(context);
        applyCommonFields(notification);
        notification.setImageUrl(AppHelpers.API_BASE + "/" + payload.optString("picture"));
        notification.setPlaceholder(payload.optString("app_name"));
        notification.setTaskUuid(payload.optString("task_id"));
        notification.setAppId(Integer.parseInt(payload.optString("app_id")));
        notification.setCategory(payload.optString("app_version"));
        notification.setWorkflowInstanceId(payload.optString("wfiid"));
        notification.setTrackingFoid(payload.optString("afid"));
        notification.setAssignedBy(payload.optString("assigned_by"));
        return notification;
    }

    /**
     * Unlike the fill-form builders, this one reads the tracking id from the afoid key. The
     * receiver parses it and adds one pending task under the rejected_task tag.
     */
    public RejectedTaskNotification createRejectedTaskNotification() {
        RejectedTaskNotification notification = new RejectedTaskNotification(context);
        applyCommonFields(notification);
        notification.setImageUrl(AppHelpers.API_BASE + "/" + payload.optString("picture"));

        notification.setUnusedExtra(payload.optString("app_name"));
        notification.setTaskUuid(payload.optString("task_id"));
        notification.setAppId(Integer.parseInt(payload.optString("app_id")));
        notification.setCategory(payload.optString("app_version"));
        notification.setWorkflowInstanceId(payload.optString("wfiid"));
        notification.setUnusedDetail(payload.optString("assigned_by"));
        notification.setUnusedInfo(payload.optString("task_details"));
        notification.setRejectedBy(payload.optString("rejected_by"));
        notification.setTrackingFoid(payload.optString("afoid"));
        return notification;
    }
}
