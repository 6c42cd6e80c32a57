/*
 * Abstract base for the push notification types. It holds their shared content (title, body, app
 * id, category, tag and id) and the NotificationManager taken from the context at construction.
 * Subclasses implement onPrepare and postNotification, and show() runs them in that order. It also
 * supplies the helpers they share: large-icon loading, PendingIntent creation keyed by the
 * notification id, and the QR-scanning check that reads the app record from the database. Static
 * methods clear one tagged notification or every notification the app has posted.
 */
package com.cysavex.GCM.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.core.app.TaskStackBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.database.AndromedaDataManager;
import form.submit.FormSelectionParser;
import app.logging.Logger;
import app.util.CommonUtils;
import app.image.ImageLoader;

import com.cysavex.Models.AppInfo;
import com.cysavex.R;

import java.io.IOException;
import java.io.Serializable;
import java.util.Random;

public abstract class BaseNotification implements Serializable {
    private static final String TAG = BaseNotification.class.getSimpleName();
    protected NotificationManager notificationManager;
    protected Context context;
    protected int appId;
    protected String category;
    protected String body;
    private String tag;
    /**
     * Each instance draws a random int, which may be negative, unless setNotificationId replaces
     * it. The same value is used both as the notify id and as the PendingIntent request code.
     */
    private int notificationId = new Random().nextInt();
    protected String title;


    public BaseNotification(Context context) {
        this.context = context;
        // The manager is looked up once here, so subclasses use this field rather than querying
        // the service again.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Clears every notification this app posted, whatever its tag or id.
     */
    public static void cancelAllNotifications(Context context){
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            mNotificationManager.cancelAll();
        }
        Logger.debug(TAG, "All Notifications have been cleared from system notification tray.");
    }

    /**
     * Both tag and id must match the notify call. A null tag matches notifications posted with the
     * id-only overload.
     */
    public static void cancelNotification(Context context, int notificationId, String tag){
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(tag, notificationId);
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }
    /**
     * A fresh data manager is opened for each call. The cache helper is initialised before the
     * lookup, and the manager is closed before the record is returned.
     */
    public AppInfo loadAppModel() {
        AndromedaDataManager dataManager = new AndromedaDataManager(context);
        dataManager.initCacheHelper();
        AppInfo appModel = dataManager.getAppById(appId);
        dataManager.close();
        return appModel;
    }

    protected abstract void onPrepare();

    protected abstract void postNotification();

    public int getAppId() {
        return appId;
    }

    public String getCategory() {
        return category;
    }

    public String getBody(){
        return body;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Requests a 50x50 bitmap with the launcher drawable as placeholder. Any exception is printed
     * and turned into null, so callers must accept a missing icon.
     */
    protected Bitmap loadBitmap(String mImageUrl) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        try {
            return imageLoader.loadBitmap(mImageUrl, R.drawable.ic_launcher_svg, 50, 50);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public PendingIntent createActivityPendingIntent(int requestCode, Intent intent) {
        return CommonUtils.getActivityPendingIntent(context, requestCode, intent);
    }

    public PendingIntent createTaskStackPendingIntent(TaskStackBuilder stackBuilder) {
        // The request code is the notification id, so each notification keeps its own
        // PendingIntent instead of replacing another's.
        return CommonUtils.getNotificationPendingIntent(stackBuilder, getNotificationId());
    }

    public String getTag() {
        return tag;
    }

    // true when the app's form selection type is QR scanning
    public boolean isQRScanning(){
        // The database read runs on the calling thread. A null selection type yields false, and
        // the comparison is case-sensitive, so "qrscanning" does not match.
        AppInfo appInfo= loadAppModel();
        String selectionType= FormSelectionParser.getSelectionType(appInfo);
        return (selectionType!=null && selectionType.equals("QRScanning"));
    }

    protected boolean sendBroadcast(String broadcast) {
        // Returns LocalBroadcastManager's result, which is true only when at least one receiver
        // was registered for the action.
        return LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(broadcast));
    }

    public void setAppId(int mAppId) {
        this.appId = mAppId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public void setDuration(long mNotificationDuration) {
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Subclasses rely on this order; postNotification reads fields that onPrepare could set.
     */
    public void show(){
        onPrepare();
        postNotification();
    }
}
