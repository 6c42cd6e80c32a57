/*
 * Holds a field's label and help text as per-language JSON maps, and pushes the text for the
 * current language into a receiver. The receiver supplies a locale key, and ModelCache turns that
 * key into a language code, which is then looked up in the stored maps. Both maps are kept as JSON
 * text and parsed again on every read. applyLocale falls back to the key for the label and to
 * defaultValue for the help text.
 */
package app.locale.text;

import app.cache.ModelCache;
import app.util.CommonUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalizedField<LocaleCommunicator extends LocalizedField.LocaleReceiver> implements Serializable{
    /**
     * JSON text of the label map, or null when no map was given; each getter parses a fresh
     * JSONObject from it, so edits to a returned object are not kept.
     */
    private String localeJson;
    private String defaultJson;

    private String key;
    private String defaultValue;

    protected LocaleCommunicator communicator;

    public LocalizedField(String key, JSONObject localeJson,String defaultValue,JSONObject defaultJson, LocaleCommunicator communicator){
        if(!CommonUtils.isNull(localeJson)){
            this.localeJson = localeJson.toString();
        }
        this.key = key;
        if(!CommonUtils.isNull(defaultJson)){
            this.defaultJson = defaultJson.toString();
        }
        this.defaultValue = defaultValue;
        this.communicator = communicator;
    }

    public JSONObject getDefaultJson() {
        try {
            return new JSONObject(defaultJson);
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    public JSONObject getLocaleJson() {
        try {
            return new JSONObject(localeJson);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    public String getLocalizedValue(){
        ModelCache modelCache = ModelCache.getInstance();
        String language = modelCache.getLabel(communicator.getLocaleKey());
        // optString returns "" when the language has no entry.
        return getLocaleJson().optString(language);
    }

    public void applyLocale(){
        ModelCache modelCache = ModelCache.getInstance();
        String language = modelCache.getLabel(communicator.getLocaleKey());
        // getLocaleJson never returns null, so only the language decides the branch; e.g. map
        // {"fr":"Nom"} gives "Nom" for "fr" and the key for "de".
        if(getLocaleJson()!=null && language!=null){
            communicator.setLabel(getLocaleJson().optString(language,key));
        }else{
            communicator.setLabel(key);
        }

        // Tests the raw text rather than the parsed object; a missing or empty translation still
        // ends in defaultValue.
        if(defaultJson!=null && language!=null){
            String val = getDefaultJson().optString(language);
            if (val == null || val.isEmpty()) {
                val = defaultValue;
            }
            communicator.setHelpLabel(val);
        }else{
            communicator.setHelpLabel(defaultValue);
        }
    }

    /**
     * Target of applyLocale, which sets the label and then the help label, and also the source of
     * the locale key.
     */
    public interface LocaleReceiver extends Serializable {
        void setHelpLabel(String val);

        void setLabel(String label);

        String getLocaleKey();
    }

    /**
     * Adds the list of choice texts to show, filled by the choice subclasses.
     */
    public interface OptionsReceiver extends LocaleReceiver {
        void setOptions(List<String> values);
    }
}
