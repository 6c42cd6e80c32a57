package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cysavex.Models.CodeLabel;

import java.util.ArrayList;

/**
 * open() must be called before any other method, because database stays null until then.
 */
public class FormSearchableDao {
    private SQLiteDatabase database;
    private AndromedaDataManager.DatabaseHelper helper;

    public FormSearchableDao(AndromedaDataManager.DatabaseHelper databaseHelper) {
        this.helper = databaseHelper;
    }

    public ArrayList<CodeLabel> getAllSearchableForms() {
        String[] strArr = {"form_id", "identifiers"};

        ArrayList<CodeLabel> arrayList = new ArrayList<>();
        Cursor query = database.query("FormSearchableHandler",
                strArr, null, null, null, null, null);
        int columnIndex = query.getColumnIndex("form_id");
        int columnIndex2 = query.getColumnIndex("identifiers");
        // Rows are read from first to last. An empty table returns an empty list.
        query.moveToFirst();
        while (!query.isAfterLast()) {
            CodeLabel codeLabel = new CodeLabel();
            codeLabel.setCode(query.getLong(columnIndex));
            codeLabel.setLabel(query.getString(columnIndex2));
            arrayList.add(codeLabel);
            query.moveToNext();
        }
        query.close();
        return arrayList;
    }

    /**
     * Identifiers are stored as one comma-joined string. For example, "a,b" returns {"a", "b"}. A
     * missing row, NULL or empty string returns an empty array rather than null.
     */
    public String[] getIdentifiers(long j) {
        String[] strArr =
                new String[]{"identifiers"};
        Cursor query = database.query("FormSearchableHandler",
                strArr, "form_id='" + j + "'", null,
                null, null, null);
        String str = null;
        if (query.moveToFirst()) {
            str = query.getString(query.getColumnIndex("identifiers"));
        }
        if (str == null || str.isEmpty()) {
            query.close();
            return new String[0];
        }
        query.close();
        return str.split(",");
    }

    public ArrayList<Long> getFormIds() {
        String[] strArr =
                new String[]{"form_id"};
        ArrayList<Long> arrayList =
                new ArrayList<>();
        Cursor query = database.query("FormSearchableHandler",
                strArr, null, null, null, null, null);
        while (query.moveToNext()) {
            arrayList.add(Long.valueOf(query.getLong(query.getColumnIndex("form_id"))));
        }
        query.close();
        return arrayList;
    }

    /**
     * CONFLICT_REPLACE overwrites the identifiers of a form id that is already stored, assuming
     * form_id is unique in the table.
     */
    public long insertSearchable(long j, String str) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("form_id", Long.valueOf(j));
        contentValues.put("identifiers", str);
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
