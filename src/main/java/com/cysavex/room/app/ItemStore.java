/*
 * Static helpers that insert, clear and list PreferenceEntry rows through the DAO returned by
 * getCalendarDao, passing each call straight through.
 */
package com.cysavex.room.app;

import com.cysavex.Models.PreferenceEntry;
import com.cysavex.room.AndromedaDB;

import java.util.List;

public class ItemStore {

    public static void saveItem(PreferenceEntry formItem, AndromedaDB mDb) {
        mDb.getCalendarDao().insert(formItem);
    }

    public static void clearItems(AndromedaDB mDb) {
        mDb.getCalendarDao().deleteAll();
    }

    public static List<PreferenceEntry> getItems(AndromedaDB mDb) {

        return mDb.getCalendarDao().getAll();
    }
}
