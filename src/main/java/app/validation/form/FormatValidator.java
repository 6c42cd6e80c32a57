package app.validation.form;

import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.util.CommonUtils;
import app.form.widget.BaseWidget;
import form.validation.FieldCheck;
import form.validation.ValidationResult;
import form.validation.Validator;

/**
 * Validate that a required field has JSON items, then apply the widget's own validation
 *
 */

public class FormatValidator implements Validator {

    @Override
    public ValidationResult validate(BaseWidget widget) {

        ValidationResult validationResult = new ValidationResult();
        if (!widget.isVisible()){
            validationResult.status = 1;
            return validationResult;
        }

        validationResult.status = 1;
        // Required field validation
        if (widget.isRequired()) {
            // A blank value is expected to count as having no items, so the required check fails
            // on it.
            if (!CommonUtils.hasJsonItems(widget.getValue())) {
                // Field is required but no value
                validationResult.status = 0;
                validationResult.message = Cysavex.getContext().getString(R.string.this_field_is_required_text);;
                return validationResult;
            } else {
                validationResult.status = 1;
            }
        } else {
            // This branch leaves status at 1 and has no effect, since status is already 1.
            if (!CommonUtils.hasJsonItems(widget.getValue())) {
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
