package app.validation.form;

import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.util.CommonUtils;
import app.form.widget.BaseWidget;
import form.validation.FieldCheck;
import form.validation.ValidationResult;
import form.validation.Validator;

/**
 * Validate that a required field is not blank, then apply the widget's own validation
 *
 */

public class MandatoryValidator implements Validator {

    @Override
    public ValidationResult validate(BaseWidget widget) {

        ValidationResult validationResult = new ValidationResult();
        if (!widget.isVisible()){
            validationResult.status = 1;
            return validationResult;
        }

        // Status starts at 1 because a missing value on an optional field is allowed.
        validationResult.status = 1;
        // Required field validation
        if (widget.isRequired()) {
            // Only blankness is tested here; the value's structure is left to the widget's own
            // evaluate.
            if (CommonUtils.isBlank(widget.getValue())) {
                // Field is required but no value
                validationResult.status = 0;
                validationResult.message = Cysavex.getContext().getString(R.string.this_field_is_required_text);;
                return validationResult;
            } else {
                validationResult.status = 1;
            }
        } else {
            if (CommonUtils.isBlank(widget.getValue())) {
                // Field is not required and have no value
                validationResult.status = 1;
            }
        }

        // Widget's own validation
        FieldCheck fieldCheck = widget.checkValidity();
        if (fieldCheck.status == 0) {
            validationResult.status = 0;
            validationResult.message = fieldCheck.message;
            return validationResult;
        } else {
            validationResult.status = 1;
        }

        return validationResult;
    }
}
