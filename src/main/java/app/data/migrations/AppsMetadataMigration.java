/*
 * Adds a text column metadataValue to appsTable, so existing app rows read an empty string rather
 * than NULL.
 */
package app.data.migrations;

import android.database.sqlite.SQLiteDatabase;

public class AppsMetadataMigration implements Migration {
    @Override
    public void apply(SQLiteDatabase db) {
        addMetadataColumn(db);
    }

    private void addMetadataColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE appsTable ADD metadataValue Text DEFAULT ''");
    }
}
