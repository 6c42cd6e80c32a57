/*
 * Adds three columns to formsTable: two text columns that default to an empty string and an
 * integer column that defaults to 0. Existing forms read those defaults, and both tables' rows are
 * untouched otherwise.
 */
package app.data.migrations;

import android.database.sqlite.SQLiteDatabase;

public class AddReportTemplateMigration implements Migration {
    private void addReportTemplateColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE formsTable ADD REPORT_TEMPLATE"
                + " TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE formsTable ADD REPORT_TEMPLATE_RESOURCES"
                + " TEXT DEFAULT '' ");
        db.execSQL("ALTER TABLE formsTable ADD GENERATE_REPORT_ON_SUBMIT"
                + " INTEGER DEFAULT 0");
    }

    @Override
    public void apply(SQLiteDatabase db) {
        addReportTemplateColumns(db);
    }
}
