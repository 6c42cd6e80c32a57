/*
 * Renders a button-style label whose text and colours come from the widget value, a JSON object
 * whose "ux" entry is itself a JSON string holding optional "text", "bgcolor" and "fgcolor". bind
 * clears the label, parses both layers and applies each entry that is present. It then decides
 * visibility from the resulting text, so a value with colours but no text still hides the label.
 */
package app.ui.holders;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.cysavex.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.form.widget.BaseWidget;
import app.util.CommonUtils;

public class ButtonValueHolder extends PlaceholderValueHolder {
    TextView label;

    public ButtonValueHolder(View itemView, boolean editable) {
        super(itemView, editable);
        label = itemView.findViewById(R.id.button_label);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void applyBackground(TextView textView, int radius, int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(radius);
        gradientDrawable.setColor(color);
        textView.setBackground(gradientDrawable);
    }

    @Override
    public void bind(BaseWidget widget) {
        super.bind(widget);
        setMandatoryState(widget.isRequired(), widget.isEmpty());
        // Cleared first so text from a previous bind cannot survive when the new value has no
        // "text" entry.
        label.setText("");
        if (!CommonUtils.isBlank(widget.getValue())) {
            JSONObject data = null;
            try {
                JSONObject value = new JSONObject(widget.getValue());
                if (value.has("ux")) {
                    // The "ux" entry is read as a string and parsed a second time; if either parse
                    // fails, data stays null and the label is hidden below.
                    data = new JSONObject(value.getString("ux"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (data != null) {
                if (data.has("text")) {
                    label.setText(data.optString("text"));
                }
                if (data.has("bgcolor")) {
                    // Colors are hex without a leading "#". A malformed color makes parseColor
                    // throw IllegalArgumentException, which is caught and the color skipped.
                    try {
                        applyBackground(label, 10, Color.parseColor("#" + data.optString("bgcolor", "ffffff")));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                if (data.has("fgcolor")) {
                    try {
                        label.setTextColor(Color.parseColor("#" + data.optString("fgcolor", "000000")));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                label.setVisibility(View.GONE);
            }
            if (label.getText().equals("")) {
                label.setVisibility(View.GONE);
            } else {
                label.setVisibility(View.VISIBLE);
            }
        } else {
            label.setVisibility(View.GONE);
        }
    }

}
