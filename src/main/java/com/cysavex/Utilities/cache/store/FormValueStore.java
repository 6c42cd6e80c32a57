/*
 * Contract for per-form widget state, each entry addressed by a form id and a key. It covers
 * widget values, visibility and hidden flags, header expand/collapse state and the parent key,
 * plus bulk loading, clearing, substring removal and persisting the memory contents.
 */
package com.cysavex.Utilities.cache.store;

import app.form.widget.BaseWidget;

import com.cysavex.Models.AppCacheEntry;

import java.util.List;

public interface FormValueStore  {

     void putAll(List<AppCacheEntry> formCache);
     void clearAll();
     void removeMatching(String filter);
     void release();
     void putFlags(String formId,String key, BaseWidget widget);
     String getValue(String formId,String key);
     void setHeaderExpandCollapseState(String formId,String key, int value);
     void saveAllToDisk();
     /**
      * In FormValueStoreImpl this writes memory only, unlike putValueEverywhere.
      */
     void setValue(String formId,String key, String value);
     /**
      * Writes the value to disk and to memory.
      */
     void putValueEverywhere(String formId,String key, String value);
     void setHidden(String formId,String key, boolean value);
     boolean isVisible(String formId,String key);
     void setParent(String formId,String key);
     boolean isHidden(String formId,String key);
     int getHeaderExpandCollapseState(String formId,String key);
     void setVisible(String formId,String key, boolean value);

}
