/*
 * Binds a counter widget to a row whose plus and minus buttons change the stored count by one.
 * Bind keeps the model widget in a field. Each press reads the count back from the model, saves
 * the new value and updates the text. It then notifies the data source and reruns validation and
 * the mandatory marker.
 */
package app.ui.holders;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cysavex.R;

import app.form.widget.BaseWidget;

/**
 * Inline counter row: the count with its unit between decrement and increment buttons. Each tap
 * saves the new count to the model; like CounterFragment, the count never goes below zero.
 */
public class CounterWidget extends WidgetHolder implements Marker {
    private TextView countText;
    private TextView unitText;
    private ImageButton incrementButton;
    private ImageButton decrementButton;
    /**
     * Holds the model widget bound last; the button listeners set in the constructor read and
     * write through it.
     */
    private app.form.widget.CounterWidget counterField;

    public CounterWidget(View itemView, boolean isEditable) {
        super(itemView, isEditable);
        mandatoryIcon = itemView.findViewById(R.id.mandatoryIcon);
        countText = itemView.findViewById(R.id.textValueWidgetValue);
        unitText = itemView.findViewById(R.id.unit);
        incrementButton = itemView.findViewById(R.id.inlineCounterIncrement);
        decrementButton = itemView.findViewById(R.id.inlineCounterDecrement);
        incrementButton.setOnClickListener(v -> changeCount(1));
        decrementButton.setOnClickListener(v -> changeCount(-1));
    }

    /**
     * An empty or non-numeric value counts as zero.
     */
    private int currentCount() {
        try {
            // Surrounding spaces are trimmed, so " 7 " reads as 7, while "abc" or "2.5" fail to
            // parse and read as 0.
            return TextUtils.isEmpty(counterField.getValue()) ? 0 : Integer.parseInt(counterField.getValue().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void changeCount(int step) {
        int count = currentCount() + step;
        // At zero a minus press computes -1 and returns here, leaving the model, the text and the
        // data source untouched.
        if (count < 0)
            return;
        // The model is written before the data source is told, so a listener that reads it sees
        // the new count.
        counterField.setValue2(String.valueOf(count));
        countText.setText(String.valueOf(count));
        notifyValueChanged();
        refreshValidation(counterField);
        setMandatoryState(counterField.isRequired(), counterField.isEmpty());
    }

    private void notifyValueChanged() {
        if (dataSource != null) {
            dataSource.onEntryChanged(getWidgetPosition(), getGroupIndex(), getParentId());
        }
    }

    @Override
    public void bind(BaseWidget item) {
        super.bind(item);
        counterField = (app.form.widget.CounterWidget) item;

        if (TextUtils.isEmpty(counterField.getUnit())) {
            unitText.setVisibility(View.GONE);
        } else {
            unitText.setVisibility(View.VISIBLE);
            unitText.setText(counterField.getUnit());
        }

        // Read-only rows show the no-data text for an empty count and hide the buttons.
        incrementButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        decrementButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        // An editable row shows 0 for an empty value, because currentCount reads an empty value as
        // zero.
        if (editable || !TextUtils.isEmpty(item.getValue())) {
            countText.setText(String.valueOf(currentCount()));
        } else {
            countText.setText(R.string.widget_no_data_available_text);
        }
        setMandatoryState(item.isRequired(), item.isEmpty());
    }
}
