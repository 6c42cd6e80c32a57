/*
 * Thin static wrappers that pass each call straight to the notification DAO of the given database.
 * The only work added is turning a NotificationType into its stored code and casting query results
 * to ArrayList.
 */
package com.cysavex.room.app;

import com.cysavex.Models.NotificationItem;
import com.cysavex.room.AndromedaDB;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers over the DAO returned by getNotificationDao.
 */
public class ActionDao {

    /**
     * Returns the DAO's insert result for the new row unchanged.
     */
    public static long saveAction(NotificationItem action, AndromedaDB mDb) {

        return mDb.getNotificationDao().insert(action);
    }

    public static void saveActions(List<NotificationItem> actionList, AndromedaDB mDb) {

        mDb.getNotificationDao().insertAll(actionList);
    }

    public static void deleteActionByAppAndIdentifier(int id, double value, AndromedaDB mDb) {
        mDb.getNotificationDao().deleteByAppAndIdentifier(id, value);
    }

    public static void deleteAction(int recordId, AndromedaDB mDb) {
        mDb.getNotificationDao().deleteByAppId(recordId);
    }

    public static void deleteActionsByTypeAndApp(NotificationItem.NotificationType notType, int value, AndromedaDB mDb) {
        // The app value is passed first and the type code second, the reverse of this method's
        // parameter order.
        mDb.getNotificationDao().deleteByTypeAndApp(value, NotificationItem.toCode(notType));
    }

    public static void removeAction(NotificationItem.NotificationType notType, AndromedaDB mDb) {
        mDb.getNotificationDao().deleteByType(NotificationItem.toCode(notType));
    }

    public static ArrayList<NotificationItem> getActions(int active, AndromedaDB mDb) {
        List<NotificationItem> actionList = mDb.getNotificationDao().getByAppId(active);
        // The cast assumes getByAppId returns an ArrayList; any other List type throws
        // ClassCastException.
        return (ArrayList<NotificationItem>) actionList;
    }

    public static int getActionCount(int value, AndromedaDB mDb) {
        return mDb.getNotificationDao().countByAppId(value);
    }

    public static ArrayList<NotificationItem> getAllActions(AndromedaDB mDb) {

        // The same ArrayList cast assumption as in getActions applies here to getAll.
        return (ArrayList<NotificationItem>) mDb.getNotificationDao().getAll();
    }

    public static int getActionTotal(AndromedaDB mDb) {

        return mDb.getNotificationDao().countAll();
    }
}
