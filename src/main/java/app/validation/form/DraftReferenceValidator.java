/*
 * Fails a reference choice field when a selected reference matches a stored draft record of the
 * referenced form. validate passes null and hidden widgets. checkReferenceNotDraft applies the
 * required rule, reads the selected references from the widget's JSON value with
 * parseReferenceList, loads the drafts with loadDraftRecords, and compares each draft's uid with
 * each reference's name. The first match in selection order fails, with that reference's position
 * as index; otherwise the field is valid.
 */
package app.validation.form;

import com.cysavex.Models.AssetFormObject;
import com.cysavex.Models.FormItem;
import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.database.AndromedaDataManager;
import app.form.widget.BaseWidget;
import app.form.widget.ChoiceListWidget;
import app.mapper.LocationJsonParser;
import app.model.Location;
import app.util.CommonUtils;
import form.validation.ValidationResult;
import form.validation.Validator;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A validator that checks that no selected reference is a draft
 */

public class DraftReferenceValidator implements Validator {

    @Override
    public ValidationResult validate(BaseWidget widget) {

        if (widget == null)
        {
            ValidationResult e = new ValidationResult();
            e.status = 1;
            return e;
        }

        ValidationResult result = new ValidationResult();
        if (!widget.isVisible()){
            result.status = 1;
            return result;
        }

        result = checkReferenceNotDraft(widget);
        return result;
    }

    private ValidationResult checkReferenceNotDraft(BaseWidget choiceField) {
        ValidationResult result = new ValidationResult();

        // Required field validation
        if (choiceField.isRequired()) {
            if (!CommonUtils.hasJsonItems(choiceField.getValue())) {
                // Field is required but no value selected
                result.status = 0;
                result.message = Cysavex.getContext().getString(R.string.this_field_is_required_text);
                return result;
            } else {
                result.status = 1;
            }
        } else {
            // An optional empty field does not return here, and if no references are parsed the
            // loop below has nothing to match.
            if (!CommonUtils.hasJsonItems(choiceField.getValue())) { // It means no references are selected
                // Field is not required and have no value
                result.status = 1;
            }
        }

        ChoiceListWidget widget = (ChoiceListWidget) choiceField;
        List<Location> references = parseReferenceList(widget);
        List<AssetFormObject> drafts = loadDraftRecords(widget);

        // The outer loop runs over the selected references, so the index reported is the
        // reference's position and not the draft's.
        if (drafts.size() > 0) {
            // Notify user of any selected draft
            for (int ind = 0; ind < references.size(); ind++) {
                Location reference = references.get(ind);
                for (AssetFormObject draft : drafts) {
                    if (draft.getUid().equals(reference.getName())) {
                        result.status = 0;
                        result.index = ind;
                        result.message = "Selected reference is a draft. Please submit it first.";
                        return result;
                    }
                }
            }
        }

        // A fresh result drops the status set by the required check.
        result = new ValidationResult();
        result.status = 1;
        return result;
    }

    private List<AssetFormObject> loadDraftRecords(ChoiceListWidget widget) {
        AndromedaDataManager dataManager = new AndromedaDataManager(Cysavex.getContext());
        dataManager.initCacheHelper();
        // getStoredForm is not null-checked here, so a missing reference form throws at
        // item.getAssetFormId().
        FormItem item = dataManager.getStoredForm(widget.getReferenceForm());

        List<AssetFormObject> drafts = dataManager
                .getRootRecords(
                        item.getAssetFormId(),
                        "DRAFT",
                        widget.getReferenceForm(),
                        "");

        // The data manager is closed once the drafts list has been built.
        dataManager.close();

        return drafts;
    }

    private List<Location> parseReferenceList(ChoiceListWidget widget) {
        LocationJsonParser locationJsonParser = new LocationJsonParser();
        // Starting from an empty array means a blank value, or one that fails to parse, reaches
        // parseLocations as an empty array.
        JSONArray refsArray = new JSONArray();
        try {
            if (!CommonUtils.isBlank(widget.getValue())) {
                refsArray = new JSONArray(widget.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return locationJsonParser.parseLocations(refsArray);
    }
}
