/*
 * Declares saving and reading the widget values to fill in again; deleting and reading are keyed
 * only by form id, so a form's values are handled as one group.
 */
package com.cysavex.room.dao;

import com.cysavex.Models.ToolbarEntry;

import java.util.List;

/**
 * RepopulateWidgetValueTable: last values of widgets to fill in again (ToolbarEntry iconResId =
 * app_id, title = identifier, key = value, titleResId = form_id).
 */
public interface RepopulateWidgetValueDao {

    void insert(ToolbarEntry value);

    void insertAll(List<ToolbarEntry> values);

    /** Deletes the values of one form. */
    void deleteByFormId(int formId);

    List<ToolbarEntry> getByFormId(int formId);
}
