/*
 * Fills a filter query's values list from live widget state, one entry per placeholder argument
 * and in the same order. Each argument has its % wildcards stripped so the widget can be found by
 * identifier. An unknown identifier yields an empty string. Reference choice lists and location
 * scanners hold JSON, which is turned into a LIKE pattern. Every other widget's plain value gets
 * the argument's wildcards back.
 */
package app.search.query.store;

import com.cysavex.Widgets.WidgetListManager.WidgetListManagerImp;

import app.logging.Logger;
import app.search.query.condition.FilterQuery;
import app.form.widget.BaseWidget;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

public class FilterValueResolver implements Serializable {

    // Turns every filter argument (a widget identifier, optionally wrapped in %) into the widget's current value
    public static void resolveValues(FilterQuery query, WidgetListManagerImp manager) {
        // A null query or one without arguments leaves values untouched.
        if (query != null && query.getArgs().size() > 0) {
            for (int i = 0; i < query.getArgs().size(); i++) {
                String arg = query.getArgs().get(i);
                String identifier = arg.replaceAll("%", "");
                BaseWidget widget = manager.getWidgetIdentifierMap().get(identifier);
                if (widget != null) {
                    String value = widget.getValue();
                    String type = widget.getType();
                    String subtype = widget.getSubType();
                    boolean valueResolved;
                    if ("choicelist-widget".equals(type)) {
                        if (!"reference_list".equals(subtype)) {
                            valueResolved = false;
                        } else {
                            try {
                                if (!value.isEmpty()) {
                                    JSONArray array = new JSONArray(value);
                                    JSONArray ids = new JSONArray();
                                    if (array.length() > 0) {
                                        ids.put(array.getJSONObject(0).getString("foid"));
                                        // The pattern matches the stored JSON text of a reference
                                        // list by its first entry's foid, so foid 12 gives
                                        // %foid":"12"%. The argument's own wildcards are not
                                        // added.
                                        value = "%foid\":\"" + array.getJSONObject(0).getString("foid") + "\"%";
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Parse failures and empty values also count as resolved, so the raw
                            // value goes in without wildcards.
                            valueResolved = true;
                        }
                    } else if ((!"barcodescanner-widget".equals(type) || !"scan_with_location".equals(subtype))
                            && (!"qrcodescanner-widget".equals(type) || !"scan_with_location".equals(subtype))) {
                        valueResolved = false;
                    } else {
                        try {
                            if (!value.isEmpty()) {
                                JSONArray array = new JSONArray(value);
                                // Each element overwrites value, so the result wraps the last
                                // element's data field in %.
                                for (int j = 0; j < array.length(); j++) {
                                    value = "%" + array.getJSONObject(j).getString("data") + "%";
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        valueResolved = true;
                    }
                    if (!valueResolved) {
                        // Keep the wildcards the argument was written with
                        if (arg.indexOf("%") == 0 && arg.lastIndexOf("%") == arg.length() - 1) {
                            value = "%" + value + "%";
                        } else if (arg.indexOf("%") == arg.length() - 1) {
                            value = value + "%";
                        } else if (arg.indexOf("%") == 0) {
                            value = "%" + value;
                        }
                    }
                    Logger.debug("FilterQueryValues", "Value = " + value);
                    query.getValues().add(value);
                } else {
                    query.getValues().add("");
                }
            }
        }
    }

}
