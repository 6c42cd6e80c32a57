/*
 * Hands out the two form stores, each fetched by name from its implementation's getInstance, so
 * callers never build stores themselves.
 */
package com.cysavex.Utilities.cache;

import com.cysavex.Utilities.cache.store.FormMetaStore;
import com.cysavex.Utilities.cache.store.FormMetaStoreImpl;
import com.cysavex.Utilities.cache.store.FormValueStore;
import com.cysavex.Utilities.cache.store.FormValueStoreImpl;

public class CacheFactory {

    public static FormMetaStore getFormCache() {
        return FormMetaStoreImpl.getInstance("formCache");
    }

    public static FormValueStore getFormObjectCache() {
        return FormValueStoreImpl.getInstance("formObjectCache");
    }

}
