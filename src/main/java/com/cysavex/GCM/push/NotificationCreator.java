/*
 * Factory contract that returns one BaseNotification per call; RemoteNotificationFactory
 * implements it from a push payload.
 */
package com.cysavex.GCM.push;

import com.cysavex.GCM.notification.BaseNotification;

public interface NotificationCreator {
    BaseNotification create();
}
