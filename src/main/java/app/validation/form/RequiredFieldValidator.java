/*
 * Checks a location field. Hidden fields and fields whose capture mode is ON_SUBMIT pass at once,
 * a required field must hold a non-blank value with JSON items, and the widget's checkValidity
 * runs last.
 */
package app.validation.form;

import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.util.CommonUtils;
import app.form.widget.BaseWidget;
import app.form.widget.LocationWidget;
import form.validation.FieldCheck;
import form.validation.ValidationResult;
import form.validation.Validator;

/**
 * Validator to validate input based on required flag of widget. If widget required is set to true
 * checks if value is not empty
 */

public class RequiredFieldValidator implements Validator {

    @Override
    public ValidationResult validate(BaseWidget widget) {

        ValidationResult validationResult = new ValidationResult();
        if (!widget.isVisible()){
            validationResult.status = 1;
            return validationResult;
        }

        // Every widget given to this validator is cast to LocationWidget, so it must be one.
        LocationWidget tmp = (LocationWidget) widget;
        // ON_SUBMIT skips both the required check and checkValidity.
        if (LocationWidget.LocationCaptureMode.ON_SUBMIT.equals(tmp.getCaptureMode())) {
            validationResult.status = 1;
            return validationResult;
        }

        validationResult.status = 0;
        // Required field validation
        if (widget.isRequired()) {
            if (CommonUtils.isBlank(widget.getValue()) || !CommonUtils.hasJsonItems(widget.getValue())) {
                validationResult.status = 0;
                validationResult.message = Cysavex.getContext().getString(R.string.this_field_is_required_text);
                return validationResult;
            } else {
                validationResult.status = 1;
            }
        } else {
            // Optional fields pass the required stage whatever their value.
            validationResult.status = 1;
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
