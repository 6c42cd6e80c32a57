/*
 * Validates a face recognition field whose value is a JSON object carrying a "found" flag. For a
 * required field the value must parse as a JSON object with a "found" key. A "register" action
 * then fails when found is true, a "verify" action fails when it is false, and any other action
 * type accepts either. Optional fields skip all of this, and the widget's checkValidity runs last
 * for every field that gets that far.
 */
package app.validation.form;

import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.util.CommonUtils;
import app.form.widget.BaseWidget;
import app.form.widget.FaceRecognitionWidget;
import form.validation.FieldCheck;
import form.validation.ValidationResult;
import form.validation.Validator;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceValidator implements Validator{

    @Override
    public ValidationResult validate(BaseWidget field) {
        ValidationResult result = new ValidationResult();

        if (!field.isVisible()){
            result.status = 1;
            return result;
        }

        if(field.isRequired()){
            if (CommonUtils.isBlank(field.getValue())) {
                // Field is required but no value
                result.status = 0;
                result.message = Cysavex.getContext().getString(R.string.this_field_is_required_text);
                return result;
            } else {
                FaceRecognitionWidget faceRecognition = (FaceRecognitionWidget) field;
                JSONObject value = null;
                try {
                    value = new JSONObject(field.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // value stays null when the string is not a JSON object, because the parse
                // exception is only printed.
                if (value == null) {
                    result.status = 0;
                    result.message = "Please scan face to registration";
                    return result;
                }else {
                    if (value.has("found")) {
                        if (faceRecognition.getActionType().equals("register")) {
                            // optBoolean gives false when the value is neither a boolean nor a
                            // "true" or "false" string, so an unreadable flag counts as not found.
                            if(value.optBoolean("found")) {
                                // User is already registered
                                result.status = 0;
                                result.message = "User is already registered";
                                return result;
                            }
                        } else if (faceRecognition.getActionType().equals("verify")) {
                            if(!value.optBoolean("found")) {
                                // No registered user found
                                result.status = 0;
                                result.message = "No user found";
                                return result;
                            }
                        }
                    } else {
                        result.status = 0;
                        result.message = "Please scan face to registration";
                        return result;
                    }
                }
            }
        }

        // Widget's own validation
        FieldCheck fieldCheck = field.checkValidity();
        if (fieldCheck.status == 0) {
            result.status = 0;
            result.message = fieldCheck.message;
            return result;
        }

        // Reached when the field is optional, or when the face result fits the action and
        // checkValidity passes.
        result.status = 1;
        return result;
    }
}
