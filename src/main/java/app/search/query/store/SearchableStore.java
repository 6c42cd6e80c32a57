/*
 * Rebuilds or drops per-form searchable tables, reads each form's recorded column list, and saves
 * values only when they are flagged searchable.
 */
package app.search.query.store;

import app.search.query.model.SearchableColumns;

import java.util.ArrayList;

public interface SearchableStore {

    void rebuildTable(long formId, SearchableColumns columns);

    void dropTables(ArrayList<Long> formIds);

    String[] getSearchableColumns(long formId);

    void saveValue(boolean isSearchable, long formId, String uid, String column, String value);

}
