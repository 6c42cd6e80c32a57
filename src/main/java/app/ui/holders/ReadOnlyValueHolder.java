/*
 * Binds any widget as a read-only text row, showing its display value or, when empty, the
 * placeholder chosen by the widget hints.
 */
package app.ui.holders;

import android.view.View;
import android.widget.TextView;

import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.form.widget.BaseWidget;
import app.form.widget.WidgetHints;

/**
 * Plain read-only value row: prompt, mandatory marker and display value or placeholder.
 */
public class ReadOnlyValueHolder extends WidgetHolder {

    private TextView valueText;

    public ReadOnlyValueHolder(View itemView, boolean editable) {
        super(itemView, editable);
        mandatoryIcon = itemView.findViewById(R.id.mandatoryIcon);
        valueText = itemView.findViewById(R.id.textValueWidgetValue);
    }

    @Override
    public void bind(BaseWidget widget) {
        super.bind(widget);
        // Read once so that the mandatory marker and the value text agree on whether the widget is
        // empty.
        boolean isEmpty = widget.isEmpty();
        setMandatoryState(widget.isRequired(), isEmpty);
        // The holder's editable flag is handed to getDisplayValue as well.
        bindValueText(widget.getDisplayValue(editable), isEmpty,
                WidgetHints.getPlaceHolderText(Cysavex.getContext(), widget),
                WidgetHints.getReadonlyPlaceHolderText(Cysavex.getContext(), widget), valueText);
    }

}
