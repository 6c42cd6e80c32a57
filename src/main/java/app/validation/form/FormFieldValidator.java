/*
 * Checks one text field widget's value in a fixed order: visibility, the required rule, the
 * widget's own check, mask length, IP address pattern, then rules for its input type. The first
 * failed check returns status 0 with a message. Passing every check gives status 1 with a null
 * message. Hidden fields always pass. The widget must be a TextFieldWidget, or the cast fails.
 */
package app.validation.form;

import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.util.CommonUtils;
import app.util.AppHelpers;
import form.validation.FieldCheck;
import form.validation.ValidationResult;
import form.validation.Validator;
import app.form.widget.BaseWidget;
import app.form.widget.TextFieldWidget;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Status values used by the results: 1 = valid, 0 = invalid
public class FormFieldValidator implements Validator {

    /**
     * Masks that share an error text are grouped together, and any unlisted mask gets the generic
     * invalid-value text. The mask must not be null, since a switch on a null String throws
     * NullPointerException.
     */
    private int errorMessageId(String input) {
        switch (input) {
            case "date":
                return R.string.error_validation_message_invalid_date;
            case "hour":
                return R.string.error_validation_message_invalid_hour;
            case "date_hour":
                return R.string.error_validation_message_invalid_date_hour;
            case "telephone":
            case "telephone_with_code_area":
            case "us_telephone":
                return R.string.error_validation_message_invalid_telephone;
            case "zip_code":
            case "crazy_zip_code":
                return R.string.error_validation_message_invalid_zip_code;
            case "ip_address":
                return R.string.error_validation_message_invalid_ip;
            default:
                return R.string.error_validation_message_invalid_value;
        }
    }

    /**
     * Zero means the mask has no length rule; ip_address and crazy_zip_code fall through to 0.
     */
    private int expectedLength(String input) {
        int expectedLength = 0;
        switch (input) {
            case "hour":
                expectedLength = 5;
                break;
            case "zip_code":
                expectedLength = 9;
                break;
            case "telephone":
                expectedLength = 11;
                break;
            case "telephone_with_code_area":
            case "us_telephone":
                expectedLength = 14;
                break;
            case "date_hour":
                expectedLength = 16;
                break;
            case "date":
                expectedLength = 10;
        }
        return expectedLength;
    }

    /**
     * Gives false without checking when the mask has no expected length.
     */
    private boolean hasInvalidLength(String value, String mask) {
        boolean invalidLength = false;
        int expectedLength = expectedLength(mask);
        if (expectedLength != 0) {
            invalidLength = isLengthMismatch(value, expectedLength);
        }
        return invalidLength;
    }

    /**
     * For expected length 14 and "(11) 9999-9999", the length without spaces is 13, but the
     * trimmed length is 14, so this is not a mismatch. A value that is empty once whitespace is
     * removed never counts as a mismatch, so blank optional fields pass.
     */
    private boolean isLengthMismatch(String value, int expectedLength) {
        String oldValue = value;
        value = value.replaceAll("\\s", "");

        // Accepted when either the whitespace-free or the trimmed length matches
        return value.length() != 0 &&
                value.length() != expectedLength &&
                oldValue.trim().length() != expectedLength;
    }

    @Override
    public ValidationResult validate(BaseWidget baseWidget) {
        ValidationResult result = new ValidationResult();
        // Hidden fields skip every check and count as valid.
        if (baseWidget.isVisible() == false) {
            result.status = 1;
            return result;
        }
        String value = baseWidget.getValue();
        String mask;

        // A widget of any other type throws ClassCastException here.
        TextFieldWidget textWidget = (TextFieldWidget) baseWidget;
        mask = textWidget.getMask();
        result.status = 1;
        // A required field that is blank fails at once. An optional blank field keeps status 1 and
        // goes on, and the later checks let a blank value pass.
        if (baseWidget.isRequired()) {
            if (CommonUtils.isBlank(baseWidget.getValue())) {
                result.status = 0;
                result.message = Cysavex.getContext().getString(R.string.this_field_is_required_text);
                return result;
            } else {
                result.status = 1;
            }
        } else if (CommonUtils.isBlank(baseWidget.getValue())) {
            result.status = 1;
        }
        // The widget's own check runs before the mask and input-type rules, and its message is
        // used as given.
        FieldCheck fieldCheck = baseWidget.checkValidity();
        if (fieldCheck.status == 0) {
            result.status = 0;
            result.message = fieldCheck.message;
            return result;
        }

        // Resolved before the length check so that both the length and IP failures use the same
        // mask-specific text.
        int errorMessageId = errorMessageId(mask);
        if (hasInvalidLength(value, mask)) {
            result.status = 0;
            result.message = Cysavex.getContext().getString(errorMessageId);
            return result;
        }
        if ("ip_address".equals(mask)) {
            if (!CommonUtils.isBlank(baseWidget.getValue())) {
                final String PATTERN = "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                        "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                        "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                        "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";
                Pattern pattern = Pattern.compile(PATTERN);
                Matcher matcher = pattern.matcher(baseWidget.getValue());
                if (!matcher.matches()) {
                    result.status = 0;
                    result.message = Cysavex.getContext().getString(errorMessageId);
                    return result;
                } else
                    result.status = 1;
            }
        }

        //Input Type Checks

        switch (((TextFieldWidget) baseWidget).getInputType()) {
            // "numeric" and "number" share the whole-number rules.
            case "numeric":
            case "number":
                long minLimit = Long.MIN_VALUE;
                long maxLimit = Long.MAX_VALUE;
                // If either limit is missing or will not parse, the range check is dropped
                // entirely. For example, a max of "100" with an empty min gives no range check.
                boolean isConstrained = true;
                try {
                    maxLimit = Long.parseLong(((TextFieldWidget) baseWidget).getMaxNumber());
                } catch (Exception e) {
                    isConstrained = false;
                }

                try {
                    minLimit = Long.parseLong(((TextFieldWidget) baseWidget).getMinNumber());
                } catch (Exception e) {
                    isConstrained = false;
                }
                long number = 0;
                // A blank value fails to parse but still passes, because of the blank check below.
                // "12a", or a number beyond the long range, gives "Unacceptable number".
                try {
                    number = Long.parseLong(value);
                    if (isConstrained && (number < minLimit || number > maxLimit)) {
                        result.status = 0;
                        result.message = "Number must be greater than or equal to " + minLimit + " and less than or equal to " + maxLimit;
                        return result;
                    }
                } catch (Exception e) {

                    if (!CommonUtils.isBlank(value)) {
                        result.status = 0;
                        result.message = "Unacceptable number";
                        return result;
                    }
                }

                break;
            case "decimal":
                double num = 0;
                // Only the empty string skips these checks; a whitespace-only value reaches
                // parseDouble and fails.
                if (!value.isEmpty()) {
                    try {
                        num = Double.parseDouble(value);
                    } catch (Exception e) {
                        result.status = 0;
                        result.message = "Unacceptable number";
                        return result;
                    }

                    // parseDouble accepts ".5" and "5.", so this check rejects a leading or
                    // trailing dot. Forms such as "1e3" still pass.
                    if (value.charAt(0) == '.' || value.charAt(value.length() - 1) == '.') {
                        result.status = 0;
                        result.message = "Unacceptable number";
                        return result;
                    }
                }
                break;
            case "text":
                long minTextLimit, maxTextLimit;
                // Both limits must parse, or the catch skips the length check. Equal limits demand
                // an exact length: with both set to 6, "12345" gives "Text length must be 6". The
                // length counts spaces.
                try {
                    minTextLimit = Long.parseLong(((TextFieldWidget) baseWidget).getMinLength());
                    maxTextLimit = Long.parseLong(((TextFieldWidget) baseWidget).getMaxLength());
                    if (minTextLimit == maxTextLimit) {
                        if (minTextLimit != value.length()) {
                            result.status = 0;
                            result.message = "Text length must be " + minTextLimit;
                            return result;
                        }
                    } else if (value.length() < minTextLimit || value.length() > maxTextLimit) {
                        result.status = 0;
                        result.message = "Text length must be greater than or equal to " + minTextLimit + " and less than or equal to " + maxTextLimit;
                        return result;
                    }
                } catch (Exception e) {
                    // Length limits not set: no length check
                }
                break;
            case "phone":
                if (!CommonUtils.isBlank(baseWidget.getValue())) {
                    // Verification applies only when the flag is "1" and submitting without
                    // verification is not allowed. Then the status must be exactly "SUCCESS". Both
                    // getters must return non-null here.
                    if (((TextFieldWidget) baseWidget).getOtpVerificationRequired().equals("1") && !((TextFieldWidget) baseWidget).isSubmitWithoutVerification()) {
                        if (!((TextFieldWidget) baseWidget).getVerificationStatus().equals("SUCCESS")) {
                            result.status = 0;
                            result.message = "Phone number verification pending";
                            return result;
                        }
                    }
                }
                break;


            case "email":
                if (!CommonUtils.isBlank(baseWidget.getValue())) {
                    if (((TextFieldWidget) baseWidget).getAllowMultipleEmails().equals("1")) {
                        String[] split = baseWidget.getValue().split(",");
                        if (split != null && split.length > 0) {
                            for (String single : split) {
                                if (!AppHelpers.isValidEmail(single.trim())) {
                                    result.status = 0;
                                    result.message = "You have entered invalid email '" + single + "'";
                                    return result;
                                }
                            }
                        }
                    } else {
                        // A single address is checked as entered, without trimming.
                        if (!AppHelpers.isValidEmail(value)) {
                            result.status = 0;
                            result.message = "You have entered invalid email.";
                            return result;
                        }
                    }
                }
                break;
            // Addresses get no checks beyond the common ones above.
            case "address":
                break;
            default:

                break;
        }
        // Reached only when every check passed, so the result is set to valid with no message.
        result.status = 1;
        result.message = null;
        return result;
    }

}
