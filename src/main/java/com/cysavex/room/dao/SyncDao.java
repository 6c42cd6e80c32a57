/*
 * Declares the storage of FormShortcut rows: single and bulk inserts, deletes of everything, of
 * one app's rows or of several apps' rows, and one filtered read.
 */
package com.cysavex.room.dao;

import com.cysavex.Models.FormShortcut;

import java.util.List;

/**
 * formShortcuts, implemented by FormShortcutDaoImpl.
 */
public interface SyncDao {

    void insert(FormShortcut shortcut);

    void insertAll(List<FormShortcut> shortcuts);

    void deleteAll();

    /** Deletes the shortcuts of one app. */
    void deleteByAppId(long appId);

    /** Deletes the shortcuts of the given apps. */
    void deleteByAppIds(List<Integer> appIds);

    /** Shortcuts of visible forms of downloaded apps. */
    List<FormShortcut> getAll();
}
