/*
 * Shows a computed widget value followed by its unit; there are no input controls. When the widget
 * is not editable and has no value, it shows a no-data text, and saveValue writes the value read
 * at bind time back through setValue2.
 */
package com.cysavex.Widgets.Fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cysavex.R;

import app.form.widget.ComputedValueWidget;
import app.util.CommonUtils;
import app.form.widget.TextSizeUtils;

public class ComputedValueFragment extends WidgetFragment<ComputedValueWidget> {

    private TextView valueView;

    /**
     * Starts empty and is replaced in bindWidget by the widget value, which may be null; saveValue
     * skips null.
     */
    private String value = "";

    /*
     ***************************
     *       init methods
     ***************************
     */

    @Override
    protected int getLayoutId() {
        return R.layout.widget_frag_computed_value;
    }

    @Override
    protected void findViews() {
        View root = getView();
        if (root == null) {
            return;
        }
        valueView = (TextView) root.findViewById(R.id.tvPromptMainWidgetComputedValueFrag);
    }

    @Override
    protected void setListeners() {
    }

    @Override
    protected void bindWidget() {
        super.bindWidget();

        TextSizeUtils.applyHintSize(valueView, widget);

        // The assignment inside the condition keeps the raw value for saveValue even when it is
        // blank. For example, a value of "12" with unit "kg" shows "12 kg".
        if (!CommonUtils.isBlank((value = widget.getValue()))) {
            String valueShow = widget.getValue()+" "+widget.getUnit();
            valueView.setText(valueShow);
        }

        // Only the non-editable mode replaces an empty value with the no-data text.
        if (!hasPendingChanges()) {
            if (TextUtils.isEmpty(value))
                valueView.setText(R.string.widget_no_data_available_text);
        }
    }

    @Override
    protected void initAdapters() {
    }

    @Override
    public void saveValue() {
        super.saveValue();
        if (value != null) {
            widget.setValue2(value);
        }
    }
}
