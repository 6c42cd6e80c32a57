/*
 * Renders a form's widgets in a RecyclerView, one row per BaseWidget, either as a read-only text
 * row or as a collapsed blank row. getItemViewType maps each widget's type string to view type 16
 * for the listed widget kinds and 107 for all others. onCreateViewHolder turns those codes into a
 * TextValueViewHolder or a BlankValueViewHolder. Each holder then fills its row from its widget in
 * bind.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.R;

import app.form.widget.BaseWidget;
import app.form.widget.DatePickerWidget;
import app.form.widget.TimestampWidget;
import app.ui.holders.WidgetHolder;
import app.util.CommonUtils;

import java.util.ArrayList;

public class FormAdapter extends RecyclerView.Adapter<WidgetHolder> {
    private ArrayList<BaseWidget> items;

    public FormAdapter(ArrayList<BaseWidget> data) {
        items = data;
    }

    @Override
    public void onBindViewHolder(WidgetHolder holder, int position) {
        BaseWidget widget = items.get(position);
        holder.bind(widget);
    }

    @Override
    public WidgetHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Code 107 and any code not listed give a blank row; 16 and the other listed codes give a
        // text row.
        switch (viewType) {
            case 107: {
                View rowLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_form_adapter_blank_value, null);
                return new BlankValueViewHolder(rowLayout);
            }

            case 16:
            case 8:
            case 26:
            case 5:
            case 6:
            case 13:
            case 7:
            case 9:
            case 21:
            case 15:
            case 17:
            case 3: {
                View rowLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_form_adapter_text_value_widget, null);
                return new TextValueViewHolder(rowLayout);
            }

            default: {
                View rowLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_form_adapter_blank_value, null);
                return new BlankValueViewHolder(rowLayout);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Matching is exact and case-sensitive, so any type string not listed gives 107 and a
        // hidden row.
        String className = items.get(position).getType();
        switch (className) {
            case "choicelist-widget":
            case  "capturegpslocation-widget":
            case  "textbox-widget":
            case  "counter-widget":
            case  "datepicker-widget":
            case  "timestamp-widget":
            case  "stopwatch-widget":
            case  "hyperlink-widget":
            case  "yes_no-widget":
            case  "childrecords-widget":
            case  "autonumber-widget":
            case   "computedvalue-widget":
                return 16;

            default: {
                return 107;
            }
        }
    }

    /**
     * Read-only row that shows a widget's prompt, its icon and its value as text.
     */
    class TextValueViewHolder extends WidgetHolder {

        private LinearLayout chevronLayout;
        private TextView valueText;

        public TextValueViewHolder(View v) {
            super(v, false);
            mandatoryIcon = v.findViewById(R.id.mandatoryIcon);
            valueText = v.findViewById(R.id.textValueWidgetValue);
            chevronLayout = v.findViewById(R.id.linearLayout_right_chevron);
        }

        @Override
        public void bind(BaseWidget widget) {
            // Every optional part is reset on each bind because holders are reused across widgets;
            // only the icon stays visible.
            mandatoryIcon.setVisibility(View.GONE);
            helpButton.setVisibility(View.GONE);
            iconView.setVisibility(View.VISIBLE);
            validationView.setVisibility(View.GONE);
            chevronLayout.setVisibility(View.GONE);

            promptView.setText(widget.getPrompt());
            // The raw value is the default text; timestamp and date picker widgets overwrite it
            // below.
            valueText.setText(widget.getValue());

            if(widget instanceof TimestampWidget){
               valueText.setText(widget.getDisplayValue(false));
            }

            if(widget instanceof DatePickerWidget){
                // A date picker value is first shown as a formatted date. If that gives blank
                // text, the value is read as a 24-hour time and shown in 12-hour form.
                String newValueString = CommonUtils.formatIsoToDisplay(widget.getValue());
                if (!CommonUtils.isBlank(newValueString)) {
                    valueText.setText(newValueString);
                }else {
                    String newHour = CommonUtils.time24ToTime12(widget.getValue());
                    valueText.setText(newHour);
                }
            }

            iconView.setImageResource(widget.getIconRes());
        }
    }

    class BlankValueViewHolder extends WidgetHolder {

        public BlankValueViewHolder(View v) {
            super(v, false);
        }

        @Override
        public void bind(BaseWidget widget) {
            // Binds through the base holder first, then hides the row and sets its height to zero
            // so it takes no space in the list.
            super.bind(widget);
            ViewGroup.LayoutParams formRowLayoutParams = formRow.getLayoutParams();
            formRow.setVisibility(View.GONE);
            formRowLayoutParams.height = 0;
            formRow.setLayoutParams(formRowLayoutParams);
        }
    }
}
