/*
 * Adds an integer column publishedForTestCount to appsTable, and existing rows read 0 through the
 * column default.
 */
package app.data.migrations;

import android.database.sqlite.SQLiteDatabase;

public class AppsPublishedTestCountMigration implements Migration {
    @Override
    public void apply(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE appsTable ADD publishedForTestCount INTEGER DEFAULT 0");
    }
}
