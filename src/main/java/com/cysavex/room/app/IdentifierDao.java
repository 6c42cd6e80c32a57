/*
 * Stores CodeLabel rows through the searchable-form DAO and reads them back. Reads return either
 * the split identifiers for one code or a copy of all stored ids.
 */
package com.cysavex.room.app;

import android.database.Cursor;

import com.cysavex.Models.CodeLabel;
import com.cysavex.room.AndromedaDB;

import java.util.ArrayList;
import java.util.List;

public class IdentifierDao {

    public static void saveIdentifiers(List<CodeLabel> codeLabels, AndromedaDB mDb) {
        mDb.getFormSearchableDao().insertAll(codeLabels);
    }

    public static void saveIdentifier(long codeLabelId, String identifiers, AndromedaDB mDb) {
        // Wraps the code and its identifier string in a fresh CodeLabel before inserting it.
        CodeLabel codeLabel = new CodeLabel();
        codeLabel.setCode(codeLabelId);
        codeLabel.setLabel(identifiers);
        mDb.getFormSearchableDao().insert(codeLabel);
    }

    public static String[] getIdentifiers(long codeLabelId, AndromedaDB mDb) {
        String identifierString = null;
        Cursor codeLabelcursor = mDb.getFormSearchableDao().getIdentifiersCursor(codeLabelId);
        // Only the first row's identifiers column is read. A null or empty value gives an empty
        // array, and the cursor is closed on both return paths. For example, "a,b," splits into
        // two elements because String.split drops trailing empty strings.
        if (codeLabelcursor.moveToFirst()) {
            identifierString = codeLabelcursor.getString(codeLabelcursor.getColumnIndex("identifiers"));
        }
        if(identifierString == null || identifierString.isEmpty()) {
            codeLabelcursor.close();
            return new String[0];
        }
        codeLabelcursor.close();
        return identifierString.split(",");
    }

    public static ArrayList<Long> getIdentifierIds(AndromedaDB mDb) {
        ArrayList<Long> identifierIdList = new ArrayList<>();
        List<Long> codeLabelIds = mDb.getFormSearchableDao().getAllIds();
        for (int i = 0; i < codeLabelIds.size(); i++) {
            identifierIdList.add(codeLabelIds.get(i));
        }
        return identifierIdList;
    }
}
