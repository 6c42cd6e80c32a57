package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cysavex.Models.AppCacheEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Data Access Object for the form object cache table.
 */
public class FormObjectCacheDao
{
    /**
     * Instance of DatabaseHelper
     */
    private AndromedaDataManager.DatabaseHelper helper;
    /**
     * Instance of Database
     */
    private SQLiteDatabase db;

    /**
     * Read a AppCacheEntry from a cursor.
     *
     * @param cursor cursor to read
     * @return AppCacheEntry containing key, value
     */
    private AppCacheEntry readKeyValue(Cursor cursor) {
        // Returns -1 when the key or value column is missing, so callers must use a cursor that
        // has both.
        int keyColumn = cursor.getColumnIndex("key");
        int valueColumn = cursor.getColumnIndex("value");
        AppCacheEntry pair = new AppCacheEntry();
        pair.setKey(cursor.getString(keyColumn));
        pair.setValue(cursor.getString(valueColumn));
        return pair;
    }

    /**
     * Run a query
     *
     * @param sql the query
     * @return list of pairs
     */
    private List<AppCacheEntry> queryKeyValues(String sql) {

        Cursor cursor = db.rawQuery(sql, null);
        // These results are thrown away and have no effect on the loop.
        cursor.getColumnIndex("key");
        cursor.getColumnIndex("value");
        List<AppCacheEntry> results = new ArrayList<>();

        // A fresh cursor sits before the first row, so moveToNext visits every row. An empty table
        // gives an empty list.
        while (cursor.moveToNext()) {
            results.add(readKeyValue(cursor));
        }

        cursor.close();
        return results;
    }

    /**
     * Gets all items stored in the cache table
     * <br></br>
     * @return List of {@link AppCacheEntry} with key and value properties
     *
     */
    public List<AppCacheEntry> getAll() {
        // Selects every column, and readKeyValue uses only key and value.
        return queryKeyValues("SELECT * FROM AX_formObjectCache;");
    }

    /**
     * Opens database for operations.
     *
     * @return Instance of FormObjectCacheDao
     */
    public FormObjectCacheDao open() {
        db = helper.getWritableDatabase();
        return this;
    }

    /**
     * Closes database connection.
     */
    public void close() {

    }

    /**
     * Constructor for form object cache DAO
     *
     * @param context Application context
     * @param helper  Instance of DatabaseHelper
     */
    public FormObjectCacheDao(Context context,
                              AndromedaDataManager.DatabaseHelper helper) {
        this.helper = helper;
    }
}
