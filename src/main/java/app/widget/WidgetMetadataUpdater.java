/*
 * Fills a widget's value from its markup template and a JSON metadata string. updateWidget
 * replaces each @{key} or @{a.b.c} token with the matching metadata value, then passes the result
 * to applyValue. applyValue stores it only for textbox widgets and reference-list choice lists. If
 * no token changes the markup, the value passed on is the empty string.
 */
package app.widget;

import app.analytics.ActionLogger;
import app.form.widget.BaseWidget;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WidgetMetadataUpdater {

    /**
     * Textboxes take the value as it is. A reference_list choice list gets the value wrapped in
     * square brackets unless it already starts and ends with them, so "a,b" becomes "[a,b]" and ""
     * becomes "[]". For other widget types nothing is stored.
     */
    private static void applyValue(BaseWidget baseWidget, String value) {
        switch (baseWidget.getType()) {
            case "textbox-widget":
                baseWidget.setValue2(value);
                ActionLogger.logWidgetValueViaMarkup(baseWidget.getIdentifier(), value);
                break;
            case "choicelist-widget":
                if ("reference_list".equals(baseWidget.getSubType())) {
                    if (value.startsWith("[") && value.endsWith("]")) {
                        baseWidget.setValue2(value);
                    } else {
                        baseWidget.setValue2("[" + value + "]");
                    }
                    ActionLogger.logWidgetValueViaMarkup(baseWidget.getIdentifier(), baseWidget.getValue());
                }
                break;
        }
    }

    public static void updateWidget(BaseWidget baseWidget, String meta) {
        try {
            ActionLogger.logWidgetValueViaMarkup(baseWidget.getIdentifier(), "Widget Markup: " + baseWidget.getMarkup() + ", Metadata: " + meta);
            String newValue = new String(baseWidget.getMarkup());
            // Invalid metadata JSON throws here and is caught below, so the widget is not updated
            // at all.
            JSONObject jsonObject = new JSONObject(meta);
            String regex = "@\\{(.*?)\\}";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(baseWidget.getMarkup());

            while (matcher.find()) {
                String markupText = baseWidget.getMarkup().substring(matcher.start(1), matcher.end(1));
                // split takes a regex, so the dot is escaped to split on literal dots.
                String[] markupTextSplit = markupText.split("\\.");
                String singleValue = null;
                JSONObject objectValue = null;

                // Dotted tokens walk nested objects: with metadata {"a":{"b":"x"}}, @{a.b} becomes
                // x. A missing or non-object step leaves current null, and the token is left
                // unreplaced.
                if (markupTextSplit.length > 1) {
                    JSONObject current = jsonObject;
                    for (int i = 0; i < markupTextSplit.length - 1 && current != null; i++) {
                        current = current.optJSONObject(markupTextSplit[i]);
                    }
                    if (current != null) {
                        String lastKey = markupTextSplit[markupTextSplit.length - 1];
                        objectValue = current.optJSONObject(lastKey);
                        // An object value is inserted as JSON text. A plain value is used only if
                        // the key is present, and it is read with getString, whose JSONException
                        // aborts the whole update.
                        if (objectValue == null && current.has(lastKey)) {
                            singleValue = current.getString(lastKey);
                        }
                    }
                } else {
                    // An empty token, @{}, is skipped and left in place.
                    if (markupText != null && !markupText.equals("")) {
                        objectValue = jsonObject.optJSONObject(markupText);
                        if (objectValue == null) {
                            if (jsonObject.has(markupText)) {
                                singleValue = jsonObject.getString(markupText);
                            }
                        }
                    }
                }

                if (objectValue != null) {
                    // replace swaps every occurrence of the full token text, so a repeated token
                    // is filled on its first find.
                    newValue = newValue.replace(matcher.group(), objectValue.toString());
                } else if (singleValue != null) {
                    newValue = newValue.replace(matcher.group(), singleValue);
                }
            }

            // Comparing with the original markup means that a template with no resolvable tokens
            // yields an empty value instead of the raw tokens.
            newValue = newValue.equals(baseWidget.getMarkup()) ? "" : newValue;

            applyValue(baseWidget, newValue);

        } catch (JSONException je) {
            je.printStackTrace();
        }
    }
}
