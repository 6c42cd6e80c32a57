/*
 * Keeps one comma-separated identifiers string per form id in the FormSearchableHandler table.
 * insertSearchable writes the string as given, and getIdentifiers reads it back and splits it on
 * commas. getAllSearchableForms returns the raw string unsplit, and getFormIds returns only the
 * ids. As with the other DAOs here, open() must be called before anything else to set the database
 * field.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cysavex.Models.CodeLabel;

import java.util.ArrayList;

public class FormSearchableDao {
    private SQLiteDatabase database;
    private AndromedaDataManager.DatabaseHelper helper;

    public FormSearchableDao(AndromedaDataManager.DatabaseHelper databaseHelper) {
        this.helper = databaseHelper;
    }

    /**
     * Each row becomes a CodeLabel, with form_id as its code and the unsplit identifiers string as
     * its label.
     */
    public ArrayList<CodeLabel> getAllSearchableForms() {
        String[] columns = {"form_id", "identifiers"};

        ArrayList<CodeLabel> forms = new ArrayList<>();
        Cursor cursor = database.query("FormSearchableHandler",
                columns, null, null, null, null, null);
        int formIdIndex = cursor.getColumnIndex("form_id");
        int identifiersIndex = cursor.getColumnIndex("identifiers");
        // On an empty result, moveToFirst fails and isAfterLast is already true, so the loop never
        // runs and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            CodeLabel codeLabel = new CodeLabel();
            codeLabel.setCode(cursor.getLong(formIdIndex));
            codeLabel.setLabel(cursor.getString(identifiersIndex));
            forms.add(codeLabel);
            cursor.moveToNext();
        }
        cursor.close();
        return forms;
    }

    public String[] getIdentifiers(long formId) {
        String[] columns =
                new String[]{"identifiers"};
        // The form id is placed in the selection as a quoted literal. For example, form 7 gives
        // form_id='7'.
        Cursor cursor = database.query("FormSearchableHandler",
                columns, "form_id='" + formId + "'", null,
                null, null, null);
        String identifiers = null;
        if (cursor.moveToFirst()) {
            identifiers = cursor.getString(cursor.getColumnIndex("identifiers"));
        }
        // A missing row, a null value and an empty string all return an empty array, so callers
        // never get null.
        if (identifiers == null || identifiers.isEmpty()) {
            cursor.close();
            return new String[0];
        }
        cursor.close();
        // String.split drops trailing empty strings, so "a,b," gives [a, b]. A middle gap is kept,
        // so "a,,b" gives [a, "", b].
        return identifiers.split(",");
    }

    public ArrayList<Long> getFormIds() {
        String[] columns =
                new String[]{"form_id"};
        ArrayList<Long> formIds =
                new ArrayList<>();
        Cursor cursor = database.query("FormSearchableHandler",
                columns, null, null, null, null, null);
        while (cursor.moveToNext()) {
            formIds.add(Long.valueOf(cursor.getLong(cursor.getColumnIndex("form_id"))));
        }
        cursor.close();
        return formIds;
    }

    public long insertSearchable(long formId, String identifiers) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("form_id", Long.valueOf(formId));
        contentValues.put("identifiers", identifiers);
        // With CONFLICT_REPLACE, a clash on a table constraint replaces the existing row with this
        // form's identifiers. The call returns the new row id, or -1 on error.
        return database.insertWithOnConflict("FormSearchableHandler",
                null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public FormSearchableDao open() {
        this.database = this.helper.getWritableDatabase();
        return this;
    }

    public void close() {
    }
}
