/*
 * Declares one entry point per kind of statement built at run time: a cursor read, an existence
 * check, and insert, update and general writes, each given as a prebuilt SupportSQLiteQuery.
 */
package com.cysavex.room.dao;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteQuery;

/**
 * Statements built at run time, e.g. on the per-form searchable tables.
 */
public interface RawQueryDao {

    /** The caller closes the cursor. */
    Cursor rawQuery(SupportSQLiteQuery query);

    /** True when the query's first column of its first row is non-zero, as for SELECT EXISTS(...). */
    boolean exists(SupportSQLiteQuery query);

    void insert(SupportSQLiteQuery query);

    void update(SupportSQLiteQuery query);

    void execute(SupportSQLiteQuery query);
}
