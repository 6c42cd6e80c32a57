/*
 * Binds one read-only text view. On bind it sizes the text, keeps the widget's raw value in a
 * field and shows either the display value or a read-only placeholder when the value is empty. On
 * save it writes that same raw value back with setValue2 and turns validation back on.
 */
package com.cysavex.Widgets.Fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cysavex.R;

import app.form.widget.LinkWidget;
import app.form.widget.TextSizeUtils;
import app.form.widget.WidgetHints;

/**
 * Auto-number widget: the number is given by the server, so the widget only shows it and keeps
 * the value as it came.
 */
public class AutonumberFragment extends WidgetFragment<LinkWidget> {

    private TextView numberText;
    private String value;

    @Override
    protected int getLayoutId() {
        return R.layout.widget_frag_autonumber;
    }

    @Override
    protected void findViews() {
        View root = getView();
        // With no view yet numberText stays unset, so bindWidget, which uses it, needs the view to
        // exist first.
        if (root == null) {
            return;
        }
        numberText = root.findViewById(R.id.tvPromptMainWidgetAutoNumberFrag);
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
        TextSizeUtils.applyHintSize(numberText, widget);
        // Cached here because saveValue writes this field, not a fresh read. Before any bind it is
        // null and saveValue writes nothing.
        value = widget.getValue();
        if (TextUtils.isEmpty(value)) {
            // An empty or null value shows the read-only placeholder instead of a blank field.
            numberText.setText(WidgetHints.getReadonlyPlaceHolderText(context, widget));
        } else {
            numberText.setText(widget.getDisplayValue(false));
        }
    }

    @Override
    public void saveValue() {
        super.saveValue();
        // The server's number is written back unchanged.
        if (value != null) {
            // setValue2 receives the raw value, not the display text shown above.
            widget.setValue2(value);
        }
        // Validation is enabled after the write, so it checks the value just stored.
        enableValidation();
    }
}
