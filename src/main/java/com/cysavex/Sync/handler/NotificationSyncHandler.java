/*
 * Reports sync results as notifications, for use while the app is in the background. Each report
 * posts to a high-importance channel under a fixed tag and id per sync kind, so a new result
 * replaces the last one for that kind. Failure notifications get a retry action that starts
 * SyncService for just that kind. Once the stored fail count for that kind exceeds three, they
 * also get an email report action.
 */
package com.cysavex.Sync.handler;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.cysavex.Acts.ActHome;
import com.cysavex.Models.UserSession;
import com.cysavex.R;
import com.cysavex.Sync.SyncPayload;
import com.cysavex.Sync.SyncService;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.util.CommonUtils;
import app.util.InstallationId;
import app.core.settings.SystemPreferences;

import java.util.UUID;

public class NotificationSyncHandler implements SyncStatusHandler {
  /**
   * Used both to register the channel and to route every notification built here.
   */
  private String channelId = "com.cysavex.channel.SYNC_STATUS";
  private NotificationManager notificationManager;
  private Context context;
  /**
   * Only read here, through its app-sync and data-sync fail counts, to decide whether the report
   * action appears.
   */
  private SystemPreferences failureCounter;

  public NotificationSyncHandler() {
    failureCounter = new SystemPreferences(Cysavex.getContext());
    context = Cysavex.getContext();
    notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    // Notification channels exist from Android O. Creating one that already exists keeps the
    // importance the user has set.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel mChannel = new NotificationChannel(channelId,
          "Sync status", NotificationManager.IMPORTANCE_HIGH);

      mChannel.setDescription("Subscribe to sync notifications");
      notificationManager.createNotificationChannel(mChannel);
    }
  }

  /**
   * Builds a SENDTO email with a mailto: data URI, wrapped in a chooser and attached as an
   * activity PendingIntent with request code 22. The subject gets a random UUID so each report
   * differs. The body holds the session's user name and email, the installation id and the
   * payload's error message.
   */
  private void addEmailAction(NotificationCompat.Builder builder, SyncPayload syncPayload) {
    Intent email = new Intent(Intent.ACTION_SENDTO);
    email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
    email.putExtra(Intent.EXTRA_SUBJECT, "Sync Issue #" + UUID.randomUUID().toString());

    UserSession userSession = UserSession.loadSession(Cysavex.getContext());
    email.putExtra(Intent.EXTRA_TEXT, " User Name:" + userSession.getUserName() + " \n"
        + " Email:" + userSession.getEmail() + " \n"
        + " Identifier:" + InstallationId.getInstallationId(Cysavex.getContext()) + "\n"
        + "  ------------------------------------------------------\n "
        + "Details:\n " + syncPayload.errorMessage
        + " \n -------------------------------------------------------");

    email.setData(Uri.parse("mailto:")); // only email apps should handle this
    Intent chooser = Intent.createChooser(email, "Report vai");

    builder.addAction(R.drawable.ic_report_problem, "Report", CommonUtils.getActivityPendingIntent(context, 22, chooser));
  }

  /**
   * Retry intents for apps and data both target SyncService and differ only in extras. Intent
   * matching ignores extras, so their distinct request codes, 1 and 2, keep the two PendingIntents
   * separate.
   */
  private void addAppRetryAction(NotificationCompat.Builder builder) {
    Intent intent = new Intent(context, SyncService.class);
    intent.putExtra("com.cysavex.extras,SHOULD_SYNC_APPS", true);
    intent.putExtra("com.cysavex.extras,SHOULD_SYNC_DATA", false);

    builder.addAction(R.drawable.ic_retry, "Try Again", CommonUtils.getServicePendingIntent(context, 1, intent));
  }

  private void addDataRetryAction(NotificationCompat.Builder builder) {
    Intent intent = new Intent(context, SyncService.class);
    intent.putExtra("com.cysavex.extras,SHOULD_SYNC_APPS", false);
    intent.putExtra("com.cysavex.extras,SHOULD_SYNC_DATA", true);

    builder.addAction(R.drawable.ic_retry, "Try Again", CommonUtils.getServicePendingIntent(context, 2, intent));
  }

  /**
   * Tapping opens ActHome with CLEAR_TOP and SINGLE_TOP, reusing an existing instance instead of
   * stacking a new one.
   */
  private void showAppSyncFailure(SyncPayload syncPayload) {
    Intent intent = new Intent(context, ActHome.class);

    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    PendingIntent clickIntent = CommonUtils.getActivityPendingIntent(context, 0, intent);
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

    builder.setSmallIcon(R.drawable.ic_launcher_svg);

    builder.setAutoCancel(true);
    builder.setContentTitle("App sync failed");
    builder.setContentText("App not synced, please try again later");

    builder.setContentIntent(clickIntent);
    builder.setPriority(NotificationCompat.PRIORITY_HIGH);
    builder.setChannelId(channelId);
    builder.setGroup("com.cysavex.SYNC_STATUS");

    addAppRetryAction(builder);

    // Strictly greater than three: a count of 3 gives no report action, and a count of 4 adds it.
    if (failureCounter.getFailCountAppSync() > 3) {
      addEmailAction(builder, syncPayload);
    }

    // The tag "appSync" with id -1 is shared with the success notification, so the two replace
    // each other.
    notificationManager.notify("appSync", -1, builder.build());
  }

  /**
   * The payload's errorMessage field is shown as the body text of the success notification.
   */
  private void showAppSyncSuccess(SyncPayload syncPayload) {
    String message = syncPayload.errorMessage;
    Intent intent = new Intent(context, ActHome.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.putExtra("com.cysavex.extras.SYNC_NOW", false);

    PendingIntent clickIntent = CommonUtils.getActivityPendingIntent(context, 0, intent);
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

    builder.setSmallIcon(R.drawable.ic_launcher_svg);

    builder.setAutoCancel(true);
    builder.setContentTitle("Apps synced successfully");
    builder.setContentText(message);
    builder.setContentIntent(clickIntent);
    builder.setGroup("com.cysavex.SYNC_STATUS");
    builder.setPriority(NotificationCompat.PRIORITY_HIGH);
    builder.setChannelId(channelId);

    notificationManager.notify("appSync", -1, builder.build());
  }


  /**
   * No content intent is set, so tapping the body does nothing; only the retry and report actions
   * act.
   */
  private void showDataSyncFailure(SyncPayload syncPayload) {

    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

    builder.setSmallIcon(R.drawable.ic_launcher_svg);
    builder.setAutoCancel(true);
    builder.setContentTitle("Data sync failed");
    builder.setContentText("Data not synced, please try again later");
    builder.setPriority(NotificationCompat.PRIORITY_HIGH);
    builder.setGroup("com.cysavex.SYNC_STATUS");
    builder.setChannelId(channelId);

    addDataRetryAction(builder);

    if (failureCounter.getFailCountDataSync() > 3) {
      addEmailAction(builder, syncPayload);
    }

    // The tag "dataSync" with id -2 is shared with the data success notification, keeping one
    // data-sync entry.
    notificationManager.notify("dataSync", -2, builder.build());
  }


  private void showDataSyncSuccess(SyncPayload syncPayload) {
    String message = syncPayload.errorMessage;
    Intent intent = new Intent(context, ActHome.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.putExtra("com.cysavex.extras.SYNC_NOW", false);

    PendingIntent clickIntent = CommonUtils.getActivityPendingIntent(context, 0, intent);
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

    builder.setSmallIcon(R.drawable.ic_launcher_svg);
    builder.setAutoCancel(true);
    builder.setContentTitle("Data synced successfully");
    builder.setContentText(message);
    builder.setContentIntent(clickIntent);
    builder.setChannelId(channelId);
    builder.setGroup("com.cysavex.SYNC_STATUS");
    builder.setPriority(NotificationCompat.PRIORITY_HIGH);

    notificationManager.notify("dataSync", -2, builder.build());
  }

  /**
   * As in the dialog handler, the complete flag alone picks the success or failure notification.
   */
  @Override
  public void notifyAppSync(SyncPayload syncPayload) {
    if (syncPayload.complete) {
      showAppSyncSuccess(syncPayload);
    } else {
      showAppSyncFailure(syncPayload);
    }
  }

  @Override
  public void notifyDataSync(SyncPayload syncPayload) {
    if (syncPayload.complete) {
      showDataSyncSuccess(syncPayload);
    } else {
      showDataSyncFailure(syncPayload);
    }
  }
}
