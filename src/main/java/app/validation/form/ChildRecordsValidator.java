package app.validation.form;

import com.cysavex.Models.AssetFormObject;
import com.cysavex.Models.FormItem;
import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.database.AndromedaDataManager;
import app.form.widget.BaseWidget;
import app.form.widget.ChildRecordsField;
import app.mapper.PlaceJsonWriter;
import app.util.CommonUtils;
import app.util.FieldMerger;
import app.util.WidgetFactory;
import form.validation.FieldCheck;
import form.validation.ValidationResult;
import form.validation.Validator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Validator for ChildRecordField. Checks record limit
 */

public class ChildRecordsValidator implements Validator {

    /**
     * Passes on null or hidden widgets; otherwise checks required, record limit, the field's own
     * rules, then every child record.
     */
    @Override
    public ValidationResult validate(BaseWidget widget) {
        if (widget == null)
        {
            ValidationResult e = new ValidationResult();
            e.status = 1;
            return e;
        }

        ValidationResult validationResult = new ValidationResult();
        if (!widget.isVisible()) {
            validationResult.status = 1;
            return validationResult;
        }

        // Child field validation
        validationResult = validateChildRecords(widget);
        return validationResult;
    }

    /**
     * Load child records for childRecords field widget
     *
     * @param widget
     * @param orderBy - A boolean flag to re-order ArrayList<AssetFormObject>
     * @return
     */
    public List<AssetFormObject> loadChildRecords(ChildRecordsField widget, boolean orderBy) {
        AndromedaDataManager gadb = new AndromedaDataManager(Cysavex.getContext());
        gadb.initCacheHelper();
        // An unparsable value yields an empty id list, so no child records are loaded.
        List<String> uuidList = parseIdList(widget.getValue());

        List<AssetFormObject> formHeaders = gadb.getRecordsByFormAndStatus(widget.getChildForm(), "DRAFT",
                uuidList);

        // The database lookup does not guarantee insertion order, so records are re-sorted to
        // match the order of ids in the value; this keeps result.index aligned with what the user
        // sees.
        if (orderBy)
            retainOrdered(formHeaders, uuidList);

        gadb.close();

        return formHeaders;
    }

    /**
     * Loads the form file of specified form ID
     *
     * @param formId
     * @return
     */
    private String loadAnswers(long formId) {
        AndromedaDataManager gadb = new AndromedaDataManager(Cysavex.getContext());
        gadb.initCacheHelper();
        FormItem ri = gadb.getStoredForm(formId);
        gadb.close();

        String answers = null;
        if (ri != null)
            answers = ri.getFormFile();

        return answers;
    }

    /// Helpers

    private List<String> parseIdList(String inputJson) {
        // Returns an empty list on malformed JSON instead of throwing; the stack trace is the only
        // trace of the error.
        List<String> ids = new ArrayList<>();

        try {
            JSONArray idsArray = new JSONArray(inputJson);
            for (int i = 0; i < idsArray.length(); i++) {
                ids.add(idsArray.getString(i));
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return ids;
    }

    /**
     * Re-order list according to insertion order
     *
     * @param dbLoaded
     * @param insertOrderIds
     */
    private void retainOrdered(List<AssetFormObject> dbLoaded, List<String> insertOrderIds) {
        // Records whose uid is not in the id list are dropped, and ids with no loaded record are
        // skipped. For example, ids [b,a] and loaded [a,b,c] give [b,a].
        ArrayList<AssetFormObject> tmp = new ArrayList<>();

        if (insertOrderIds == null || dbLoaded == null) {
            dbLoaded.clear();
            dbLoaded.addAll(tmp);
            return;
        }

        for (String insertId : insertOrderIds) {
            for (AssetFormObject dbItem : dbLoaded) {
                if (dbItem.getUid().equals(insertId)) {
                    tmp.add(dbItem);
                    break;
                }
            }
        }

        dbLoaded.clear();
        dbLoaded.addAll(tmp);
    }

    /**
     * Validate child records
     *
     * @param childWidget
     * @return ValidationResult
     */
    private ValidationResult validateChildRecords(BaseWidget childWidget) {
        ValidationResult validationResult = new ValidationResult();

        // Required field validation
        if (childWidget.isRequired()) {
            // Uses hasJsonArrayItems because the value is a JSON array of child record ids.
            if (CommonUtils.isBlank(childWidget.getValue()) || !CommonUtils.hasJsonArrayItems(childWidget.getValue())) {
                validationResult.status = 0;
                validationResult.message = Cysavex.getContext().getString(R.string.this_field_is_required_text);
                return validationResult;
            } else {
                validationResult.status = 1;
            }
        } else {
            // When the field is optional and empty, status stays 0 here, but later code overwrites
            // it, so an empty optional field still passes.
            if (CommonUtils.isBlank(childWidget.getValue()) && !CommonUtils.hasJsonArrayItems(childWidget.getValue())) {
                validationResult.status = 1;
            }
        }

        ChildRecordsField widget = (ChildRecordsField) childWidget;

        // Check record limit
        List<AssetFormObject> childRecordList = loadChildRecords(widget, true);
        // checkRecordLimit writes the failure into validationResult itself, so returning it here
        // reports the limit message.
        if (checkRecordLimit(childRecordList.size(), validationResult, widget))
            return validationResult;

        // Child field's own validation
        FieldCheck fieldCheck = childWidget.checkValidity();
        if (fieldCheck.status == 0) {
            validationResult.status = 0;
            validationResult.message = fieldCheck.message;
            // An index of -1 marks a failure on the parent field itself, not on a particular
            // record.
            validationResult.index = -1;
            return validationResult;
        }

        // Iterate through all child records
        for (int i = 0; i < childRecordList.size(); i++) {
            // Validate each child form
            AssetFormObject childRecord = childRecordList.get(i);
            // Each child's result replaces the running result, and index is set to the record
            // position even on success; only the first incomplete record is reported.
            validationResult = validateChild(childRecord);
            validationResult.index = i;

            // Child form is not completely filled.
            if (validationResult.status == 0) {
                // The specific field message from the child is replaced by this generic one.
                validationResult.message = "Child record has incomplete data";
                return validationResult;
            }
        }

        // A fresh result is needed because the loop result carries a stale index from the last
        // record.
        validationResult = new ValidationResult();
        validationResult.status = 1;

        // Return VALID
        return validationResult;
    }

    /**
     * Validate widgets of a child record
     *
     * @param record
     * @return ValidationResult
     */
    private ValidationResult validateChild(AssetFormObject record) {
        ValidationResult validationResult = new ValidationResult();
        String fieldValueJson = record.getFieldValueJson();
        // Missing answers are treated as an empty array so that the merge always receives valid
        // JSON.
        if (fieldValueJson == null)
            fieldValueJson = "[]";

        // Merge child form with child answers
        JSONArray mergedFormItems = FieldMerger.mergeFieldValues(loadAnswers(record.getAssetFormId()), fieldValueJson);

        // The widgets below take their values from the value cache, which every paused form
        // screen empties: the record's stored values are put there first.
        record.cacheValues();

        // Load child form fields
        List<BaseWidget> childWidgets = null;
        try {
            // On a partial load failure the widgets that did load are still validated.
            childWidgets = WidgetFactory.loadWidgets(mergedFormItems, record.getAssetFormId(), record.getUid(), false);
        } catch (WidgetFactory.WidgetLoadException e) {
            e.printStackTrace();
            childWidgets = e.getWidgetArrayList();
        }

        // Evaluate field scripts of child widgets
        for (BaseWidget childWidget : childWidgets) {
            // All field scripts run before any validation because scripts can change the
            // visibility or values of other fields.
            childWidget.evaluateFieldScript();
        }

        // Iterate through child fields to check individual field validation
        for (BaseWidget childWidget : childWidgets) {

            if (!childWidget.isVisible()) continue;

            // Nested child record fields are scoped to this record's uid and validated recursively
            // instead of through their own validator.
            if ("childrecords-widget".equals(childWidget.getType())) {
                ChildRecordsField childField = (ChildRecordsField) childWidget;
                childField.setRecords(record.getUid());
                validationResult = validateChildRecords(childField);
                if (validationResult.status == 0) {
                    return validationResult;
                }
                continue;
            }

            validationResult = childWidget.validate();
            if (validationResult.status == 0) {
                return validationResult;
            }

        }

        validationResult = new ValidationResult();
        validationResult.status = 1;

        // Return field validation looping result
        return validationResult;
    }

    //Helper
    /**
     * Helper method to check the number of record for each child form
     *
     * @param numOfChildRecords
     * @param validationResult
     * @param widget
     * @return
     */
    private boolean checkRecordLimit(int numOfChildRecords, ValidationResult validationResult, ChildRecordsField widget) {

        // A limit is enforced only when a limit type is set, and a limit of -1 means unlimited.
        // For example, a limit of 3 with 4 records fails.
        if (!CommonUtils.isBlank(widget.getRecordLimitType())) {
            if (widget.getRecordLimit() != -1 && numOfChildRecords > widget.getRecordLimit()) {
                validationResult.status = 0;
                validationResult.message = "Your record limit value is " + widget.getRecordLimit() + " and you have added " + numOfChildRecords + " child record(s)";
                validationResult.index = -1;
                return true;
            }
        }

        return false;
    }

    public String serializeChildRecords(ChildRecordsField widget) {
        List<AssetFormObject> childRecordList = loadChildRecords(widget, false);
        //AssetFormObject to JSONArray
        PlaceJsonWriter jsonWriter = new PlaceJsonWriter();
        // Loads records in database order without re-sorting before serializing them.
        return jsonWriter.toJsonArray(childRecordList).toString();
    }
}
