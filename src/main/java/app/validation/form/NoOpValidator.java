/*
 * Accepts every widget: hidden or visible, the result is status 1 with no message.
 */
package app.validation.form;

import app.form.widget.BaseWidget;
import form.validation.ValidationResult;
import form.validation.Validator;

/**
 * Bypass validation.
 */

public class NoOpValidator implements Validator {
    @Override
    public ValidationResult validate(BaseWidget widget) {
        ValidationResult validationResult = new ValidationResult();
        if (!widget.isVisible()){
            validationResult.status = 1;
            return validationResult;
        }

        // Both branches give the same result.
        validationResult = new ValidationResult();
        validationResult.status = 1;
        return validationResult;
    }
}
