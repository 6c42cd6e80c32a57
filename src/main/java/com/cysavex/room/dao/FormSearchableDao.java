/*
 * Declares storage of each form's comma-joined searchable identifiers: insert one or many, open a
 * cursor on one form's identifiers, or list every form id.
 */
package com.cysavex.room.dao;

import android.database.Cursor;

import com.cysavex.Models.CodeLabel;

import java.util.List;

/**
 * FormSearchable: the comma-joined searchable identifiers of each form (CodeLabel code = form_id,
 * label = identifiers).
 */
public interface FormSearchableDao {

    void insert(CodeLabel identifiers);

    void insertAll(List<CodeLabel> identifiers);

    /** The caller closes the cursor; its one column is identifiers. */
    Cursor getIdentifiersCursor(long formId);

    List<Long> getAllIds();
}
