/*
 * Hands out the single shared searchable store instance that every caller uses.
 */
package app.search.query;

import app.search.query.store.SearchableStore;
import app.search.query.store.SearchableStoreImpl;

public class DataStoreFactory {

    public static SearchableStore getStore() {
        return SearchableStoreImpl.getInstance();
    }

}
