/*
 * Contract for per-widget form metadata, each entry addressed by a numeric id plus a form or
 * widget key. It covers widget type and subtype, header element lists and their expand/collapse
 * state, and compute, visibility and validity scripts. Each dependency list comes in two variants,
 * a plain list and a "cache" list. Bulk loading, clearing, single-key invalidation and release
 * manage the backing storage.
 */
package com.cysavex.Utilities.cache.store;

import app.form.widget.SelectionState;

import com.cysavex.Models.FormCacheEntry;

import java.util.List;

public interface FormMetaStore {
    void setComputeDeps(long id, String formId, String[] keys);
    void setComputeJs(long id, String formId, String script);
    String getHeaderExpandCollapseState(long id, String formId);
    void setHeaderElements(long id, String formId, String[] value);
    /**
     * In FormMetaStoreImpl, the plain validity list becomes the selected values and the cache list
     * becomes the available values.
     */
    SelectionState getValidityDependencies(long id, String key);
    String getType(long id, String key);
    String[] getComputeDeps(long id, String formId);
    void putAll(List<FormCacheEntry> formCache);
    void clearAll();
    void release();
    void setSubtype(long id, String formId, String subtype);
    String getComputeJs(long id, String formid);
    void setComputeDepsCache(long id, String formid, String[] deps);

    String[] getVisibilityDeps(long id, String key);
    void setValidityDeps(long id, String key, String[] deps);
    String[] getVisibilityDepsCache(long id, String key);
    void setHeaderExpandCollapseState(long id, String formid, String value);
    String[] getHeaderElements(long id, String formId);
    String getSubtype(long id, String formId);
    void setVisibilityJs(long id, String key, String script);
    String[] getComputeDepsCache(long id, String key);
    void setVisibilityDeps(long id, String key, String[] deps);
    void setValidityJs(long id, String key, String script);
    String getValidityJs(long id, String key);
    SelectionState getComputeDependencies(long id, String key);
    String[] getValidityDepsCache(long id, String key);
    void setType(long id, String formId, String widgetType);
    SelectionState getVisibilityDependencies(long id, String key);
    String getVisibilityJs(long id, String formid);
    void setValidityDepsCache(long id, String formId, String[] deps);
    void invalidate(long id, String formId);
    void setVisibilityDepsCache(long id, String formId, String[] deps);
}
