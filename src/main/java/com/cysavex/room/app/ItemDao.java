/*
 * Static helpers that save, delete and fetch ToolbarEntry rows by form id through the DAO returned
 * by getRepopulateWidgetValueDao.
 */
package com.cysavex.room.app;

import com.cysavex.Models.ToolbarEntry;
import com.cysavex.room.AndromedaDB;

import java.util.ArrayList;
import java.util.List;

public class ItemDao {

    public static void saveItems(List<ToolbarEntry> items, AndromedaDB mDb) {
        mDb.getRepopulateWidgetValueDao().insertAll(items);
    }

    public static void deleteItems(int formId, AndromedaDB mDb) {
        mDb.getRepopulateWidgetValueDao().deleteByFormId(formId);
    }

    public static ArrayList<ToolbarEntry> getItems(int id, AndromedaDB mDb) {
        List<ToolbarEntry> items = mDb.getRepopulateWidgetValueDao().getByFormId(id);
        // The DAO's list is copied element by element into a new ArrayList, so the result is an
        // ArrayList whatever List type the DAO returns.
        ArrayList<ToolbarEntry> itemList = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            itemList.add(items.get(i));
        }
        return itemList;
    }

    public static void saveItem(ToolbarEntry metaItem, AndromedaDB mDb) {
        mDb.getRepopulateWidgetValueDao().insert(metaItem);
    }


}
