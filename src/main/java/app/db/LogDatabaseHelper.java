/*
 * Keeps a log table in a database file on external storage, created at version 1 with no upgrade
 * steps. Each row holds text and a timestamp that SQLite fills in at insert, and deleteOldEntries
 * removes rows older than one month.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import java.io.File;

public class LogDatabaseHelper extends SQLiteOpenHelper {
    public LogDatabaseHelper(Context context) {
        // The path joins the external storage root, the base directory name from string resources,
        // and db_log.db; version 1 means onUpgrade is not reached while the version stays at 1.
        super(context, Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Cysavex.getContext().getString(R.string.base_directory_name) +
                File.separator + "db_log.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE " + "tb_log" + " (" + "LOG" + " TEXT NOT NULL, " + "CREATED_DATE" + " DATETIME DEFAULT CURRENT_TIMESTAMP " + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void deleteOldEntries() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // Both CURRENT_TIMESTAMP and datetime('now', ...) produce UTC text in the same format,
            // so text comparison orders them correctly. A row stamped 40 days ago is deleted,
            // while one stamped 10 days ago stays.
            db.execSQL("DELETE FROM " + "tb_log" + " where " + "CREATED_DATE" + " < datetime('now', '-1 month')");
            db.close();
        } catch (SQLiteCantOpenDatabaseException e) {
            // Only a failure to open the database is caught here; other SQLite errors reach the
            // caller.
            e.printStackTrace();
        }
    }
}
