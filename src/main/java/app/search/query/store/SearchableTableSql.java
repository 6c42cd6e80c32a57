/*
 * Builds the SQL text for a form's searchable table: its name, its schema, and the join that links
 * it to form objects. Room mode uses lowercase uid column names and legacy mode uses uppercase
 * ones.
 */
package app.search.query.store;

import app.database.DatabaseHelper;
import app.search.query.model.SearchableColumns;

public class SearchableTableSql {

    /**
     * Each row belongs to one form object through a unique uid, and rows are deleted in cascade
     * with AssetFormObjectsTable. Example: form 7 gives table tbl_searchable_7.
     */
    public static String createTableSql(long formId, SearchableColumns columns) {
        if (DatabaseHelper.useRoom) {
            return "CREATE TABLE IF NOT EXISTS " + tableName(formId)
                    + "(SEARCHABLE_FO_ID integer PRIMARY KEY AUTOINCREMENT,asset_form_object_uid text," + columns.getColumnDefinitions()
                    + ", FOREIGN KEY( \"asset_form_object_uid\") REFERENCES AssetFormObjectsTable(asset_form_object_uid) ON DELETE CASCADE,UNIQUE (\"asset_form_object_uid\"));";
        }
        return "CREATE TABLE IF NOT EXISTS " + tableName(formId)
                + "(SEARCHABLE_FO_ID integer PRIMARY KEY AUTOINCREMENT,ASSET_FORM_OBJECT_UID text," + columns.getColumnDefinitions()
                + ", FOREIGN KEY( \"ASSET_FORM_OBJECT_UID\") REFERENCES AssetFormObjectsTable(ASSET_FORM_OBJECT_UID) ON DELETE CASCADE,UNIQUE (\"ASSET_FORM_OBJECT_UID\"));";
    }

    /**
     * The alias ref is what FilterCondition puts in front of its columns. afo must be the object
     * table alias in the caller's query.
     */
    public static String joinClause(long formId) {
        if (DatabaseHelper.useRoom) {
            return ", " + tableName(formId) + " as ref on ( ref.asset_form_object_uid = afo.asset_form_object_uid)";
        }
        return ", " + tableName(formId) + " as ref on ( ref.ASSET_FORM_OBJECT_UID = afo.ASSET_FORM_OBJECT_UID)";
    }

    public static String tableName(long formId) {
        return "tbl_searchable_" + formId;
    }

}
