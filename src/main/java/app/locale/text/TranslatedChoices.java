/*
 * Localizes a list of choices given as newline-separated text, where line i of a language's
 * translation belongs to line i of the default choices. keys is the list currently offered,
 * starting as the defaults, and values is the displayed text, one entry per key, handed to the
 * receiver by setValues. toValue and toKey map between the two by index. setKeys swaps in a new
 * key list and reruns applyLocale, which also refreshes the label and help text.
 */
package app.locale.text;

import app.cache.ModelCache;
import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class TranslatedChoices extends LocalizedField<LocalizedField.OptionsReceiver> {
    /**
     * Transient, so it is null after deserialization and applyLocale then shows the keys
     * untranslated.
     */
    private transient JSONObject translations;
    private List<String> values;

    private List<String> keys;

    private List<String> defaults;

    public TranslatedChoices(String key, JSONObject localeJson, String defaultValue, JSONObject defaultJson, String defaultChoices, JSONObject translations, OptionsReceiver communicator) {
        super(key, localeJson, defaultValue, defaultJson, communicator);
        this.translations = translations;
        defaults = splitLines(defaultChoices);
        // keys and defaults start as the same list object.
        keys = defaults;
        setValues(defaults);
    }

    private List<String> splitLines(String input){
        List<String> items = new ArrayList<>();
        items.addAll(Arrays.asList(input.split("\n")));
        return items;
    }
    @Override
    public void applyLocale() {
        super.applyLocale();
        ModelCache modelCache = ModelCache.getInstance();
        String language = modelCache.getLabel(communicator.getLocaleKey());
        if(translations !=null && !CommonUtils.isBlank(language)){
            String appliedTranslatedValues = translations.optString(language);
            String[] translatedValues = {};
            if(!appliedTranslatedValues.isEmpty()){
                translatedValues = appliedTranslatedValues.split("\n");
            }
            List<String> estimatedValues = new ArrayList<>();
            List<String> tValue = new ArrayList<>();
            tValue.addAll(Arrays.asList(translatedValues));
            // Each key is found in defaults by position; e.g. defaults [Yes, No], translation
            // "Oui\nNon" and keys [No, Maybe] give [Non, Maybe].
            for(String key: keys){
                int index = defaults.indexOf(key);
                // A key absent from defaults, or beyond the last translated line, is shown as
                // itself.
                if(index < translatedValues.length && index >= 0){
                    estimatedValues.add(tValue.get(index));
                }else{
                    estimatedValues.add(key);
                }
            }
            setValues(estimatedValues);
        } else{
            setValues(keys);
        }
    }

    public String toValue(String key){
        int index = keys.indexOf(key);
        // A key not in keys comes back unchanged; values is built one entry per key, so the index
        // lines up, e.g. "No" gives "Non".
        if(index < 0 || index > keys.size()){
            return key;
        }
        return values.get(index);
    }

    public String toKey(String value){
        // Reverse lookup; with repeated display texts indexOf picks the first match.
        int index = values.indexOf(value);
        if( index < 0 || index > values.size()){
            return value;
        }
        return keys.get(index);
    }

    public void setValues(List<String> values) {
        this.values = values;
        // The same list object is kept and handed to the receiver.
        communicator.setOptions(values);

    }

    public void setKeys(String rawText){
        keys = splitLines(rawText);
        // Also reapplies label and help text, not just the choices.
        applyLocale();
    }
}
