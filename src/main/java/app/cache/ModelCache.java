/*
 * Process-wide, lazily created store of ChoiceListField objects keyed by query string, from which
 * only the language code is read back.
 */
package app.cache;

import app.form.widget.ChoiceListField;

import java.util.HashMap;

public class ModelCache {
    private HashMap<String, ChoiceListField> cache;
    private static ModelCache instance;

    private ModelCache () {
        this.cache = new HashMap<>();
    }

    public static ModelCache getInstance() {
        if (instance == null) {
            instance = new ModelCache();
        }
        return instance;
    }

    /**
     * Returns null for an absent key or a key mapped to null.
     */
    public String getLabel(String key) {
        ChoiceListField nameLabel = cache.get(key);
        if (nameLabel == null) {
            return null;
        }
        return nameLabel.getLanguageCode();
    }

    public void evict(String choiceQuery) {
        cache.remove(choiceQuery);
    }

    public void put(String query, ChoiceListField nameLabel) {
        cache.put(query, nameLabel);
    }
}
