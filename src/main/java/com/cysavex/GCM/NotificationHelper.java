/*
 * Records push-notification events in the local database and applies their effects to stored apps.
 * handleNotification opens a data manager and acts on the item's type: it records the notification
 * and refreshes the app for updates and data clears, marks the app deleted, or only records the
 * notification for task assignments and drafts, and then it closes the manager. The add methods
 * build NEW notification items for deleted, updated, data-cleared and test-published apps and
 * insert them. They mark the app as having a new notification only when the insert returns a
 * positive value. Each method opens its own data manager and closes it before returning.
 */
package com.cysavex.GCM;

import android.content.Context;

import com.cysavex.Models.AppInfo;
import com.cysavex.Models.NotificationItem;
import com.cysavex.R;

import app.database.AndromedaDataManager;

import java.util.ArrayList;
import java.util.Date;

/**
 * Helper Class to handle Push Notification.
 */
public class NotificationHelper {

  /**
   * Created by the first getInstance call and kept for later calls, so the context passed to later
   * calls is ignored.
   */
  private static NotificationHelper instance;

  Context context;

  /**
   * The constructor is public, so callers can also build helpers apart from the shared instance.
   */
  public NotificationHelper(Context context) {
    this.context = context;
  }

  /**
   * To get the Instance of the Class.
   */
  public static NotificationHelper getInstance(Context context) {
    if (instance == null) {
      instance = new NotificationHelper(context);
    }
    return instance;
  }

  /**
   * To handle the Notification.
   */
  public void handleNotification(NotificationItem item) {
    AndromedaDataManager dataManager = new AndromedaDataManager(context);
    dataManager.open();
    // Types not listed, such as NOTIFICATION_PUBLISHED_FOR_TEST, make no change beyond opening and
    // closing the manager.
    switch (item.getType()) {
      case NOTIFICATION_APP_UPDATED:
        // Records the item's identifier against the app before the app is refreshed.
        dataManager.updateAppNotification(item.getAppId(), item.getIdentifier());

        dataManager.refreshApp(item.getAppId());
        break;
      case NOTIFICATION_APP_CLEAR_DATA:
        dataManager.updateAppNotification(item.getAppId(), item.getIdentifier());
        dataManager.refreshApp(item.getAppId());
        break;
      case NOTIFICATION_APP_DELETED:
        // A deletion only marks the app and does not record the identifier.
        dataManager.markAppDeleted(item.getAppId());
        break;
      case NOTIFICATION__TASK_ASSIGNMENT:
        dataManager.updateAppNotification(item.getAppId(), item.getIdentifier());
        break;

      case NOTIFICATION_AFO_DRAFT:
        dataManager.updateAppNotification(item.getAppId(), item.getIdentifier());
        break;
    }
    dataManager.close();
  }

  public void addAppDeletedNotification(AppInfo app) {
    AndromedaDataManager dataManager = new AndromedaDataManager(context);
    dataManager.open();
    NotificationItem item = new NotificationItem();
    item.setAppId(app.getAppId());
    item.setType(NotificationItem.NotificationType.NOTIFICATION_APP_DELETED);
    // The title has the app name at both ends; for example, an app named Survey gives "Survey App
    // deleted from app store Survey".
    item.setTitle(app.getName() + " App deleted from app store " + app.getName());
    // For deletions the identifier is the app id, while the other add methods use the parsed
    // version number.
    item.setIdentifier(app.getAppId());
    item.setStatus("NEW");
    item.setDescription("Click here to uninstall application");
    // Stored as Date.toString text, which uses the device's default time zone.
    item.setDate(new Date().toString());
    // markNewNotification runs only for a positive insert result, so a zero or negative result
    // leaves the app unmarked.
    if (item.insert(context) > 0) {
      dataManager.markNewNotification(item.getAppId());
    }
    dataManager.close();
  }

  public void addAppDeletedNotifications(ArrayList<AppInfo> apps) {
    AndromedaDataManager dataManager = new AndromedaDataManager(context);
    dataManager.open();
    // An empty list inserts nothing and only opens and closes the manager.
    for (AppInfo app : apps) {
      NotificationItem item = new NotificationItem();
      item.setAppId(app.getAppId());
      item.setType(NotificationItem.NotificationType.NOTIFICATION_APP_DELETED);
      item.setTitle(app.getName() + " App deleted from app store " + app.getName());
      item.setIdentifier(app.getAppId());
      item.setStatus("NEW");
      item.setDescription("Click here to uninstall application");
      item.setDate(new Date().toString());
      if (item.insert(context) > 0) {
        dataManager.markNewNotification(item.getAppId());
      }
    }
    dataManager.close();
  }

  public void addAppUpdatedNotification(AppInfo app) {
    AndromedaDataManager dataManager = new AndromedaDataManager(context);
    dataManager.open();
    NotificationItem item = new NotificationItem();
    item.setAppId(app.getAppId());
    item.setType(NotificationItem.NotificationType.NOTIFICATION_APP_UPDATED);
    item.setTitle(app.getName() + "'s New version available " + app.getName());
    // The version must parse as a double; for example "2.1" gives 2.1, while text that is not a
    // number throws NumberFormatException before anything is inserted.
    item.setIdentifier(Double.parseDouble(app.getVersion()));
    item.setStatus("NEW");
    item.setDescription("Click here to update application");
    item.setDate(new Date().toString());
    if (item.insert(context) > 0) {
      dataManager.markNewNotification(item.getAppId());
    }
    dataManager.close();
  }

  public void addAppUpdatedNotifications(ArrayList<AppInfo> apps) {
    AndromedaDataManager dataManager = new AndromedaDataManager(context);
    dataManager.open();
    for (AppInfo app : apps) {
      // Apps flagged for forced update get no notification here.
      if (app.isForceUpdate()) {
        continue;
      }
      NotificationItem item = new NotificationItem();
      item.setAppId(app.getAppId());
      item.setType(NotificationItem.NotificationType.NOTIFICATION_APP_UPDATED);
      item.setTitle(app.getName() + "'s New version available " + app.getName());
      // In this loop a version that does not parse throws partway through, and items already
      // inserted for earlier apps stay in place.
      item.setIdentifier(Double.parseDouble(app.getVersion()));
      item.setStatus("NEW");
      item.setDescription("Click here to update application");
      item.setDate(new Date().toString());
      if (item.insert(context) > 0) {
        dataManager.markNewNotification(item.getAppId());
      }
    }
    dataManager.close();
  }

  public void addAppDataClearedNotification(AppInfo app) {
    AndromedaDataManager dataManager = new AndromedaDataManager(context);
    dataManager.open();
    NotificationItem item = new NotificationItem();
    item.setAppId(app.getAppId());
    item.setType(NotificationItem.NotificationType.NOTIFICATION_APP_CLEAR_DATA);
    item.setTitle(app.getName() + "'s data is cleared.");
    item.setIdentifier(Double.parseDouble(app.getVersion()));
    item.setStatus("NEW");
    item.setDescription("Click here to clear data");
    item.setDate(new Date().toString());
    if (item.insert(context) > 0) {
      dataManager.markNewNotification(item.getAppId());
    }
    dataManager.close();
  }

  public void addTestPublishedNotifications(ArrayList<AppInfo> appList) {
    AndromedaDataManager dataManager = new AndromedaDataManager(context);
    dataManager.open();
    for (AppInfo app : appList) {
      NotificationItem item = new NotificationItem();
      item.setAppId(app.getAppId());
      item.setType(NotificationItem.NotificationType.NOTIFICATION_PUBLISHED_FOR_TEST);
      // The title comes from a string resource filled with the app name, a fixed message and the
      // app name again.
      item.setTitle(context.getResources().getString(R.string.notification_title_text,
                                                             app.getName(), "New test version available",
                                                             app.getName()));
      item.setIdentifier(Double.parseDouble(app.getVersion()));
      item.setStatus("NEW");
      item.setDescription("Click here to update application");
      item.setDate(new Date().toString());
      if (item.insert(context) > 0) {
        dataManager.markNewNotification(item.getAppId());
      }
    }
    dataManager.close();
  }
}
