/*
 * Shows a widget's value as plain text in a single TextView, substituting a placeholder string
 * when the value is empty. Binding runs the base row setup first, then sets the mandatory icon and
 * hands the value and both placeholder texts to bindValueText.
 */
package app.ui.holders;

import android.view.View;
import android.widget.TextView;

import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.form.widget.BaseWidget;
import app.form.widget.WidgetHints;

/**
 * A view holder for showing value in text format, used by various widget types.
 */

public class PlaceholderValueHolder extends WidgetHolder {


    private TextView valueView;

    public PlaceholderValueHolder(View itemView, boolean canDisplayEditOptions) {
        super(itemView, canDisplayEditOptions);
        this.mandatoryIcon = itemView.findViewById(R.id.mandatoryIcon);
        this.valueView = itemView.findViewById(R.id.textValueWidgetValue);
    }

    @Override
    public void bind(BaseWidget item) {
        // Must run first: the base bind sets editable, which getDisplayValue and bindValueText
        // below both read.
        super.bind(item);
        boolean isEmpty = item.isEmpty();
        setMandatoryState(item.isRequired(), isEmpty);
        String displayText = item.getDisplayValue(editable);
        String placeholderText = WidgetHints.getPlaceHolderText(Cysavex.getContext(), item);
        String readOnlyPlaceHolder = WidgetHints.getReadonlyPlaceHolderText(Cysavex.getContext(), item);
        // respect editable flag
        bindValueText(displayText, isEmpty, placeholderText, readOnlyPlaceHolder, valueView);
    }
}
