/*
 * Lays a record's saved values onto a form's widget definitions, matching entries by their
 * identifier string. Both inputs arrive as JSON text and go through toArray first.
 * mergeFieldValues indexes the saved entries in a map and writes their value keys, through
 * putValueKeys, into the freshly parsed widget objects. The filled widget array is then either
 * returned as it is or passed to WidgetFactory.injectFieldValue for the serial number.
 * copyCopyFields uses the same key copy but returns only the widgets it filled.
 */
package app.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Joins a form's widget definitions ("ff" of the form) with a record's saved field values ("ff"
 * of the record: one object per widget with its identifier, "value" and any value extras such as
 * "values", "unit" or "value_without_mask"). Blank or invalid JSON counts as empty.
 */
public class FieldMerger {
    /**
     * Keys of a saved entry that describe the widget rather than its value; the form's own
     * definition keeps them.
     */
    private static final List<String> DEFINITION_KEYS = Arrays.asList("identifier", "type", "sub_type", "prompt");

    /**
     * Returns the form's widgets, each carrying the saved value keys of the entry with its
     * identifier. Widgets with no saved entry keep their definition as it is, and saved entries
     * for widgets the form no longer has are dropped.
     */
    public static JSONArray mergeFieldValues(String fieldsJson, String valuesJson) {
        JSONArray fields = toArray(fieldsJson);
        // Keyed by identifier. If two saved entries share an identifier, the later one replaces
        // the earlier, and entries that are not objects or lack an identifier are skipped.
        HashMap<String, JSONObject> savedValues = new HashMap<>();
        JSONArray values = toArray(valuesJson);
        for (int i = 0; i < values.length(); i++) {
            JSONObject value = values.optJSONObject(i);
            if (value != null && value.has("identifier")) {
                savedValues.put(value.optString("identifier"), value);
            }
        }

        for (int i = 0; i < fields.length(); i++) {
            JSONObject field = fields.optJSONObject(i);
            // A non-object element stays in the result untouched. A widget without an identifier
            // reads as "", so it only matches a saved entry whose identifier is "".
            JSONObject saved = field == null ? null : savedValues.get(field.optString("identifier"));
            if (saved != null) {
                // Writes into the parsed widget object itself. For example, {identifier:"a",
                // type:"text", prompt:"Name"} with saved {identifier:"a", type:"x", value:"Bob",
                // unit:"kg"} becomes {identifier:"a", type:"text", prompt:"Name", value:"Bob",
                // unit:"kg"}.
                putValueKeys(saved, field);
            }
        }
        return fields;
    }

    /**
     * Merges the saved values into the form and writes number into its serial number field (see
     * WidgetFactory.injectFieldValue). The result is the record's new field value array.
     */
    public static JSONArray applyFieldValues(String fieldsJson, String valuesJson, int number) {
        return WidgetFactory.injectFieldValue(mergeFieldValues(fieldsJson, valuesJson), number);
    }

    /**
     * Builds a child record's field value array from fieldsJson (the child form, or the record's
     * current values) and childJson, a JSON object of identifier to value given by a form script:
     * each widget whose identifier is a key there takes that value. A number above zero is then
     * written into the serial number field.
     */
    public static JSONArray buildFieldArray(String fieldsJson, String childJson, int number) {
        JSONArray fields = toArray(fieldsJson);
        JSONObject child;
        try {
            // Script output that is not a JSON object leaves child empty, so no widget value
            // changes and only the serial number step applies.
            child = new JSONObject(childJson);
        } catch (JSONException e) {
            child = new JSONObject();
        }

        for (int i = 0; i < fields.length(); i++) {
            JSONObject field = fields.optJSONObject(i);
            if (field != null && child.has(field.optString("identifier"))) {
                try {
                    // The value is stored as text: a script value of 5 becomes "5".
                    field.put("value", child.optString(field.optString("identifier")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return WidgetFactory.injectFieldValue(fields, number);
    }

    /**
     * Builds the field values of a copied child record: each widget of the child form with a
     * "copy_field" takes the saved value of the source entry with that identifier. Child records
     * widgets are left out, because their records are cloned, not shared (see
     * AssetFormObject.copyFieldValues).
     */
    public static JSONArray copyCopyFields(String fieldsJson, String sourceValuesJson) {
        JSONArray fields = toArray(fieldsJson);
        JSONArray sourceValues = toArray(sourceValuesJson);
        // Holds only the widgets that found a source entry, so the result can be shorter than the
        // form and is not in one-to-one step with it.
        JSONArray copied = new JSONArray();

        for (int i = 0; i < fields.length(); i++) {
            JSONObject field = fields.optJSONObject(i);
            if (field == null || CommonUtils.isBlank(field.optString("copy_field", ""))
                    || "childrecords-widget".equals(field.optString("type"))) {
                continue;
            }
            // Linear search where the first source entry with the copy_field identifier wins. The
            // break stops a widget from being appended twice.
            for (int j = 0; j < sourceValues.length(); j++) {
                JSONObject source = sourceValues.optJSONObject(j);
                if (source != null && field.optString("copy_field").equals(source.optString("identifier"))) {
                    putValueKeys(source, field);
                    copied.put(field);
                    break;
                }
            }
        }
        return copied;
    }

    /**
     * Copies every key except DEFINITION_KEYS, replacing any key the widget already has, such as a
     * default "value".
     */
    private static void putValueKeys(JSONObject saved, JSONObject field) {
        Iterator<String> keys = saved.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!DEFINITION_KEYS.contains(key)) {
                try {
                    field.put(key, saved.opt(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A JSON object string, not an array, also fails to parse here and so yields an empty array.
     */
    private static JSONArray toArray(String json) {
        if (CommonUtils.isBlank(json)) {
            return new JSONArray();
        }
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }
}
