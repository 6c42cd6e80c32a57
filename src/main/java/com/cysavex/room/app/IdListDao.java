/*
 * Static helpers that forward counts, id lookups and a bulk insert of IndexedLabel rows to the DAO
 * returned by getSyncFormDao, returning its results unchanged.
 */
package com.cysavex.room.app;

import com.cysavex.Models.IndexedLabel;
import com.cysavex.room.AndromedaDB;

import java.util.List;

public class IdListDao {

    public static int getCountByLong(long plId, AndromedaDB mDb) {
        return mDb.getSyncFormDao().countById(plId);
    }

    public static int countByIds(List<Integer> formIds, AndromedaDB mDb) {
        return mDb.getSyncFormDao().countByIds(formIds);
    }

    public static List<Integer> getIdsByString(String formIds, AndromedaDB mDb) {
        // The whole string is passed to getIds as one argument.
        return mDb.getSyncFormDao().getIds(formIds);
    }

    public static void saveGroupList(List<IndexedLabel> labels, AndromedaDB mDb) {

        mDb.getSyncFormDao().insertAll(labels);
    }


}
