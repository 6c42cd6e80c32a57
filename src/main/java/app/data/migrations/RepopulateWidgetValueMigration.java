/*
 * Creates RepopulateWidgetValueTable, whose composite primary key allows at most one VALUE for
 * each pair of APP_ID and IDENTIFIER. APP_ID and FORM_ID default to 0, and VALUE defaults to NULL.
 */
package app.data.migrations;

import android.database.sqlite.SQLiteDatabase;

public class RepopulateWidgetValueMigration implements Migration {
    @Override
    public void apply(SQLiteDatabase db) {
        createRepopulateWidgetTable(db);
    }

    public void createRepopulateWidgetTable(SQLiteDatabase db) {
        String CREATE_TABLE = "CREATE TABLE " + "RepopulateWidgetValueTable" + " (" +
                "APP_ID" + " INTEGER DEFAULT 0, " +
                "IDENTIFIER" + " TEXT NOT NULL, " +
                "VALUE" + " TEXT DEFAULT NULL, " +
                "FORM_ID" + " INTEGER DEFAULT 0, " +
                "PRIMARY KEY(APP_ID,IDENTIFIER));";
        db.execSQL(CREATE_TABLE);
    }
}
