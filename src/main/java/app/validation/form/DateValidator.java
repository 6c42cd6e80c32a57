/*
 * Validates date picker fields: a "date_range" value must have both halves set and in order, a
 * required field must not be blank, a single "date" or combined "both" value is compared with the
 * current moment under the allow-past and allow-future settings, and the widget's own
 * checkValidity runs last. One ValidationResult is handed to checkDateOrder and checkTimeOrder,
 * which fill in status 0 and a message and return true when a rule fails, so validate can return
 * at once. For "both", the day rule in checkDateOrder is applied before the time rule in
 * checkTimeOrder.
 */
package app.validation.form;

import app.util.CommonUtils;
import app.form.widget.DatePickerWidget;
import app.form.widget.BaseWidget;
import form.validation.FieldCheck;
import form.validation.ValidationResult;
import form.validation.Validator;

import java.util.Calendar;

public class DateValidator implements Validator {

    @Override
    public ValidationResult validate(BaseWidget field) {

        // Cast field to DatePickerWidget
        DatePickerWidget dateField = (DatePickerWidget) field;

        // Range date ui case: Check value
        ValidationResult validationResult = new ValidationResult();
        // The range check runs before the visibility test, so a hidden range field with one half
        // set, or with halves out of order, still fails.
        if ("date_range".equals(dateField.getDatePickerType())) {
            //Check if one of two date picker is set
            String[] rangeVals = field.getValue().split(",", -1);
            // A bare "," means both halves were cleared, and that counts as valid.
            if(rangeVals.length == 2 && !field.getValue().equals(",")){
                String from = CommonUtils.convertIsoToDisplayDate(rangeVals[0]);
                String to = CommonUtils.convertIsoToDisplayDate(rangeVals[1]);
                // A null from either conversion means that half could not be turned into a display
                // date.
                if(from == null || to == null){
                    validationResult.status = 0;
                    validationResult.message = "Please set/clear both dates";
                    return validationResult;
                }else {
                    if(CommonUtils.isAfterDate(from, to)){
                        validationResult.status = 0;
                        validationResult.message = "From date should be less than To date";
                        return validationResult;
                    }
                }
            }
        }

        if (! field.isVisible()){
            validationResult.status = 1;
            return validationResult;
        }

        // Required field validation
        validationResult.status = 1;
        if (field.isRequired()) {
            if (CommonUtils.isBlank(field.getValue())) {
                // Field is required but no value
                validationResult.status = 0;
                validationResult.message = "This field is required";
                return validationResult;
            } else {
                validationResult.status = 1;
            }
        } else {
            // An empty optional value is not an error, and the blank test below then skips the
            // past and future checks.
            if (CommonUtils.isBlank(field.getValue())) {
                // Field is not required and have no value
                validationResult.status = 1;
            }
        }

        // Single date field case: Check allowed previous / future date
        if (!CommonUtils.isBlank(dateField.getValue())) {
            // Only the day is compared: now and the field value both go through
            // formatMillisAsDate, the value after it is parsed with the widget's display format.
            if("date".equals(dateField.getDatePickerType())) {
                String currentDate = CommonUtils.formatMillisAsDate(Calendar.getInstance().getTimeInMillis());
                String date = CommonUtils.formatMillisAsDate(
                        CommonUtils.parseDateToMillis(
                                dateField.getValue(),
                                dateField.getDisplayDateFormat(),
                                CommonUtils.ISO_DATE_FORMAT)
                );

                if (checkDateOrder(dateField, validationResult, currentDate, date))
                    return validationResult;
            }else if("both".equals(dateField.getDatePickerType())) {
                // Current time in millis
                long currentDateTimeInMillis = Calendar.getInstance().getTimeInMillis();

                // The current moment and the stored value are both put into the 12-hour date-time
                // pattern so the same helpers can compare them. The value's millis feed the time
                // check.
                String currentDate = CommonUtils.formatMillisWithPattern(
                        currentDateTimeInMillis,
                        CommonUtils.DATE_TIME_FORMAT_12H);

                long dateMillis = CommonUtils.parseIsoToMillis(
                        dateField.getValue(),
                        CommonUtils.DATETIME_FORMAT);

                String date = CommonUtils.reformatIsoDate(
                        dateField.getValue(),
                        CommonUtils.DATE_TIME_FORMAT_12H);


                if (checkDateOrder(dateField, validationResult, currentDate, date))
                   return validationResult;

                // Check if time order matches settings
                if (checkTimeOrder(dateField, validationResult, currentDateTimeInMillis, dateMillis, currentDate, date))
                    return validationResult;
            }
        }


        // Widget's own validation
        FieldCheck fieldCheck = field.checkValidity();
        // checkValidity runs only after every date check has passed, so their messages come first.
        if (fieldCheck.status == 0) {
            validationResult.status = 0;
            validationResult.message = fieldCheck.message;
            return validationResult;
        } else {
            validationResult.status = 1;
        }

        return validationResult;
    }

    // Helper
    private boolean checkDateOrder(DatePickerWidget dateField, ValidationResult validationResult, String currentDate, String date) {
        // Past and future both "2" admit only today. Past "2" with future "1" rejects days before
        // today, and future "2" with past "1" rejects days after today. Any other pair, such as
        // both "1", applies no rule.
        if (dateField.getAllowPast().equals("2") && dateField.getAllowFuture().equals("2")) {
            if (!CommonUtils.isSameDate(currentDate, date)) {
                validationResult.status = 0;
                validationResult.message = "Only current date is allowed";
                return true;
            }
        } else if (dateField.getAllowPast().equals("2") && dateField.getAllowFuture().equals("1")) {
            if (CommonUtils.isAfterDate(currentDate, date)) {
                validationResult.status = 0;
                validationResult.message = "Past date is not allowed";
                return true;
            }
        } else if (dateField.getAllowFuture().equals("2") && dateField.getAllowPast().equals("1")) {
            if (CommonUtils.isAfterDate(date, currentDate)) {
                validationResult.status = 0;
                validationResult.message = "Future date is not allowed";
                return true;
            }
        }

        // false tells the caller to continue, with validationResult left untouched.
        return false;
    }

    /**
     * Called only for the "both" picker type, after checkDateOrder has passed.
     */
    private boolean checkTimeOrder(DatePickerWidget dateField,
                                   ValidationResult validationResult,
                                   long currentDateTimeInMillis,
                                   long dateMillis,
                                   String currentDate,
                                   String date
    ) {

        // Get difference between dates
        long diffInMillis = CommonUtils.getTimeDifferenceMillis(dateMillis,currentDateTimeInMillis);

        // These branches only print to standard output and do not change the result.
        if (diffInMillis > 0) {
            System.out.println("Selected time is Past");
        } else if (diffInMillis < 0) {
            System.out.println("Selected time is Future");
        } else {
            System.out.println("Selected and current time are equal");
        }

        // The same past and future pairs as in checkDateOrder choose the rule. In the two
        // one-sided cases a failure needs both a non-negative compareDates result on the date
        // strings and the matching sign of diffInMillis.
        if (dateField.getAllowPast().equals("2") && dateField.getAllowFuture().equals("2")) {
            // diffInMillis is a difference of HH:mm times, so this compares at minute precision.
            if (diffInMillis != 0) {
                validationResult.status = 0;
                validationResult.message = "Only current time selection is allowed";
                return true;
            }
        } else if (dateField.getAllowPast().equals("2") && dateField.getAllowFuture().equals("1")) {
            // +ve diff means selected time is in the past
            if (CommonUtils.compareDates(currentDate, date) >= 0 && diffInMillis > 0) {
                validationResult.status = 0;
                validationResult.message = "Past time is not allowed";
                return true;
            }
        } else if (dateField.getAllowFuture().equals("2") && dateField.getAllowPast().equals("1")) {
            // -ve diff means selected time is in the future
            if (CommonUtils.compareDates(date, currentDate) >= 0 && diffInMillis < 0) {
                validationResult.status = 0;
                validationResult.message = "Future time is not allowed";
                return true;
            }
        }

        return false;
    }
}
