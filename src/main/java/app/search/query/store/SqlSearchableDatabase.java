/*
 * Runs searchable-table SQL against either a Room database or the legacy SQLiteDatabase, chosen by
 * DatabaseHelper.useRoom when an instance is built. Every method branches on that same flag, so
 * the flag must match the handle the current instance holds. getInstance hands out one shared
 * instance and rebuilds it when the handle for the current mode is null. upsertValue checks for an
 * existing row before choosing update or insert.
 */
package app.search.query.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SimpleSQLiteQuery;

import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.room.AndromedaDB;
import com.cysavex.room.dao.RawQueryDao;

import app.database.DatabaseHelper;

public class SqlSearchableDatabase implements SearchableDatabase {

    private static SqlSearchableDatabase instance;
    AndromedaDB roomDb;
    private SQLiteDatabase database;

    /**
     * Only the handle for the current mode is set. The other stays null.
     */
    public SqlSearchableDatabase() {
        if (DatabaseHelper.useRoom) {
            roomDb = AndromedaDB.getDatabase(Cysavex.getContext());
        } else {
            database = DatabaseHelper.legacyDatabase.getOpenHelper().getWritableDatabase();
        }
    }

    // Recreated when the backing database for the current mode is missing
    public static SqlSearchableDatabase getInstance() {
        if (instance == null) {
            instance = new SqlSearchableDatabase();
        } else if (DatabaseHelper.useRoom && instance.roomDb == null) {
            instance = new SqlSearchableDatabase();
        } else if (!DatabaseHelper.useRoom && instance.database == null) {
            instance = new SqlSearchableDatabase();
        }
        return instance;
    }

    @Override
    public void dropTable(long formId) {
        if (DatabaseHelper.useRoom) {
            String sql = "DROP TABLE IF EXISTS " + SearchableTableSql.tableName(formId);
            SimpleSQLiteQuery query = new SimpleSQLiteQuery(sql, null);
            // The cursor is moved once before closing so that the drop statement is stepped.
            Cursor cursor = roomDb.rawQueryDao().rawQuery(query);
            if (cursor != null) {
                cursor.moveToFirst();
                cursor.close();
            }
        } else {
            database.execSQL("DROP TABLE IF EXISTS " + SearchableTableSql.tableName(formId));
        }
    }

    /**
     * Example: the first save of column c for uid u1 inserts a row with c and the uid, and a later
     * save for u1 updates only c. The column name goes into the SQL text, so it must be one
     * created by rebuildTable. The value and uid are bound.
     */
    @Override
    public void upsertValue(long formId, String uid, String column, String value) {
        String table = SearchableTableSql.tableName(formId);
        ContentValues values = new ContentValues();
        values.put(column, value);
        String existsSql;
        if (DatabaseHelper.useRoom) {
            // SELECT EXISTS yields a single 0 or 1 row for the Room exists call. The legacy query
            // returns the matching rows themselves.
            existsSql = "SELECT EXISTS(Select asset_form_object_uid from " + table + " where asset_form_object_uid = ?)";
        } else {
            existsSql = "Select ASSET_FORM_OBJECT_UID from " + table + " where ASSET_FORM_OBJECT_UID = ?";
        }
        boolean exists;
        if (!DatabaseHelper.useRoom) {
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(existsSql, new String[]{uid});
                // A row found means the uid exists. A query failure counts as missing, so the
                // insert path runs.
                exists = cursor.moveToFirst();
            } catch (Exception e) {
                e.printStackTrace();
                exists = false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            exists = roomDb.rawQueryDao().exists(new SimpleSQLiteQuery(existsSql, new Object[]{uid}));
        }
        if (exists) {
            if (DatabaseHelper.useRoom) {
                RawQueryDao dao = roomDb.rawQueryDao();
                String updateSql = "update " + table + " set " + column + " = ? where asset_form_object_uid = ?";
                String[] args = {value, uid};
                dao.update(new SimpleSQLiteQuery(updateSql, args));
            } else {
                database.update(table, values, "ASSET_FORM_OBJECT_UID = ?", new String[]{uid});
            }
        } else if (DatabaseHelper.useRoom) {
            RawQueryDao dao = roomDb.rawQueryDao();
            String insertSql = "insert into " + table + " ('" + column + "', 'asset_form_object_uid') values (?,?)";
            String[] args = {value, uid};
            dao.insert(new SimpleSQLiteQuery(insertSql, args));
        } else {
            values.put("ASSET_FORM_OBJECT_UID", uid);
            // Conflict replace on the unique uid means a duplicate insert overwrites the whole row
            // instead of failing.
            database.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    @Override
    public void execute(String sql) {
        if (DatabaseHelper.useRoom) {
            SimpleSQLiteQuery query = new SimpleSQLiteQuery(sql, null);
            roomDb.rawQueryDao().execute(query);
        } else {
            database.execSQL(sql);
        }
    }

}
