/*
 * Shows a subform widget's summary as text under a bold prompt, using string resources for the
 * hint and no-data texts when there is no value.
 */
package app.ui.holders;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.cysavex.R;

import app.form.widget.SubformWidget;
import app.form.widget.BaseWidget;

/**
 * A view holder that shows a subform widget's value as text.
 */

public class TextValueHolder extends WidgetHolder {

    private TextView valueView;

    public TextValueHolder(View itemView, boolean canDisplayEditOptions) {
        super(itemView, canDisplayEditOptions);

        this.mandatoryIcon = itemView.findViewById(R.id.mandatoryIcon);
        this.valueView = itemView.findViewById(R.id.textValueWidgetValue);
        // Keeps the current typeface and only adds bold; promptView comes from the base
        // constructor, so the layout must contain it.
        this.promptView.setTypeface(promptView.getTypeface(), Typeface.BOLD);
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    public void bind(BaseWidget item) {
        super.bind(item);
        ((SubformWidget) item).updateFieldCounts();
        // The field counts are refreshed just above, before emptiness and the display value are
        // read; that cast requires the widget to be a SubformWidget.
        boolean isEmpty = item.isEmpty();
        setMandatoryState(item.isRequired(), isEmpty);

        // respect editable flag
        bindText(item.getDisplayValue(editable), isEmpty, item.getPromptStringRes(), item.getNoDataResId(), valueView);

    }
}
