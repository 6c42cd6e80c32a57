package form.validation;

import app.form.widget.BaseWidget;

import java.io.Serializable;

/**
 * A Validator interface defines the method for validating a form widget
 */

public interface Validator extends Serializable {
    /**
     * Implementations return status 1 for hidden widgets, so hidden fields never block submission.
     */
    ValidationResult validate(BaseWidget widget);
}
