/*
 * Widget for a field that holds a list of child records from another form, configured from a JSON
 * definition. Its value is a JSON array string that starts as "[]". A ChildRecordsValidator, set
 * as the formatter, turns the widget into its text value. Display text depends on how many entries
 * the array holds. The record-limit and restriction settings are parsed here and stored for other
 * code to read.
 */
package app.form.widget;

import app.util.CommonUtils;
import app.validation.form.ChildRecordsValidator;

import com.cysavex.Models.AssetFormObject;
import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildRecordsField extends BaseWidget implements Serializable {
    private int childForm;
    private String deleteFunction;
    private String records;

    /**
     * Fallbacks the constructor uses when "restriction_mode" or "record_limit" is absent; they are
     * public and non-final, so changing one alters every instance built afterwards.
     */
    public static String DEFAULT_RESTRICTION_MODE = "-1";
    public static int DEFAULT_RECORD_LIMIT = -1;
    public static String DEFAULT_SHOW_INLINE = "2";
    private String recordLimitType;
    private int recordLimit;
    private String recordLimitField;
    private String restrictionMode;
    private boolean showInline;

    /**
     * Starts empty; setChildRecords stores the given reference and the getter returns it as is, so
     * callers share one list.
     */
    private List<AssetFormObject> childRecords = new ArrayList<>();

    public ChildRecordsField(JSONObject object) {
        super(object);
        formatter = new ChildRecordsValidator();
        // Seeds the value with an empty JSON array, "[]", which isEmpty and getDisplayValue both
        // treat as no records.
        setValue2(new JSONArray().toString());
        // optInt gives 0 when "child_form" is missing or not a number.
        childForm = object.optInt("child_form");
        // Only the string "1" turns inline display on; a missing key yields "2", so inline is off
        // by default.
        setShowInline(object.optString("child_show_inline", "2").equals("1"));
        setRecordLimitType(object.optString("record_limit_type"));
        setRecordLimit(object.optInt("record_limit", DEFAULT_RECORD_LIMIT));
        setRecordLimitField(object.optString("record_limit_field"));
        setRestrictionMode(object.optString("restriction_mode", DEFAULT_RESTRICTION_MODE));
        setDeleteFunction(object.optString("function_delete_specific_record"));
    }

    // Inline child records use their own widget type
    @Override
    public int getWidgetType(boolean isMainForm) {
        if (showInline) return 106;
        return 21;
    }

    public List<AssetFormObject> getChildRecords() {
        return childRecords;
    }

    public int getChildForm() {
        return childForm;
    }

    public String getDeleteFunction() {
        return deleteFunction;
    }

    public String getRecords() {
        return records;
    }

    public int getRecordLimit() {
        return recordLimit;
    }

    public String getRecordLimitField() {
        return recordLimitField;
    }

    public String getRecordLimitType() {
        return recordLimitType;
    }

    public String getRestrictionMode() {
        return restrictionMode;
    }

    public void setChildRecords(List<AssetFormObject> childRecords) {
        this.childRecords = childRecords;
    }

    public void setShowInline(boolean showInline) {
        this.showInline = showInline;
    }

    public void setDeleteFunction(String deleteFunction) {
        this.deleteFunction = deleteFunction;
    }

    public void setRecords(String records) {
        this.records = records;
    }

    public void setRecordLimit(int recordLimit) {
        this.recordLimit = recordLimit;
    }

    public void setRecordLimitField(String recordLimitField) {
        this.recordLimitField = recordLimitField;
    }

    public void setRecordLimitType(String recordLimitType) {
        this.recordLimitType = recordLimitType;
    }

    public void setRestrictionMode(String restrictionMode) {
        this.restrictionMode = restrictionMode;
    }

    @Override
    public String getValueText() {
        // Relies on the constructor having set formatter to a ChildRecordsValidator; any other
        // formatter makes this cast throw.
        return ((ChildRecordsValidator) formatter).serializeChildRecords(this);
    }

    @Override
    public boolean isEmpty() {
        // The seeded "[]" counts as empty even though the string is not blank; every other value
        // goes to the inherited check.
        if ("[]".equals(getValue())) return true;
        return super.isEmpty();
    }

    @Override
    public String getDisplayValue(boolean isPrompt) {
        String value = getValue();
        // Prompt mode shows a count: a value holding two records parses to a two-element array and
        // picks the plural string for 2.
        if (isPrompt) {
            if (CommonUtils.isBlank(value)) return "Tap here to add ";

            JSONArray valueArray = null;
            try {
                valueArray = new JSONArray(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (valueArray != null && valueArray.length() > 0) {
                return Cysavex.getContext().getResources().getQuantityString(R.plurals.child_records_count,
                        valueArray.length(), valueArray.length());
            }
            return "Tap here to add ";
        } else if (value == null || value.length() <= 2) {
            return Cysavex.getContext().getResources().getString(R.string.empty_screen_child_records, "child");

        } else {
            return "Tap here to view";
        }
    }

    @Override
    public String getHtml() {
        return "";
    }

    @Override
    public int getPromptStringRes() {
        return R.string.tap_here_to_add_child_record_text;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_child_record;
    }
}
