/*
 * Counter widget that keeps its number in the text view. When editable, it shows the stored value
 * (or 0) in large text with increment, decrement and reset buttons; otherwise it shows the value
 * or a no-data text. saveValue reads the number back from the text and applies it to the form
 * host.
 */
package com.cysavex.Widgets.Fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cysavex.R;

import app.form.widget.CounterWidget;
import app.form.widget.TextSizeUtils;

public class CounterFragment extends WidgetFragment<CounterWidget> {

    TextView countText, unitText;
    ImageButton incrementButton, decrementButton, resetButton;
    /**
     * Working count. When the widget had a stored value, it is reread from the text before each
     * increment or decrement.
     */
    int count = 0;

    /*
     ***************************
     *       init methods
     ***************************
     */

    @Override
    protected int getLayoutId() {
        return R.layout.widget_frag_counter;
    }

    @Override
    protected void findViews() {
        View root = getView();
        if (root == null) {
            return;
        }

        countText = (TextView) root.findViewById(R.id.tvPromptMainWidgetCounterFrag);
        unitText = (TextView) root.findViewById(R.id.tvUnitWidgetCounterFrag);
        incrementButton = root.findViewById(R.id.btnIncrementWidgetCounterFrag);
        decrementButton = root.findViewById(R.id.btnDecrementWidgetCounterFrag);
        resetButton = root.findViewById(R.id.btnResetWidgetCounterFrag);

    }

    @Override
    protected void setListeners() {
    }

    @Override
    protected void initAdapters() {
    }

    @Override
    protected void bindWidget() {
        super.bindWidget();

        TextSizeUtils.applyLabelSizes(widget, unitText);

        // Placeholder prompt; the editable branch below replaces it, and saveValue refuses any
        // text that contains "Tap Below".
        countText.setText("Tap Below to " + widget.getPrompt());
        unitText.setText(widget.getUnit());

        if (hasPendingChanges()) {

            if (TextUtils.isEmpty(widget.getValue())) {
                countText.setText("0");
            } else {
                countText.setText(widget.getValue());
            }
            countText.setTextSize(50);

            incrementButton.setVisibility(View.VISIBLE);
            decrementButton.setVisibility(View.VISIBLE);
            resetButton.setVisibility(View.VISIBLE);

            incrementButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // With a stored "4", a tap parses 4 from the text and shows 5. Without a
                    // stored value, the field count continues on its own, so the first tap shows
                    // 1.
                    if (widget.getValue() != null && widget.getValue().length() > 0) {
                        count = Integer.parseInt(countText.getText().toString());
                    }
                    count++;
                    countText.setText(count + "");
                    countText.setTextSize(50);
                }
            });

            decrementButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    if (widget.getValue() != null && widget.getValue().length() > 0) {
                        count = Integer.parseInt(countText.getText().toString());
                    }
                    // The count never goes below zero, so a tap at 0 does nothing.
                    if (count > 0) {
                        count--;
                        countText.setText(String.valueOf(count));
                        countText.setTextSize(50);
                    }
                }
            });

            resetButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Reset sets both the field and the text to 0.
                    count = 0;
                    countText.setText(String.valueOf(count));
                }
            });

        } else {
            if (TextUtils.isEmpty(widget.getValue()))
                countText.setText(R.string.widget_no_data_available_text);
            else {
                countText.setText(widget.getValue());
                countText.setTextSize(50);
            }
        }
    }

    @Override
    public void saveValue() {
        super.saveValue();
        // The placeholder prompt set in bindWidget is never saved as the value; any other text is
        // applied as shown.
        if(!countText.getText().toString().contains("Tap Below"))
            formHost.applyWidgetValue(countText.getText().toString(), widgetIndex);
        enableValidation();
    }
}
