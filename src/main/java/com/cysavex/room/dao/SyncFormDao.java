/*
 * Declares the bookkeeping of forms marked for sync: bulk insert, counts by one or several form
 * ids, id lookups by an id string or by app, and deletes by ids or of everything.
 */
package com.cysavex.room.dao;

import com.cysavex.Models.IndexedLabel;

import java.util.List;

/**
 * SyncForm: forms marked for sync (IndexedLabel itemId = form_id, position = app_id, label =
 * status).
 */
public interface SyncFormDao {

    void insertAll(List<IndexedLabel> forms);

    int countById(long formId);

    int countByIds(List<Integer> formIds);

    /** The stored form ids that occur in the comma-separated list formIds, e.g. "3,7,12". */
    List<Integer> getIds(String formIds);

    /** The app's forms still marked for sync. */
    List<Integer> getIdsByApp(int appId);

    void deleteByIds(List<Integer> formIds);

    void truncate();
}
