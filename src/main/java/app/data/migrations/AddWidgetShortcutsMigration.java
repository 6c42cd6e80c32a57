/*
 * Makes three schema changes in order: a text column on appsTable, a new formShortcuts table, and
 * a text column on AssetFormObjectsTable that defaults to '0'. Only the table creation is guarded
 * by IF NOT EXISTS; either ALTER throws if its column already exists.
 */
package app.data.migrations;

import android.database.sqlite.SQLiteDatabase;

public class AddWidgetShortcutsMigration implements Migration {
    private void addWidgetShortcutsColumnAndTable(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE appsTable ADD "
                + "WIDGET_SHORTCUTS TEXT DEFAULT ''");

        // AUTOINCREMENT on id means the ids of deleted shortcuts are not handed out again.
        db.execSQL("CREATE TABLE IF NOT EXISTS formShortcuts"
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "FORM_ID INTEGER DEFAULT '0',"
                + "APP_ID INTEGER DEFAULT '0',"
                + "FORM_NAME TEXT DEFAULT '',"
                + "FORM_IMAGE TEXT DEFAULT ''" + ")");

        db.execSQL("ALTER TABLE AssetFormObjectsTable ADD "
                + "UPATED_TIME TEXT DEFAULT '0'");
    }

    @Override
    public void apply(SQLiteDatabase db) {
        addWidgetShortcutsColumnAndTable(db);
    }
}
