/*
 * Validates a subform field. After the visibility, required and checkValidity stages, each nested
 * widget of the SubformWidget is validated, and any failure among them becomes one generic
 * failure.
 */
package app.validation.form;

import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.util.CommonUtils;
import app.form.widget.BaseWidget;
import app.form.widget.SubformWidget;
import form.validation.FieldCheck;
import form.validation.ValidationResult;
import form.validation.Validator;

public class SubFormValidator implements Validator {
    @Override
    public ValidationResult validate(BaseWidget field) {
        ValidationResult result = new ValidationResult();
        result.status = 1;

        if (! field.isVisible()){
            result.status = 1;
            return result;
        }

        result.status = 1;
        // Required field validation
        if (field.isRequired()) {
            if (CommonUtils.isBlank(field.getValue())) {
                result.status = 0;
                result.message = Cysavex.getContext().getString(R.string.this_field_is_required_text);
                return result;
            } else {
                result.status = 1;
            }
        } else {
            if (CommonUtils.isBlank(field.getValue())) {
                // Field is not required and have no value
                result.status = 1;
            }
        }

        // Widget's own validation
        FieldCheck fieldCheck = field.checkValidity();
        if (fieldCheck.status == 0) {
            result.status = 0;
            result.message = fieldCheck.message;
            return result;
        }

        // The cast happens only after the earlier stages pass, and the field must be a
        // SubformWidget.
        SubformWidget subformField = (SubformWidget) field;

        // Keep the first failing sub field result
        for (BaseWidget subField : subformField.getWidgets()) {
            // validate is called on every subfield even after a failure, and the status check
            // keeps only the first failing result.
            ValidationResult ret = subField.validate();
            if (result.status != 0 && ret.status == 0) {
                result = ret;
            }
        }

        // The kept subfield result is replaced, so its message and index are dropped and the new
        // result's index is 0.
        if(result.status == 0){
            result = new ValidationResult();
            result.status = 0;
            result.message = "Fill required fields in the form";
        }

        return result;
    }
}
