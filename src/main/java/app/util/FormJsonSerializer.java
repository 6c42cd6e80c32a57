/*
 * Serialises a list of form widgets into a JSON array of per-field objects and stores that array
 * as a subform's value. toJsonArray filters widgets by visibility and capture mode, then switches
 * on each widget's type string to choose which keys to write. Every object gets type, prompt,
 * identifier and sub_type, usually value, and extra keys for some types. storeSerializedForm runs
 * toJsonArray over a subform's children and writes the string into the subform's data model and
 * then into the widget's own value, so the two stay equal.
 */
package app.util;

import app.form.widget.BaseWidget;
import app.form.widget.ChildRecordsField;
import app.form.widget.ChoiceListWidget;
import app.form.widget.CounterWidget;
import app.form.widget.LocationWidget;
import app.form.widget.PictureWidget;
import app.form.widget.SignatureField;
import app.form.widget.SubformWidget;
import app.form.widget.TextFieldWidget;
import app.form.widget.TimestampWidget;
import app.form.widget.VideoWidget;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FormJsonSerializer {
    /**
     * A null list gives an empty array, and output order follows list order. When a case's try
     * block fails, the object is still appended with whatever keys were written before the
     * exception.
     */
    public static JSONArray toJsonArray(List<BaseWidget> baseWidgetList) {
        JSONArray reportJsonArray = new JSONArray();

        if (baseWidgetList == null) {
            return reportJsonArray;
        }

        for (int counter = 0; counter < baseWidgetList.size(); counter++) {
            BaseWidget widget = baseWidgetList.get(counter);

            // Invisible widgets are skipped unless their value is captured on submit or they are hidden ones.
            if (!widget.isVisible()) {
                // Location and timestamp widgets check their own capture-mode enums, while every
                // other widget compares getMode() with the literal "onsubmit". For example, an
                // invisible text widget in "onsubmit" mode is kept, and an invisible one in any
                // other mode that is not hidden is dropped.
                if (widget instanceof LocationWidget) {
                    if (!LocationWidget.LocationCaptureMode.ON_SUBMIT.equals(((LocationWidget) widget).getCaptureMode()) &&
                            !widget.isHidden()) {
                        continue;
                    }
                } else if (widget instanceof TimestampWidget) {
                    if (!TimestampWidget.TimestampMode.ON_SUBMIT.equals(((TimestampWidget) widget).getTimestampMode()) &&
                            !widget.isHidden()) {
                        continue;
                    }
                } else if (!"onsubmit".equals(widget.getMode()) && !widget.isHidden()) {
                    continue;
                }
            }

            JSONObject jsonObject = new JSONObject();

            // The switch needs a non-null type string. For the child-records, signature, video,
            // picture and subform cases, the cast runs outside the try, so a type string that does
            // not match the widget's class throws out of toJsonArray. For textbox, choicelist and
            // counter, the cast is inside the try, so the error is only printed.
            switch (baseWidgetList.get(counter).getType()) {
                case "childrecords-widget":
                    ChildRecordsField childRecordsField = (ChildRecordsField) baseWidgetList.get(counter);
                    try {
                        // putOpt skips null values, so a field the widget lacks leaves no key
                        // instead of a null.
                        jsonObject.putOpt("type", childRecordsField.getType());
                        jsonObject.putOpt("prompt", childRecordsField.getPrompt());
                        jsonObject.putOpt("identifier", childRecordsField.getIdentifier());
                        jsonObject.putOpt("sub_type", childRecordsField.getSubType());
                        jsonObject.putOpt("sub_type", childRecordsField.getSubType());
                        jsonObject.putOpt("record_limit", childRecordsField.getRecordLimit());
                        // A null value becomes the string "[]" and not a nested JSON array, so
                        // readers get a string in both cases.
                        if (childRecordsField.getValue() == null) {
                            jsonObject.put("value", new JSONArray().toString());
                        } else {
                            jsonObject.put("value", childRecordsField.getValue());
                        }
                        jsonObject.putOpt("child_form", childRecordsField.getChildForm());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "wetsignaturecapture-widget":
                    SignatureField signatureField = (SignatureField) baseWidgetList.get(counter);

                    try {
                        jsonObject.put("type", signatureField.getType());
                        jsonObject.put("prompt", signatureField.getPrompt());
                        jsonObject.put("identifier", signatureField.getIdentifier());
                        jsonObject.put("sub_type", signatureField.getSubType());

                        if (signatureField.getValue() == null) {
                            jsonObject.put("value", "");
                        } else {
                            jsonObject.put("value", signatureField.getValue());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "videocapture-widget":
                    VideoWidget videoCaptureField = (VideoWidget) baseWidgetList.get(counter);
                    try {

                        jsonObject.put("type", videoCaptureField.getType());
                        jsonObject.put("identifier", videoCaptureField.getIdentifier());
                        jsonObject.put("prompt", videoCaptureField.getPrompt());
                        jsonObject.put("sub_type", videoCaptureField.getSubType());
                        if (videoCaptureField.getValue() == null) {
                            jsonObject.put("value", "");
                        } else {
                            jsonObject.put("value", videoCaptureField.getValue());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "imagecapture-widget":
                    PictureWidget pictureCaptureField = (PictureWidget) baseWidgetList.get(counter);
                    try {
                        jsonObject.put("type", pictureCaptureField.getType());
                        jsonObject.put("prompt", pictureCaptureField.getPrompt());
                        jsonObject.put("identifier", pictureCaptureField.getIdentifier());
                        jsonObject.put("sub_type", pictureCaptureField.getSubType());
                        // Unlike the other cases, the value is passed with no null check.
                        // org.json's put removes the key on null, so an empty picture has no
                        // "value" key.
                        jsonObject.put("value", pictureCaptureField.getValue());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case "textbox-widget":
                    try {
                        jsonObject.put("type", baseWidgetList.get(counter).getType());
                        jsonObject.put("prompt", baseWidgetList.get(counter).getPrompt());
                        jsonObject.put("identifier", baseWidgetList.get(counter).getIdentifier());
                        jsonObject.put("sub_type", baseWidgetList.get(counter).getSubType());
                        TextFieldWidget textField = (TextFieldWidget) baseWidgetList.get(counter);
                        // The unit is written only for the "numeric" sub_type and, through putOpt,
                        // only when it is non-null.
                        if ("numeric".equals(textField.getSubType())) {
                            jsonObject.putOpt("unit", textField.getUnit());
                        }
                        if (baseWidgetList.get(counter).getValue() == null) {
                            jsonObject.put("value", "");
                        } else {
                            jsonObject.put("value", baseWidgetList.get(counter).getValue());
                        }


                        // Both keys go through put, so a null from either getter removes the key
                        // rather than storing a null.
                        jsonObject.put("value_without_mask", textField.getExtraText());
                        jsonObject.put("verification_status", textField.getVerificationStatus());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "choicelist-widget":
                    try {
                        jsonObject.put("type", baseWidgetList.get(counter).getType());
                        jsonObject.put("prompt", baseWidgetList.get(counter).getPrompt());
                        jsonObject.put("identifier", baseWidgetList.get(counter).getIdentifier());
                        jsonObject.put("sub_type", baseWidgetList.get(counter).getSubType());
                        // Unlike the textbox case, the choice-list unit is written whatever the
                        // sub_type, provided it is non-null.
                        jsonObject.putOpt("unit", ((ChoiceListWidget) baseWidgetList.get(counter)).getUnit());
                        if (baseWidgetList.get(counter).getValue() == null) {
                            jsonObject.put("value", "");
                        } else {
                            jsonObject.put("value", baseWidgetList.get(counter).getValue());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case "counter-widget":
                    try {
                        jsonObject.put("type", baseWidgetList.get(counter).getType());
                        jsonObject.put("prompt", baseWidgetList.get(counter).getPrompt());
                        jsonObject.put("identifier", baseWidgetList.get(counter).getIdentifier());
                        jsonObject.put("sub_type", baseWidgetList.get(counter).getSubType());
                        jsonObject.putOpt("unit", ((CounterWidget) baseWidgetList.get(counter)).getUnit());
                        if (baseWidgetList.get(counter).getValue() == null) {
                            jsonObject.put("value", "");
                        } else {
                            jsonObject.put("value", baseWidgetList.get(counter).getValue());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "subform-widget":
                    SubformWidget subformWidget = (SubformWidget) baseWidgetList.get(counter);
                    try {
                        jsonObject.put("type", subformWidget.getType());
                        jsonObject.put("identifier", subformWidget.getIdentifier());
                        jsonObject.put("prompt", subformWidget.getPrompt());
                        jsonObject.put("sub_type", subformWidget.getSubType());

                        if (subformWidget.getValue() == null) {
                            jsonObject.put("value", "");
                        } else {
                            jsonObject.put("value", subformWidget.getValue());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Any type not listed gets only the common keys, with a null value stored as "".
                default:
                    try {
                        jsonObject.put("type", baseWidgetList.get(counter).getType());
                        jsonObject.put("prompt", baseWidgetList.get(counter).getPrompt());
                        jsonObject.put("identifier", baseWidgetList.get(counter).getIdentifier());
                        jsonObject.put("sub_type", baseWidgetList.get(counter).getSubType());
                        if (baseWidgetList.get(counter).getValue() == null) {
                            jsonObject.put("value", "");
                        } else {
                            jsonObject.put("value", baseWidgetList.get(counter).getValue());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            // Appended even when the case's try block failed partway, so the array always has one
            // object per widget that passed the visibility filter.
            reportJsonArray.put(jsonObject);
        }
        return reportJsonArray;
    }

    /**
     * The caller must pass a SubformWidget or a ClassCastException is thrown. The value is written
     * only when at least one child is non-empty; otherwise the stored value is reset to "[]".
     */
    public static void storeSerializedForm(BaseWidget baseWidget) {
        SubformWidget subformWidget = (SubformWidget) baseWidget;
        List<BaseWidget> baseWidgetList = subformWidget.getWidgets();
        boolean isValueSet = false;
        // The loop stops at the first non-empty child. One filled child is enough to serialise the
        // whole list, empty siblings included, as long as they pass toJsonArray's visibility
        // filter.
        for (BaseWidget widget : baseWidgetList) {
            if (!widget.isEmpty()) {
                isValueSet = true;
                break;
            }
        }
        if (isValueSet) {
            JSONArray jsonArray = toJsonArray(baseWidgetList);
            subformWidget.getDataModel().setFieldValueJson(jsonArray.toString());
            // The value is read back from the data model after being set, so the widget holds
            // exactly the string the model stores.
            baseWidget.setValue(subformWidget.getDataModel().getFieldValueJson());
        } else {
            // No child holds a value, so both go back to the empty array a new subform starts
            // with.
            subformWidget.getDataModel().setFieldValueJson(new JSONArray().toString());
            baseWidget.setValue(subformWidget.getDataModel().getFieldValueJson());
        }
    }
}
