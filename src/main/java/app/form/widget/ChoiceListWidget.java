/*
 * Models a choice-list form field built from a JSON definition, whose stored value is a JSON array
 * string. That array holds plain strings for fixed and grid lists, and objects carrying "foid" and
 * "fot" for reference and api lists. The constructor reads the definition into fields and picks a
 * formatter by subtype. For fixed lists, initPromptLabel installs a TranslatedChoices helper that
 * maps stored keys to shown text and back, and passes itself as the receiver of setOptions. The
 * display methods format the current value per subtype, getWidgetType picks a view code from
 * subtype, layout and screen width, and buildJsonValue gathers other fields' values from the form
 * caches into one JSON object.
 */
package app.form.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.cache.CacheFactory;
import com.cysavex.Utilities.cache.store.FormMetaStore;
import com.cysavex.Utilities.cache.store.FormValueStore;

import app.locale.text.LocalizedField;
import app.locale.text.TranslatedChoices;
import app.util.CommonUtils;
import app.validation.form.DraftReferenceValidator;
import app.validation.form.FormatValidator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceListWidget extends BaseWidget implements Serializable, Displayable, LocalizedField.OptionsReceiver {

    private String unit;
    private String parameters;
    /**
     * Kept as the raw definition string; only the value "1" turns on multi-select in isMultiSelect
     * and the display methods.
     */
    private String multiSelect;
    private String choicesGrid;
    private boolean paginationSupport;
    private boolean searchSupport;
    private String defaultChoice;
    private String displayValue;
    private int applyAccessLevels;
    /**
     * Id of the form a reference list points to; -1 when the definition has no reference_form.
     */
    private int referenceForm;
    private String sourceType;
    private String choices;
    private boolean addReference;
    private boolean dws;
    private boolean showLocation;
    private Boolean barQrSearch;
    private String widgetLayout;
    private String filterConditions;

    /**
     * Split form of choices with one entry per line, filled only for the fixed_list subtype and
     * rebuilt from scratch by each setChoices call.
     */
    List<String> choiceList = new ArrayList<String>();

    public ChoiceListWidget(JSONObject item) {
        super(item);

            // The subtype is already known here because super(item) has run, so reference lists
            // get the draft-reference formatter and every other subtype gets the format validator.
            if ("reference_list".equals(getSubType())) {
                formatter = new DraftReferenceValidator();
            } else {
                formatter = new FormatValidator();
            }

        // A JSONException from any getString below skips every later step, leaving the remaining
        // fields unset.
        try {
            if (item.has("choices_constants")) {
                setChoicesConstants(item.getString("choices_constants"));
            }

            if (item.has("choices_grid")) {
                setChoicesGrid(item.getString("choices_grid"));
            }

            setChoices(item.optString("choices"));

            if (item.has("choices_source")) {
                setChoicesSource(item.getString("choices_source"));
            }

            if (item.has("reference_actions")) {
                setReferenceActions(item.getString("reference_actions"));
            }

            if (item.has("multi_select")) {
                setMultiSelect(item.getString("multi_select"));
            }

            if (item.has("show_location")) {
                // Flags such as show_location, bar_qr_search, dws and apply_geofence are strings
                // where only "1" means on; an absent key or "2" gives false.
                setShowLocation(item.optString("show_location", "2").equals("1"));
            }

            setApplyAccessLevels(item.optInt("apply_access_levels", 1));

            setBarQrSearch(item.optString("bar_qr_search", "2").equals("1"));

            unit = item.optString("unit", "");

            setAddReference(item.optString("add_reference"));

            paginationSupport = item.optBoolean("is_pagination_support");
            searchSupport = item.optBoolean("is_search_support");

            setReferenceForm(item.optInt("reference_form", -1));

            setChoices(item.optString("choices"));

            setSourceType(item.optString("source_type", ""));

            setApplyGeofence(item.optString("apply_geofence", "2").equals("1"));

            // Parameters and filter conditions are read only for the api and reference subtypes,
            // so for other subtypes getParameters stays null and buildJsonValue returns "{}".
            if ("api_list".equals(getSubType()) || "reference_list".equals(getSubType())) {
                if (item.has("parameters")) {
                    setParameters(item.getString("parameters"));
                }
                setFilterConditions(item.optString("filter_conditions", ""));
            }


            setDws(item.optString("dws", "2").equals("1"));

            setWidgetLayout(item.optString("widget_layout", ""));

            setDefaultChoice(item.optString("default_choice", ""));

            setDisplayValue(item.optString("display_value", ""));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void applyDefaults(FormValueStore formValues) {
        // A default applies only when the field has no value yet (null, blank or "[]"). It is
        // wrapped into a one-element array, so a default of Red is stored as ["Red"] both on the
        // widget and in the shared value store under this form and field id.
        if (isEmpty() && !CommonUtils.isBlank(getDefaultChoice())) {
            setValue2(new JSONArray().put(getDefaultChoice()).toString());
            formValues.setValue(formId, getIdentifier(), new JSONArray().put(getDefaultChoice()).toString());
        }
    }

    public void setChoicesConstants(String choicesConstants) {
    }

    public void setChoicesGrid(String choicesGrid) {
        this.choicesGrid = choicesGrid;
    }

    public void setChoicesSource(String choicesSource) {
    }

    public void setReferenceActions(String referenceActions) {
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    @Override
    public String getHtml() {
        String text = buildDisplayText(false);
        return (text != null && !text.equals("")) ? text : "-";
    }

    @Override
    public void initPromptLabel(JSONObject item) {
        // Only fixed lists get the translating helper, built from the newline-separated choices
        // and the choices_ml translations; localizeChoice, delocalizeChoice and setSelection
        // depend on it for that subtype.
        if ("fixed_list".equals(getSubType())) {
            localized = new TranslatedChoices(getPrompt(), item.optJSONObject("prompt_ml"), item.optString("help_text"),
                    item.optJSONObject("help_text_ml"), getChoices(), item.optJSONObject("choices_ml"), this);
        } else {
            super.initPromptLabel(item);
        }
    }

    public void setBarQrSearch(Boolean barQrSearch) {
        this.barQrSearch = barQrSearch;
    }

    public void setReferenceForm(int referenceForm) {
        this.referenceForm = referenceForm;
    }

    public void setShowLocation(boolean showLocation) {
        this.showLocation = showLocation;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setWidgetLayout(String widgetLayout) {
        this.widgetLayout = widgetLayout;
    }

    /**
     * For fixed lists the cast assumes initPromptLabel has already installed a TranslatedChoices,
     * and the selection is handed to it as keys; other subtypes treat the selection as the new
     * choices text.
     */
    public void setSelection(String selection) {
        if ("fixed_list".equals(getSubType())) {
            ((TranslatedChoices) localized).setKeys(selection);
        } else {
            setChoices(selection);
        }
    }

    @Override
    public void setValue2(String value) {
        super.setValue2(value);
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_choice_list;
    }

    @Override
    public int getPromptStringRes() {
        return R.string.choice_list_default_text;
    }

    @Override
    public int getWidgetType(boolean withHeader) {
        // Only an editable field shown with a header gets the width-based choice for fixed lists;
        // every other case picks its code from the subtype and the one_line layout alone.
        if (withHeader && getDisplayMode().equals("editable")) {
            if ("fixed_list".equals(getSubType())) {
                // measure whether the choices fit on the screen next to each other
                DisplayMetrics displaymetrics = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) Cysavex.getContext().getSystemService(Context.WINDOW_SERVICE);
                windowManager.getDefaultDisplay().getMetrics(displaymetrics);
                int width = displaymetrics.widthPixels;
                Paint paint = new Paint();
                // Text is measured at 15 scaled pixels, so on a screen density of 3 the paint size
                // is 45 px.
                paint.setTextSize(15 * displaymetrics.density);

                // The estimated width is all choices measured as one string, plus 60 px, plus 30
                // px per line. A 700 px measurement with two choices gives 700 + 60 + 60 = 820. On
                // a 1080 px wide screen that leaves 260 px of free space, which is not below 100,
                // so the wide codes are returned.
                float textWidth = paint.measureText(getChoices()) + 60f + (getChoices().split("\n").length * 30);

                float freespace = width - textWidth;

                // With less than 100 px free, the fixed list falls back to the same codes used for
                // the non-editable one_line and default layouts.
                if (freespace < 100) {
                    if (getWidgetLayout().equals("one_line")) {
                        return 35;
                    } else {
                        return 5;
                    }
                } else {
                    if (getWidgetLayout().equals("one_line")) {
                        return 34;
                    } else {
                        return 105;
                    }
                }
            } else if ("grid_list".equals(getSubType())) {
                return 43;
            } else if ("img_fixed_list".equals(getSubType())) {
                return 27;
            } else {
                return 5;
            }

        } else {
            if ("img_fixed_list".equals(getSubType())) {
                return 27;
            } else if ("grid_list".equals(getSubType())) {
                return 43;
            } else {
                if (getWidgetLayout().equals("one_line")) {
                    return 35;
                } else {
                    return 5;
                }
            }
        }

    }

    public int getApplyAccessLevels() {
        return applyAccessLevels;
    }

    public List<String> getChoiceList() {
        return choiceList;
    }

    public String getChoices() {
        return choices;
    }

    public String getChoicesGrid() {
        return choicesGrid;
    }

    @Override
    public String getParameters() {
        return parameters;
    }

    public String getDefaultChoice() {
        return defaultChoice;
    }

    public String getDisplayedColumns() {
        return displayValue;
    }

    /**
     * Maps a stored choice key to its shown text through the fixed-list helper; any other subtype
     * returns the key unchanged. delocalizeChoice does the reverse mapping.
     */
    public String localizeChoice(String key) {
        if (localized instanceof TranslatedChoices) {
            return ((TranslatedChoices) localized).toValue(key);
        } else {
            return key;
        }
    }

    public String getFilterConditions() {
        return filterConditions;
    }

    /**
     * Unlike getDisplayValue, entries are shown as stored, without localization, and multi-select
     * adds the unit in parentheses. With ["Red","Blue"], multi-select and unit cm the text is
     * "Red, Blue (in cm)"; single-select ["Red"] with unit cm gives "Red cm". A value that does
     * not parse as a JSON array is caught and leaves the text empty.
     */
    public String buildDisplayText(boolean isGetSelection) {
        String text = "";

        try {
            if (getValue() != null) {
                // In multi-select mode, a non-empty array shows a count such as "3 Selected".
                // Otherwise exactly one entry shows its "fot" field, and several entries leave the
                // text empty.
                if ("reference_list".equals(getSubType()) || "api_list".equals(getSubType())) {
                    JSONArray jsonArray = new JSONArray(getValue());

                    if (jsonArray.length() > 0) {
                        if ("1".equals(getMultiSelect())) {
                            text = jsonArray.length() + " Selected";
                        } else if (jsonArray.length() == 1) {
                            JSONObject referenceObj = jsonArray.optJSONObject(0);
                            if (referenceObj != null) {
                                text = referenceObj.optString("fot");
                            }
                        }
                    }
                } else {
                    JSONArray jsonArray = new JSONArray(getValue());

                    if (jsonArray.length() > 0) {
                        StringBuilder sb = new StringBuilder();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (i > 0) {
                                sb.append(", ");
                                sb.append(jsonArray.getString(i));
                            } else {
                                sb.append(jsonArray.getString(i));
                            }
                        }

                        text = sb.toString();

                        if ("1".equals(getMultiSelect())) {
                            if (!CommonUtils.isBlank(getUnit())) {
                                text = text + " (in " + getUnit() + ")";
                            }

                        } else {
                            // Single-select always appends a space and the unit, so a blank unit
                            // leaves a trailing space.
                            text = text + " " + getUnit();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return text;
    }

    public String getMultiSelect() {
        return multiSelect;
    }


    /**
     * Builds a JSON object whose keys come from the parameters object. Each value is the current
     * value of the field that parameters names by hash id, read from the shared value cache for
     * this form. Field type and subtype come from the metadata cache for this record, so both
     * caches must already hold the referenced fields.
     */
    public String buildJsonValue() {
        FormMetaStore formMetaCache = CacheFactory.getFormCache();
        FormValueStore formValueStore = CacheFactory.getFormObjectCache();

        JSONObject result = new JSONObject();
        if (getParameters() != null && !"".equals(getParameters())) {
            JSONObject fieldIds = new JSONObject();
            try {
                // If parsing fails, fieldIds stays empty and the result is "{}".
                fieldIds = new JSONObject(getParameters());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Keys whose mapped id cannot be read as a string are skipped.
            Iterator keys = fieldIds.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                String hashId = null;
                try {
                    hashId = fieldIds.getString(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                    continue;
                }
                String valueString = formValueStore.getValue(getFormId(), hashId);
                String type = formMetaCache.getType(getRecordId(), hashId);
                String subType = formMetaCache.getSubtype(getRecordId(), hashId);

                // Another reference or api list contributes only its selected ids, so
                // [{"foid":"7","fot":"Ann"},{"foid":"9","fot":"Bo"}] becomes ["7","9"]. An empty
                // string value is passed through unchanged.
                if (type.equals("choicelist-widget") && (subType.equals("api_list") || subType.equals("reference_list"))) {
                    try {
                        if (!valueString.isEmpty()) {
                            JSONArray jsonArray = new JSONArray(valueString);
                            JSONArray valuesArray = new JSONArray();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                valuesArray.put(jsonArray.getJSONObject(i).getString("foid"));
                            }
                            result.put(key, valuesArray);

                        } else {
                            result.put(key, valueString);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if ((type.equals("barcodescanner-widget") && subType.equals("scan_with_location")) ||
                        (type.equals("qrcodescanner-widget") && subType.equals("scan_with_location"))) {
                    // Scanners with location contribute their "data" entries joined by commas, so
                    // [{"data":"A1"},{"data":"B2"}] becomes "A1,B2". This branch catches any
                    // exception, so a bad value only drops this key.
                    try {
                        if (!valueString.isEmpty()) {
                            JSONArray jsonArray = new JSONArray(valueString);
                            StringBuilder stringBuilder = new StringBuilder();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                if (i > 0)
                                    stringBuilder.append(",");

                                stringBuilder.append(jsonArray.getJSONObject(i).getString("data"));
                            }
                            String values = stringBuilder.toString();
                            result.put(key, values);

                        } else {
                            result.put(key, valueString);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any other field type is sent as its raw stored string.
                    try {
                        result.put(key, valueString);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result.toString();
    }

    public Boolean getBarQrSearch() {
        return barQrSearch;
    }

    public int getReferenceForm() {
        return referenceForm;
    }

    public String delocalizeChoice(String value) {
        if (localized instanceof TranslatedChoices) {
            return ((TranslatedChoices) localized).toKey(value);
        } else {
            return value;
        }
    }

    public String getSourceType() {
        return sourceType;
    }

    public String getUnit() {
        return unit;
    }

    public String getWidgetLayout() {
        return widgetLayout;
    }

    public boolean isAddReference() {
        return addReference;
    }

    public boolean isDws() {
        return dws;
    }

    public boolean isMultiSelect() {
        return "1".equals(getMultiSelect());
    }

    public boolean isPaginationSupport() {
        return paginationSupport;
    }

    public boolean isSearchSupport() {
        return searchSupport;
    }

    public boolean isShowLocation() {
        return showLocation;
    }

    @Override
    public void setOptions(List<String> options) {
        // Joins the received options with newlines so setChoices can split them again; ["A","B"]
        // becomes "A\nB" and, for a fixed list, a two-entry choiceList.
        this.setChoices(TextUtils.join("\n", options));
    }

    public void setAddReference(String addReference) {
        // Only "1" enables adding references; null or any other text gives false.
        this.addReference = "1".equals(addReference);
    }

    @Override
    public boolean isEmpty() {
        // An empty JSON array counts as empty here, before the base class check, so applyDefaults
        // can fill a field whose value is "[]".
        if ("[]".equals(getValue()) || CommonUtils.isBlank(getValue())) {
            return true;
        }

        return super.isEmpty();
    }

    public void setApplyAccessLevels(int applyAccessLevels) {
        this.applyAccessLevels = applyAccessLevels;
    }

    /**
     * Handles subtypes the same way as buildDisplayText, but fixed-list entries go through
     * localizeChoice and a multi-select value never shows the unit. A value that is not a valid
     * JSON array yields an empty string. Single-select ["a"], where the key a translates to Apple,
     * with unit kg gives "Apple kg".
     */
    @Override
    public String getDisplayValue(boolean withUnit) {
        String text = "";

        try {
            if (getValue() != null) {
                if ("reference_list".equals(getSubType()) || "api_list".equals(getSubType())) {
                    JSONArray jsonArray = new JSONArray(getValue());

                    if (jsonArray.length() > 0) {
                        if ("1".equals(getMultiSelect())) {
                            text = jsonArray.length() + " Selected";
                        } else if (jsonArray.length() == 1) {
                            JSONObject referenceObj = jsonArray.optJSONObject(0);
                            if (referenceObj != null) {
                                text = referenceObj.optString("fot");
                            }
                        }
                    }
                } else {
                    if (CommonUtils.isValidJsonArray(getValue())) {
                        JSONArray jsonArray = new JSONArray(getValue());

                        StringBuilder sb = new StringBuilder();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (i > 0) {
                                sb.append(", ");
                                sb.append(localizeChoice(jsonArray.getString(i)));
                            } else {
                                sb.append(localizeChoice(jsonArray.getString(i)));
                            }
                        }

                        text = sb.toString();

                        if ("1".equals(getMultiSelect())) {
                            // multi-select values are shown without the unit
                        } else {
                            text = text + " " + getUnit();
                        }

                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return text;
    }

    /**
     * Clears choiceList before refilling it, so repeated calls (the two in the constructor or
     * later setOptions calls) do not pile up entries; a blank string leaves the list empty. The
     * raw text is stored for every subtype.
     */
    public void setChoices(String choices) {
        if ("fixed_list".equals(getSubType())) {
            choiceList.clear();

            if (!CommonUtils.isBlank(choices)) {
                String choiceArr[] = choices.split("\n");
                choiceList.addAll(Arrays.asList(choiceArr));
            }
        }

        this.choices = choices;
    }

    public void setDefaultChoice(String defaultChoice) {
        this.defaultChoice = defaultChoice;
    }

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }

    public void setDws(boolean dws) {
        this.dws = dws;
    }

    public void setFilterConditions(String filterConditions) {
        this.filterConditions = filterConditions;
    }

    public void setMultiSelect(String multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setApplyGeofence(boolean applyGeofence) {

    }

}
