/*
 * Implements the searchable store on top of the shared SQL database and DatabaseHelper, which
 * records each form's searchable column names. A lazily created single instance serves all
 * callers. Each use of DatabaseHelper opens and closes its own helper.
 */
package app.search.query.store;

import android.text.TextUtils;

import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.database.DatabaseHelper;
import app.search.query.SearchableStoreFactory;
import app.search.query.model.SearchableColumns;

import java.util.ArrayList;

public class SearchableStoreImpl implements SearchableStore {

    private static SearchableStoreImpl instance;

    public static SearchableStoreImpl getInstance() {
        if (instance == null) {
            instance = new SearchableStoreImpl();
        }
        return instance;
    }

    /**
     * Dropping first matters because the create statement uses IF NOT EXISTS and would otherwise
     * keep an old schema. The comma trim must run before the SQL is built. Column names are stored
     * comma-joined, for example "a,b". Without columns the table is only dropped and the stored
     * list is not touched.
     */
    @Override
    public void rebuildTable(long formId, SearchableColumns columns) {
        if (columns.hasColumns()) {
            columns.trimLeadingComma();
            SearchableStoreFactory.getSearchStore().dropTable(formId);
            SearchableStoreFactory.getSearchStore().execute(SearchableTableSql.createTableSql(formId, columns));
            DatabaseHelper helper = new DatabaseHelper(Cysavex.getContext());
            helper.open();
            helper.saveSearchableColumns(formId, TextUtils.join(",", columns.getColumns()));
            helper.close();
        } else {
            SearchableStoreFactory.getSearchStore().dropTable(formId);
        }
    }

    @Override
    public void dropTables(ArrayList<Long> formIds) {
        for (int i = 0; i < formIds.size(); i++) {
            long formId = formIds.get(i).longValue();
            SearchableStoreFactory.getSearchStore().dropTable(formId);
        }
    }

    @Override
    public String[] getSearchableColumns(long formId) {
        DatabaseHelper helper = new DatabaseHelper(Cysavex.getContext());
        helper.open();
        String[] columns = helper.getSearchableColumns(formId);
        helper.close();
        return columns;
    }

    @Override
    public void saveValue(boolean isSearchable, long formId, String uid, String column, String value) {
        if (isSearchable) {
            SearchableStoreFactory.getSearchStore().upsertValue(formId, uid, column, value);
        }
    }

}
