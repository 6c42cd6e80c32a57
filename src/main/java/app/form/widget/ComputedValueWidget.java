/*
 * Models a read-only computed field whose stored value is shown with an optional unit; getHtml
 * shows "-" when there is nothing to show.
 */
package app.form.widget;

import com.cysavex.R;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.CommonUtils;

public class ComputedValueWidget extends BaseWidget implements Serializable {

    private String unit;

    public ComputedValueWidget(JSONObject item) {
        super(item);
        try {
            if (item.has("computation")) {
                setComputation(item.getString("computation"));
            }
            if (item.has("output_type")) {
                setOutputType(item.getString("output_type"));
            }

            // getString throws when the definition has no unit. The exception is caught, so the
            // unit stays null and values are shown without it. Computation and output type are
            // read before this, so they are unaffected.
            setUnit(item.getString("unit"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getHtml() {
        String res = getDisplayValue(false);
        return (res != null && !res.equals("")) ? res : "-";
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    @Override
    public String getDisplayValue(boolean flag) {
        // A blank unit or a null value returns the raw value, so a null value stays null and getHtml shows "-".
        if (CommonUtils.isBlank(getUnit()) || getValue() == null) {
            return getValue();
        } else {
            // For value 42 and unit kg the text is "42 kg".
            return getValue() + " " + getUnit();
        }
    }

    @Override
    public int getPromptStringRes() {
        return R.string.tvPromptMainWidgetComputedValue;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_computed_value;
    }

    @Override
    public int getWidgetType(boolean withHeader) {
        return 6;
    }

    public void setComputation(String computation) {
    }

    public void setOutputType(String outputType) {
    }

}
