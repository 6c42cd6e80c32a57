/*
 * Callback contract notified when one form, or a batch of forms given by integer ids, finishes
 * caching.
 */
package com.cysavex.Utilities.cache;

import java.io.Serializable;
import java.util.List;

public interface CacheStatusListener extends Serializable {

    /**
     * Once caching is completed for a form.
     */
    public abstract void onFormCached(long formId);

    public abstract void onFormsCached(List<Integer> formIds);
}
