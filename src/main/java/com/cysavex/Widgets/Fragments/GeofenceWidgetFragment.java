/*
 * Displays a geofence widget's stored text value in one TextView and hands that text back to the
 * form host on save; it sets up no listeners or adapters.
 */
package com.cysavex.Widgets.Fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cysavex.R;

import app.form.widget.GeofenceWidget;
import app.form.widget.TextSizeUtils;

/**
 * Provides a UI for the {@link GeofenceWidget} to be viewed/filled by the user.
 *
 */
public class GeofenceWidgetFragment extends WidgetFragment<GeofenceWidget> {

    /* UI Elements */
    private TextView valueText;

    /* Base Class (WidgetFragment) Methods */
    @Override
    protected void bindWidget() {
        super.bindWidget();

        // If saved data exists, populate from it
        if (widget.getValue() != null && widget.getValue().length() > 0)
            valueText.setText(widget.getValue());

        // When hasPendingChanges() is true the text is made visible; otherwise an empty value is
        // replaced by the no-data string.
        if (hasPendingChanges())
        {
            valueText.setVisibility(View.VISIBLE);
        } else if (TextUtils.isEmpty(widget.getValue())) {
            valueText.setText(R.string.widget_no_data_available_text);
        }
        TextSizeUtils.applyHintSize(valueText, widget);
    }

    @Override
    public void saveValue() {
        super.saveValue();
        // Text containing "Tap" is never sent to the form host.
        if (valueText.getText().toString().contains("Tap"))
            return;
        formHost.applyWidgetValue(valueText.getText().toString(), widgetIndex);
    }

    @Override
    protected void initAdapters() {

    }

    @Override
    protected void findViews() {
        View rootView = getView();
        // With no root view the lookup is skipped and valueText stays null.
        if (rootView == null) {
            return;
        }
        /* Find Views in Layout */
        valueText = (TextView) rootView.findViewById(R.id.tvPromptMainWidgetUniqueIDFrag);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_frag_geofence;
    }
}
