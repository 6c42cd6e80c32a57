/*
 * Localizes a fixed list of choices given as newline-separated text, matching translation lines to
 * default lines by position. keys stays equal to the defaults, since nothing here replaces it, and
 * values holds the displayed text for each key. applyLocale sets label and help text first, then
 * rebuilds values for the current language and passes them to the receiver. toValue and toKey map
 * between keys and values by index.
 */
package app.locale.text;

import app.cache.ModelCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class TranslatedChoicesSimple extends LocalizedField<LocalizedField.OptionsReceiver> {
    /**
     * Transient, so it is null after deserialization and the keys are shown untranslated.
     */
    private transient JSONObject translations;
    private List<String> values;//options on present screen

    private List<String> keys;//choices

    private List<String> defaults;

    public TranslatedChoicesSimple(String key, JSONObject localeJson, String defaultValue, JSONObject defaultJson,String defaultChoices, JSONObject translations, OptionsReceiver communicator) {
        super(key, localeJson, defaultValue, defaultJson,communicator);
        this.translations = translations;
        defaults = splitLines(defaultChoices);
        this.keys = defaults;
        setValues(this.keys);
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
        // Only a null language skips translation; an empty code still goes through the lookup.
        if(translations !=null && language!=null){
            String appliedTranslatedValues = translations.optString(language);
            String[] translatedValues = {};
            if(!appliedTranslatedValues.isEmpty()){
                translatedValues = appliedTranslatedValues.split("\n");
            }
            List<String> estimatedValues = new ArrayList<>();
            List<String> tValue = new ArrayList<>();
            tValue.addAll(Arrays.asList(translatedValues));
            // Because keys equals defaults, each key maps to its own line, except that a repeated
            // choice takes the first copy's line; e.g. defaults [Low, High] with "Bas" give [Bas,
            // High].
            for(String key: keys){
                int index = defaults.indexOf(key);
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
        // A key not in keys is returned unchanged; values holds one entry per key.
        if(index < 0 || index > keys.size()){
            return key;
        }
        return values.get(index);
    }

    public String toKey(String value){
        // With repeated display texts indexOf returns the first match.
        int index = values.indexOf(value);
        if( index < 0 || index > values.size()){
            return value;
        }
        return keys.get(index);
    }

    public void setValues(List<String> values) {
        this.values = values;
        communicator.setOptions(this.values);
    }
}
