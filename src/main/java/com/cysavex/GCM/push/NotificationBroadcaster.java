/*
 * Relays a parsed push notification to listeners in the same process. broadcast posts to the main
 * thread, puts the notification in a serializable extra and sends it through LocalBroadcastManager
 * with the action NotificationReceiver filters on.
 */
package com.cysavex.GCM.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.cysavex.GCM.notification.BaseNotification;

public class NotificationBroadcaster {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static NotificationBroadcaster instance;

    public NotificationBroadcaster(Context context) {
        this.context = context;
    }

    /**
     * The context from the first call is kept by the shared instance; later calls return that
     * instance and ignore their argument.
     */
    public static NotificationBroadcaster getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationBroadcaster(context);
        }
        return instance;
    }

    public void broadcast(final BaseNotification notification) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("com.cysavex.extras.NOTIFICATION", notification);
                intent.setAction("com.cysavex.actions.NOTIFICATION_RECEIVED");

                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
    }
}
