/*
 * Converts a widget's raw string value into the form expected downstream, chosen by widget type
 * and then subtype. Text-like values become single-quoted strings with inner quotes escaped,
 * numeric subtypes become Integer, Double or Long, and some types pass through unchanged. Numeric
 * checks use the default locale's NumberFormat, so grouping and decimal symbols follow the device
 * locale.
 */
package com.cysavex.Utilities.cache;

import app.util.CommonUtils;

import java.text.NumberFormat;
import java.text.ParsePosition;

import org.json.JSONArray;
import org.json.JSONException;

public class ValueFormatter {
    /**
     * A blank value gives "" and the "text" subtype is quoted; any other subtype returns the value
     * unchanged.
     */
    private static Object formatValue(String subtype, String value) {
        if (CommonUtils.isBlank(value)) return "";
        if (subtype.equals("text")) {
            return quote(value);
        }
        return value;
    }

    /**
     * Always yields a Long: "42" gives 42L, while blank or non-numeric text such as "abc" gives
     * 0L.
     */
    public static Object parseCounter(String subtype, String value) {
        if (CommonUtils.isBlank(value)) return 0L;
        return isNumeric(value) ? Long.parseLong(value) : 0L;
    }

    /**
     * Dispatches on the widget type; an unlisted type returns the raw value untouched.
     */
    public static Object formatWidgetValue(String type, String subtype, String value) {
        switch (type) {
            case "barcodescanner-widget":
            case "qrcodescanner-widget":
                value = joinBarcodes(subtype, value);
                return value;
            case "imagecapture-widget":
                return imageCaptureValue(subtype, value);
            case "childrecords-widget":
                return childRecordsValue(subtype, value);
            case "textbox-widget":
                return formatByInputType(subtype, value);
            case "counter-widget":
                return parseCounter(subtype, value);
            case "yes_no-widget":
                return yesNoValue(subtype, value);
            case "computedvalue-widget":
                return formatValue(subtype, value);
            case "timestamp-widget":
                // The space between the date and time parts becomes "T" before quoting.
                value = value.replace(" ", "T");
                return quote(value);
            case "choicelist-widget":
                return choiceListValue(subtype, value);
            case "datepicker-widget":
                return quote(value);
            default:
                return value;
        }
    }

    /**
     * For "scan_with_location" the value is a JSON array of objects whose "data" fields are joined
     * with commas: [{"data":"A"},{"data":"B"}] gives 'A,B'. If the JSON does not parse, the
     * original text is quoted instead.
     */
    private static String joinBarcodes(String subtype, String value) {
        if ("scan_with_location".equals(subtype)) {
            try {
                JSONArray barcodes = new JSONArray(value);
                StringBuilder res = new StringBuilder();
                for (int i = 0; i < barcodes.length(); i++) {
                    if (i > 0) res.append(",");
                    res.append(barcodes.optJSONObject(i).optString("data"));
                }
                value = res.toString();
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return quote(value);
    }

    /**
     * Escapes each ' as \' and wraps the result in quotes, so it's becomes 'it\'s'. The exact
     * string '' is returned as is, so an already-empty quoted value is not wrapped twice.
     */
    private static String quote(String value) {
        if (value.equals("''")) {
            return value;
        }
        return "'" + value.replace("'", "\\'") + "'";
    }

    /**
     * text, email and address are quoted, numeric yields an Integer or "", and decimal yields a
     * Double or "". Any other subtype falls through to quoting.
     */
    private static Object formatByInputType(String subtype, String value) {
        switch (subtype) {
            case "text":
            case "email":
            case "address":
                return quote(value);
            case "numeric":
                if (value != null && !value.isEmpty() && isNumeric(value)) {
                    // Grouped numbers that isNumeric accepts are read with the locale format;
                    // fractional or overflowing numbers yield "".
                    try {
                        return Integer.valueOf(value);
                    } catch (NumberFormatException ex) {
                        Number n = parseLocale(value);
                        // With comma grouping, "1,234" makes Integer.valueOf throw, the locale
                        // parse gives Long 1234, which fits an int, so 1234 is returned.
                        return (n instanceof Long && n.longValue() == n.intValue()) ? (Object) n.intValue() : "";
                    }
                }
                return "";
            case "decimal":
                if (value != null && !value.isEmpty() && isNumeric(value)) {
                    try {
                        // "2.5" parses directly. Grouped input such as "1,234.5" falls back to the
                        // locale parse and gives 1234.5.
                        return Double.valueOf(value);
                    } catch (NumberFormatException ex) {
                        return parseLocale(value).doubleValue();
                    }
                }
                return "";
        }
        return quote(value);
    }


    /**
     * Parses from index 0 with the default-locale format; the result is a Long when the number is
     * integral and fits, otherwise a Double.
     */
    private static Number parseLocale(String value) {
        return NumberFormat.getInstance().parse(value, new ParsePosition(0));
    }

    /**
     * True only when the locale parse consumes the whole string: "12abc" stops at index 2 and is
     * rejected. An empty string also passes, because index 0 equals length 0, which is why callers
     * check for blanks first.
     */
    private static boolean isNumeric(String value) {
        NumberFormat numberFormat = NumberFormat.getInstance();
        ParsePosition pos = new ParsePosition(0);
        numberFormat.parse(value, pos);
        return value.length() == pos.getIndex();
    }

    /**
     * Returns the value unchanged, as do the choice-list, image-capture and yes/no helpers below.
     */
    private static Object childRecordsValue(String subtype, String value) {
        return value;
    }

    private static Object choiceListValue(String subtype, String value) {
        return value;
    }

    private static Object imageCaptureValue(String subtype, String value) {
        return value;
    }

    private static Object yesNoValue(String subtype, String value) {
        return value;
    }
}
