/*
 * Keeps string key/value pairs for one named table at a time. The backend is picked in the
 * constructor from AndromedaDataManager.useRoomDb: either Room DAOs, or a raw SQLite table that
 * the constructor creates if needed. getInstance holds one shared instance and builds a new one
 * whenever a different table name is asked for. On the Room path, the name "AX_formCache" is
 * served by the form DAO and every other name by the app-data DAO. put reuses two static entry
 * objects.
 */
package com.cysavex.Utilities.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cysavex.Models.AppCacheEntry;
import com.cysavex.Models.FormCacheEntry;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.room.AndromedaDB;
import com.cysavex.room.dao.FormCacheDao;
import com.cysavex.room.dao.FormDataCacheDao;

import app.database.AndromedaDataManager;

/*Cache form data*/
public class TableCache {

    /**
     * The single shared instance; getInstance replaces it whenever a different table name is
     * requested.
     */
    private static TableCache instance = null;
    private String tableName;
    private SQLiteDatabase database;
    private AndromedaDB db = AndromedaDB.getInstance(Cysavex.getContext());
    private static FormCacheDao formDao;
    private static FormDataCacheDao dao;
    /**
     * Static entry objects that every Room-mode put overwrites and inserts, so no new entity is
     * allocated per call.
     */
    private static FormCacheEntry formRecord;
    private static AppCacheEntry appRecord;


    /**
     * Both branches store the name with an "AX_" prefix, so "orders" becomes "AX_orders". Only the
     * SQLite branch assigns the database field, and its key column is the primary key, which lets
     * put keep one row per key.
     */
    private TableCache(String tableName) {
        if (AndromedaDataManager.useRoomDb) {
            this.tableName = "AX_" + tableName;
            formDao = db.getFormCacheDao();
            dao = db.getFormDataCacheDao();
            formRecord = new FormCacheEntry();
            appRecord = new AppCacheEntry();
        } else {
            this.tableName = "AX_" + tableName;
            AndromedaDataManager.DatabaseHelper databaseHelper = AndromedaDataManager.DatabaseHelper.getInstance();

            SQLiteDatabase database = databaseHelper.getWritableDatabase();

            String sql = String.format(
                    "CREATE TABLE IF NOT EXISTS %s (key TEXT PRIMARY KEY, " +
                            "value TEXT )", this.tableName);

            database.execSQL(sql);
            this.database = database;
        }
    }

    public static TableCache getInstance(String tableName) {
        // Compares against the prefixed name because tableName is stored with "AX_" already added.
        if (instance != null && !instance.tableName.equals("AX_" + tableName)) {
            instance = new TableCache(tableName);
        } else if (instance == null) {
            instance = new TableCache(tableName);
        }
        return instance;
    }

    public void clear() {
        if (AndromedaDataManager.useRoomDb) {
            // The check ignores case, so a table requested as "FORMCACHE" is also routed to the
            // form DAO.
            if (tableName.equalsIgnoreCase("AX_formCache"))
                formDao.deleteAll();
            else dao.deleteAll();
        } else {
            // database is only assigned by the SQLite branch of the constructor.
            if (database != null) {
                String sql = "DELETE FROM " + tableName;
                database.execSQL(sql);
            }
        }
    }

    /**
     * In SQLite mode a missing row or any query exception yields "", while in Room mode the DAO's
     * own result is returned as is.
     */
    public String get(String key) {
        if (AndromedaDataManager.useRoomDb) {
            if (tableName.equalsIgnoreCase("AX_formCache"))
                return formDao.get(key);
            else
             return dao.get(key);
        } else {
            Cursor cursor = null;

            try {
                cursor = database.query(tableName, new String[]{"key", "value"},
                        "key=?", new String[]{key}, null, null, null, null);

                if (cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndex("value"));
                }

                return "";

            } catch (final Exception e) {
                e.printStackTrace();
                return "";
            } finally {
                // Runs on every path, including the early return from inside the try.
                if (cursor != null) cursor.close();
            }
        }

    }

    /**
     * In Room mode the shared record is filled before the null-key check, so a null key changes
     * the record but inserts nothing. In SQLite mode CONFLICT_REPLACE overwrites the existing row
     * with the same primary key.
     */
    public void put(String key, String value) {
        if (AndromedaDataManager.useRoomDb) {
            if (tableName.equalsIgnoreCase("AX_formCache")) {
                formRecord.setKey(key);
                formRecord.setValue(value);
                if (key != null) {
                    formDao.insert(formRecord);
                }
            } else {
                appRecord.setKey(key);
                appRecord.setValue(value);
                if (key != null) {
                    dao.insert(appRecord);
                }
            }
        } else {
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", value);

            if (database != null)
                database.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Room mode deletes the exact key. In SQLite mode the LIKE pattern "%a1%" also removes "xa1y",
     * and any "%" or "_" inside key acts as a wildcard.
     */
    public void remove(String key) {
        if (AndromedaDataManager.useRoomDb) {
            if (tableName.equalsIgnoreCase("AX_formCache")) {
                formDao.deleteByKey(key);
            } else {
                dao.deleteByKey(key);
            }
        } else {
            // Removes every row whose key contains the given text
            if (database != null)
                database.delete(tableName, "key like ?", new String[]{"%" + key + "%"});
        }
    }

}
