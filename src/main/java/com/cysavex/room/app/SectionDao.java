/*
 * Static helpers that insert, clear and delete FormShortcut rows through the DAO returned by
 * getSyncDao. FormDao.getAssetTypes reads the same rows back through getAll.
 */
package com.cysavex.room.app;

import com.cysavex.Models.FormShortcut;
import com.cysavex.room.AndromedaDB;

import java.util.List;

public class SectionDao {

    public static void saveSection(FormShortcut section, AndromedaDB mDb) {
        mDb.getSyncDao().insert(section);
    }

    public static void saveSections(List<FormShortcut> sections, AndromedaDB mDb) {
        mDb.getSyncDao().insertAll(sections);
    }

    public static void clearSections(AndromedaDB mDb) {
        mDb.getSyncDao().deleteAll();
    }

    public static void deleteSection(int formId, AndromedaDB mDb) {
        mDb.getSyncDao().deleteByAppId(formId);
    }

    public static void deleteSections(List<Integer> formIds, AndromedaDB mDb) {
        // Passes the whole id list to one DAO call.
        mDb.getSyncDao().deleteByAppIds(formIds);
    }
}
