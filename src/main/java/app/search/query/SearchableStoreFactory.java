/*
 * Gives callers the shared SQL searchable database, which picks Room or legacy storage by itself.
 */
package app.search.query;

import app.search.query.store.SearchableDatabase;
import app.search.query.store.SqlSearchableDatabase;

public class SearchableStoreFactory {

    public static SearchableDatabase getSearchStore() {
       return SqlSearchableDatabase.getInstance();
    }

}
