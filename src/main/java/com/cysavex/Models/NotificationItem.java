/*
 * Represents a stored notification (title, description, type, app id, status and date) and maps
 * notification types to and from integer codes. Each instance method opens a fresh data manager to
 * load, count or insert notifications in the local store. The load and count methods read no state
 * from the instance they are called on, so any instance can serve; insert saves the instance
 * itself.
 */
package com.cysavex.Models;

import android.content.Context;

import app.database.AndromedaDataManager;

import java.util.ArrayList;

public class NotificationItem{

    /**
     * Declaration order does not match the stored integer codes (NOTIFICATION_APP_CLEAR_DATA is
     * third here but has code 8), so convert with toCode and fromCode, not ordinal().
     */
    public enum NotificationType{
        NOTIFICATION_APP_DELETED,
        NOTIFICATION_APP_UPDATED,
        NOTIFICATION_APP_CLEAR_DATA,
        NOTIFICATION__TASK_ASSIGNMENT,
        NOTIFICATION_AFO_DRAFT,
        NOTIFICATION_APP_PUBLISHED,
        NOTIFICATION_PUBLISHED_FOR_TEST,
        NONE,
        NOTIFICATION_AFO_UPDATE
    }


    public enum NotificationScope{
        NOTIFICATION_SCOPE_HOSTAPP,
        NOTIFICATION_SCOPE_APP,

    }



    private int id;
    private String date;
    private String title;
    private String description;
    private NotificationType type;
    private double identifier;
    private int appId;
    private String status;

    /**
     * Maps a stored integer code to its type. Code 6, and any value outside 0 to 8, gives NONE;
     * for example, fromCode(7) returns NOTIFICATION_AFO_UPDATE and fromCode(6) returns NONE.
     */
    public static NotificationItem.NotificationType fromCode(int status)
    {
        switch ( status )
        {
            case 0: return NotificationType.NOTIFICATION_APP_DELETED;
            case 1: return NotificationType.NOTIFICATION_APP_UPDATED;
            case 2: return NotificationType.NOTIFICATION__TASK_ASSIGNMENT;
            case 3: return NotificationType.NOTIFICATION_AFO_DRAFT;
            case 4: return NotificationType.NOTIFICATION_APP_PUBLISHED;
            case 5: return NotificationType.NOTIFICATION_PUBLISHED_FOR_TEST;
            case 7: return NotificationType.NOTIFICATION_AFO_UPDATE;
            case 8: return NotificationType.NOTIFICATION_APP_CLEAR_DATA;
            default: return NotificationType.NONE;
        }
    }


    /**
     * Inverse of fromCode for the eight mapped types; NONE returns -1, so toCode(fromCode(x))
     * equals x only for 0 to 5, 7 and 8. A null type throws NullPointerException, as any switch on
     * a null enum does. Keep both switches in step when a type is added.
     */
    public static int toCode(NotificationItem.NotificationType type)
    {
        switch ( type )
        {
            case NOTIFICATION_APP_DELETED: return 0;
            case NOTIFICATION_APP_UPDATED: return 1;
            case NOTIFICATION__TASK_ASSIGNMENT: return 2;
            case NOTIFICATION_AFO_DRAFT: return 3;
            case NOTIFICATION_APP_PUBLISHED:  return 4;
            case NOTIFICATION_PUBLISHED_FOR_TEST: return 5;
            case NOTIFICATION_AFO_UPDATE: return 7;
            case NOTIFICATION_APP_CLEAR_DATA: return 8;
            default: return -1;
        }
    }

    /**
     * Every data access here builds its own data manager and calls initCacheHelper before the
     * query, then close() afterwards; keep that order when adding queries.
     */
    public ArrayList<NotificationItem> loadByType(Context context, int type){
        AndromedaDataManager dataSource = new AndromedaDataManager(context);
        dataSource.initCacheHelper();
        ArrayList<NotificationItem> items = dataSource.getNotificationsByType(type);
        dataSource.close();
        return items;
    }

    /**
     * Returns the store's count for one type value without loading the rows, using the same open,
     * query, close sequence as loadByType.
     */
    public int countByType(Context context, int type){
        AndromedaDataManager dataSource = new AndromedaDataManager(context);
        dataSource.initCacheHelper();
        int recordCount = dataSource.getNotificationCountByType(type);
        dataSource.close();
        return recordCount;
    }

    public ArrayList<NotificationItem> loadAll(Context context){
        AndromedaDataManager dataSource = new AndromedaDataManager(context);
        dataSource.initCacheHelper();
        ArrayList<NotificationItem> items = dataSource.getNotifications();
        dataSource.close();
        return items;
    }

    /**
     * Counts every stored notification regardless of type.
     */
    public int countAll(Context context){
        AndromedaDataManager dataSource = new AndromedaDataManager(context);
        dataSource.initCacheHelper();
        int recordCount = dataSource.getNotificationCount();
        dataSource.close();
        return recordCount;
    }





    public int getAppId() {
        return appId;
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public double getIdentifier() {
        return identifier;
    }

    public String getStatus() {
        return status;
    }

    public NotificationType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Saves this item through the data manager and returns the row id the save reports.
     */
    public long insert(Context context){
        AndromedaDataManager dataSource = new AndromedaDataManager(context);
        dataSource.initCacheHelper();
        long rowId = dataSource.saveNotification(this);
        dataSource.close();
        return rowId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIdentifier(double identifier) {
        this.identifier = identifier;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "Notification{" +
                "NOTIFICATION_ID=" + id +
                ", NOTIFICATION_TITLE='" + title + '\'' +
                ", NOTIFICATION_DESCRIPTION='" + description + '\'' +
                ", NOTIFICATION_TYPE=" + type +
                ", NOTIFICATION_IDENTIFIER=" + identifier +
                ", NOTIFICATION_APP_ID=" + appId +
                ", NOTIFICATION_STATUS='" + status + '\'' +
                ", NOTIFICATION_DATE='" + date + '\'' +
                '}';
    }

    public void setType(NotificationType type) {
        this.type = type;
    }
}
