/*
 * Adds one status column to formsTable and two to AssetFormObjectsTable, all text defaulting to an
 * empty string. Both tables must already exist, and a column that is already present makes its
 * statement throw, which stops the statements after it.
 */
package app.data.migrations;

import android.database.sqlite.SQLiteDatabase;

public class AddObjectIdentifierStatusMigration implements Migration {
    private void addObjectIdentifierStatusColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE formsTable ADD "
                + "OBJECT_IDENTIFIER_STATUS TEXT DEFAULT ''");

        db.execSQL("ALTER TABLE AssetFormObjectsTable ADD "
                + "ASSET_FORM_OBJECT_IDENTIFIER_STATUS TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE AssetFormObjectsTable ADD "
                + "ASSET_FORM_OBJECT_IDENTIFIER_STATUS_IMAGE TEXT DEFAULT ''");
    }

    @Override
    public void apply(SQLiteDatabase db) {
        addObjectIdentifierStatusColumns(db);
    }
}
