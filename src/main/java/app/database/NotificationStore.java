/*
 * Stores and queries app notifications in NotificationTable, translating between NotificationItem
 * objects and rows. The notification type is saved as an integer code through
 * NotificationItem.toCode and restored through fromCode, so both directions must agree on the
 * codes. open() assigns the shared database field every method uses and must run first; close()
 * does nothing. Inserts replace conflicting rows, and deletes filter by app id, identifier or
 * type. Reads either rebuild full items or return counts.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cysavex.Models.NotificationItem;

import java.util.ArrayList;

public class NotificationStore {
    /**
     * Tag for the debug messages written on insert and delete, taken from the class's simple name.
     */
    private final String logTag = NotificationStore.class.getSimpleName();
    // Database fields
    private SQLiteDatabase database;
    private AndromedaDataManager.DatabaseHelper dbHelper;

    /**
     * Creates the notification store on top of the given database helper
     *
     * @param context
     * @param dbHelper Helper that provides the database
     */
    public NotificationStore(Context context, AndromedaDataManager.DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * This method insert or replaces a notification into the data store
     * @param notification An object of type NotificationItem class to be stored
     * @return Id of the insertion
     */
    public long insertNotification(NotificationItem notification) {
        ContentValues values = new ContentValues();
        values.put("NOTIFICATION_TITLE", notification.getTitle());
        values.put("NOTIFICATION_DESCRIPTION", notification.getDescription());
        // The enum is stored as its integer code. deleteByType and deleteByAppIdAndType build
        // their filters from the same toCode value, so a row matches only when the codes agree.
        values.put("NOTIFICATION_TYPE", NotificationItem.toCode(notification.getType()));
        values.put("NOTIFICATION_IDENTIFIER", notification.getIdentifier());
        values.put("NOTIFICATION_APP_ID", notification.getAppId());
        values.put("NOTIFICATION_DATE", notification.getDate());
        values.put("NOTIFICATION_STATUS", notification.getStatus());
        Log.d(logTag, "Notification added:" + notification.getTitle());

        // CONFLICT_REPLACE removes any existing row that breaks whatever unique or primary key
        // constraint the table defines, then inserts this one. Re-inserting a notification with
        // the same key therefore overwrites it instead of failing. The return value is the new row
        // id, or -1 on error.
        long insertId = database.insertWithOnConflict("NotificationTable", null,
                values, SQLiteDatabase.CONFLICT_REPLACE);
        return insertId;
    }

    /**
     *
     * @param appId Id of the application of whose notifications are to be deleted
     * @return deleted item count
     */
    public int deleteByAppId(int appId) {
         // The app id is concatenated into the where clause as a bare integer. delete returns the
         // number of rows removed, which is 0 when the app has none.
         int count=database.delete("NotificationTable",
                "NOTIFICATION_APP_ID=" + appId, null);
        Log.d(logTag, "Notification deleted :" + appId);
        return count;
    }

    /**
     *
     * @param appId Id of the application of whose notifications are to be deleted
     * @param identifier Identifier for a deleted NotificationItem
     * @return deleted item count
     */
    public int deleteByAppIdAndIdentifier(int appId, double identifier) {
        // The double identifier is turned into text by string concatenation. For example, appId 3
        // and identifier 5 produce NOTIFICATION_APP_ID=3 and NOTIFICATION_IDENTIFIER='5.0', so the
        // match depends on how the column stores its values.
        int count= database
                .delete("NotificationTable",
                        "NOTIFICATION_APP_ID=" + appId + " and "
                        + "NOTIFICATION_IDENTIFIER='" + identifier + "'", null);
        Log.d(logTag, "Notification added:" + appId);
        return count;
    }

    /**
     * Removes one app's notifications of a single type. For appId 4 and a type whose code is 2,
     * the clause reads NOTIFICATION_APP_ID = '4' And NOTIFICATION_TYPE=2. Nothing is returned, so
     * callers cannot tell how many rows were removed.
     */
    public void deleteByAppIdAndType(int appId, NotificationItem.NotificationType notificationType) {
        String whereClause="NOTIFICATION_APP_ID = '" + appId + "' And "
                + "NOTIFICATION_TYPE=" + NotificationItem.toCode(notificationType);
        database.delete("NotificationTable",whereClause, null);
    }


    /**
     * Removes every notification of the given type across all apps, using the same toCode mapping
     * that insertNotification stored.
     */
    public void deleteByType(NotificationItem.NotificationType notificationType) {
        String whereClause="NOTIFICATION_TYPE=" + NotificationItem.toCode(notificationType);
        database.delete("NotificationTable", whereClause, null);
    }

    /**
     *
     * @return ArrayList of NotificationItems  in the store
     */
    public ArrayList<NotificationItem> getAllNotifications() {
        ArrayList<NotificationItem> notificationList = new ArrayList<NotificationItem>();
        String[] allColumns = {"NOTIFICATION_APP_ID", "NOTIFICATION_DATE",
                "NOTIFICATION_DESCRIPTION", "NOTIFICATION_IDENTIFIER"
                , "NOTIFICATION_STATUS", "NOTIFICATION_TITLE"
                , "NOTIFICATION_TYPE"};
        Cursor cursor = database.query("NotificationTable", allColumns, null, null, null,
                null, null, null);
        // Indexes are found by column name, so the order of names in allColumns does not affect
        // the reads below.
        int NOTIFICATION_TABLE_APPID = cursor.getColumnIndex("NOTIFICATION_APP_ID");
        int NOTIFICATION_TABLE_TITLE = cursor.getColumnIndex("NOTIFICATION_TITLE");
        int NOTIFICATION_TABLE_DESCRIPTION = cursor.getColumnIndex("NOTIFICATION_DESCRIPTION");
        int NOTIFICATION_TABLE_IDENTIFIER = cursor.getColumnIndex("NOTIFICATION_IDENTIFIER");
        int NOTIFICATION_TABLE_STATUS = cursor.getColumnIndex("NOTIFICATION_STATUS");
        int NOTIFICATION_TABLE_TYPE = cursor.getColumnIndex("NOTIFICATION_TYPE");
        int NOTIFICATION_TABLE_DATE = cursor.getColumnIndex("NOTIFICATION_DATE");
        // On an empty table moveToFirst finds no row and isAfterLast is already true, so the loop
        // is skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            NotificationItem notification = new NotificationItem();
            notification.setAppId(cursor.getInt(NOTIFICATION_TABLE_APPID));
            notification.setTitle(cursor.getString(NOTIFICATION_TABLE_TITLE));
            notification.setDescription(cursor.getString(NOTIFICATION_TABLE_DESCRIPTION));
            // The identifier is read back as a double, the same type deleteByAppIdAndIdentifier
            // takes to find it.
            notification.setIdentifier(cursor.getDouble(NOTIFICATION_TABLE_IDENTIFIER));
            notification.setStatus(cursor.getString(NOTIFICATION_TABLE_STATUS));
            // fromCode turns the stored integer back into the enum type. What it yields for an
            // unknown code is decided inside NotificationItem.
            notification.setType(NotificationItem.fromCode(cursor.getInt(NOTIFICATION_TABLE_TYPE)));
            notification.setDate(cursor.getString(NOTIFICATION_TABLE_DATE));
            notificationList.add(notification);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return notificationList;
    }

    /**
     *
     * @param appId Id of the application whose notifications are to be fetched
     * @return ArrayList of NotificationItem objects for an application
     */
    public ArrayList<NotificationItem> getNotificationsByAppId(int appId) {
        ArrayList<NotificationItem> notificationList = new ArrayList<NotificationItem>();
        String[] allColumns = {"NOTIFICATION_APP_ID", "NOTIFICATION_DATE",
                "NOTIFICATION_DESCRIPTION", "NOTIFICATION_IDENTIFIER"
                , "NOTIFICATION_STATUS", "NOTIFICATION_TITLE"
                , "NOTIFICATION_TYPE"};
        // The condition is built by concatenating the int, so no selection arguments are passed to
        // the query.
        String condition = "NOTIFICATION_APP_ID=" + appId;
        Cursor cursor = database.query("NotificationTable", allColumns, condition, null, null,
                null, null, null);
        int NOTIFICATION_TABLE_APPID = cursor.getColumnIndex("NOTIFICATION_APP_ID");
        int NOTIFICATION_TABLE_TITLE = cursor.getColumnIndex("NOTIFICATION_TITLE");
        int NOTIFICATION_TABLE_DESCRIPTION = cursor.getColumnIndex("NOTIFICATION_DESCRIPTION");
        int NOTIFICATION_TABLE_IDENTIFIER = cursor.getColumnIndex("NOTIFICATION_IDENTIFIER");
        int NOTIFICATION_TABLE_STATUS = cursor.getColumnIndex("NOTIFICATION_STATUS");
        int NOTIFICATION_TABLE_TYPE = cursor.getColumnIndex("NOTIFICATION_TYPE");
        int NOTIFICATION_TABLE_DATE = cursor.getColumnIndex("NOTIFICATION_DATE");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            NotificationItem notification = new NotificationItem();
            notification.setAppId(cursor.getInt(NOTIFICATION_TABLE_APPID));
            notification.setTitle(cursor.getString(NOTIFICATION_TABLE_TITLE));
            notification.setDescription(cursor.getString(NOTIFICATION_TABLE_DESCRIPTION));
            notification.setIdentifier(cursor.getDouble(NOTIFICATION_TABLE_IDENTIFIER));
            notification.setStatus(cursor.getString(NOTIFICATION_TABLE_STATUS));
            notification.setType(NotificationItem.fromCode(cursor.getInt(NOTIFICATION_TABLE_TYPE)));
            notification.setDate(cursor.getString(NOTIFICATION_TABLE_DATE));
            notificationList.add(notification);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return notificationList;
    }

    /**
     *
     * @param appId Id of the application whose notifications count is to be fetched
     * @return Count of notifications for an application
     */
    public int countByAppId(int appId){
        // count(*) always yields exactly one row, aliased COUNT so its index can be found by name.
        // An app with no notifications gives 0.
        String query= "select count(*)" + " as COUNT from " + "NotificationTable" +
                " where " + "NOTIFICATION_APP_ID" + " = " + appId;
        Cursor cursor= database.rawQuery(query,null);
        int NOTIFICATION_TABLE_COUNT =cursor.getColumnIndex("COUNT");
        int count=0;
        // The initial count of 0 is kept if the cursor has no first row.
        if(cursor.moveToFirst())
            count= cursor.getInt(NOTIFICATION_TABLE_COUNT);
        // Make sure to close the cursor
        cursor.close();
        return count;
    }

    /**
     * Reads the same columns with the same mapping as getAllNotifications and returns the same
     * rows. Neither method applies an ordering.
     */
    public ArrayList<NotificationItem> listAllNotifications(){
        ArrayList<NotificationItem> notificationList = new ArrayList<>();
        String[] allColumns = {
                "NOTIFICATION_APP_ID",
                "NOTIFICATION_DATE",
                "NOTIFICATION_DESCRIPTION",
                "NOTIFICATION_IDENTIFIER",
                "NOTIFICATION_STATUS",
                "NOTIFICATION_TITLE",
                "NOTIFICATION_TYPE"
        };
        Cursor cursor=database.query("NotificationTable",allColumns,
                null,null,null,null,null,null);
        int NOTIFICATION_TABLE_APPID = cursor.getColumnIndex("NOTIFICATION_APP_ID");
        int NOTIFICATION_TABLE_TITLE = cursor.getColumnIndex("NOTIFICATION_TITLE");
        int NOTIFICATION_TABLE_DESCRIPTION = cursor.getColumnIndex("NOTIFICATION_DESCRIPTION");
        int NOTIFICATION_TABLE_IDENTIFIER = cursor.getColumnIndex("NOTIFICATION_IDENTIFIER");
        int NOTIFICATION_TABLE_STATUS = cursor.getColumnIndex("NOTIFICATION_STATUS");
        int NOTIFICATION_TABLE_TYPE = cursor.getColumnIndex("NOTIFICATION_TYPE");
        int NOTIFICATION_TABLE_DATE = cursor.getColumnIndex("NOTIFICATION_DATE");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            NotificationItem notification=new NotificationItem();
            notification.setAppId(cursor.getInt(NOTIFICATION_TABLE_APPID));
            notification.setTitle(cursor.getString(NOTIFICATION_TABLE_TITLE));
            notification.setDescription(cursor.getString(NOTIFICATION_TABLE_DESCRIPTION));
            notification.setIdentifier(cursor.getDouble(NOTIFICATION_TABLE_IDENTIFIER));
            notification.setStatus(cursor.getString(NOTIFICATION_TABLE_STATUS));
            notification.setType(NotificationItem.fromCode(cursor.getInt(NOTIFICATION_TABLE_TYPE)));
            notification.setDate(cursor.getString(NOTIFICATION_TABLE_DATE));
            notificationList.add(notification);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return notificationList;
    }

    public int countAll(){
        // Counts every row in NotificationTable regardless of app or type, using the same COUNT
        // alias as countByAppId.
        String query= "select count(*)" + " as COUNT from " + "NotificationTable";
        Cursor cursor= database.rawQuery(query,null);
        int NOTIFICATION_TABLE_COUNT =cursor.getColumnIndex("COUNT");
        int count=0;
        if(cursor.moveToFirst())
            count= cursor.getInt(NOTIFICATION_TABLE_COUNT);
        // Make sure to close the cursor
        cursor.close();
        return count;
    }


    /**
     * Open the Database
     */
    public NotificationStore open() {
        // Each call fetches the writable database from the helper again and overwrites the field.
        database = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Does nothing; the database is left open
     */
    public void close() {
    }
}
