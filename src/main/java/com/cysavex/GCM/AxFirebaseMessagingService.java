/*
 * Receives Firebase Cloud Messaging messages, turns each one into a notification object, then
 * broadcasts and shows it. The data map and any notification title and body are merged into one
 * JSON object, which RemoteNotificationFactory turns into a BaseNotification. A null result ends
 * the handling with a log line. Any non-null notification is broadcast first and then shown in
 * each branch of the tag check. onNewToken only logs the refresh.
 */
package com.cysavex.GCM;

import android.util.Log;

import com.cysavex.GCM.push.NotificationBroadcaster;
import com.cysavex.GCM.push.RemoteNotificationFactory;
import com.cysavex.GCM.notification.BaseNotification;
import com.cysavex.Models.AppInfo;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AxFirebaseMessagingService extends FirebaseMessagingService {
  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    super.onMessageReceived(remoteMessage);
    if (remoteMessage == null) {
      Log.d("AXFCMService", "Got null Intent,returning from onHandleIntent");
      return;
    }
    // The data map may be empty when the message carries only a notification part, and then the
    // JSON object holds just the two fcm.notification keys.
    Map<String, String> payload = remoteMessage.getData();
    // Data keys are copied as JSON, and any notification title and body are added under
    // fcm.notification keys for the factory to read.
    JSONObject notificationJsonPayload = new JSONObject(payload);
    try {
      if (remoteMessage.getNotification() != null) {
        notificationJsonPayload.put("fcm.notification.title", remoteMessage.getNotification().getTitle());
        notificationJsonPayload.put("fcm.notification.body", remoteMessage.getNotification().getBody());
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    Log.d("AXFCMService", "Notification Received with content:" + remoteMessage);
    RemoteNotificationFactory remoteNotificationFactory = new RemoteNotificationFactory(
        this, notificationJsonPayload);
    BaseNotification push = remoteNotificationFactory.create();
    if (push == null) {
      Log.d("AXFCMService", "Invalid Notification Received");
      return;
    }
    NotificationBroadcaster.getInstance(this).broadcast(push);
    // The tag check runs first, so published-app notifications skip the stored-app lookup.
    if ("app_published".equals(push.getTag()) || "app_published_for_test".equals(push.getTag())) {
      push.show();
    } else if (AppInfo.isStoredByKey(push.getAppId(), push.getCategory())) {
      push.show();
    } else {
      push.show();
    }
    Log.d("AXFCMService", "notification Type:" + push.getTag() + " Displayed");
  }

  @Override
  public void onNewToken(String token) {
    super.onNewToken(token);
    Log.d("REFRESH", "Refreshed");
  }
}
