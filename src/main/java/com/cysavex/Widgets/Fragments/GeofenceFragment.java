/*
 * Shows a geofence widget's text value read-only and writes the displayed text back to the form
 * host on save. When there is no value and hasPendingChanges is false, a no-data message is shown
 * instead.
 */
package com.cysavex.Widgets.Fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cysavex.R;

import app.form.widget.GeofenceDisplayWidget;
import app.form.widget.TextSizeUtils;

public class GeofenceFragment extends WidgetFragment<GeofenceDisplayWidget> {

    private TextView valueText;

    @Override
    protected int getLayoutId() {
        return R.layout.widget_frag_geofence;
    }

    @Override
    protected void findViews() {
        View frgView = getView();
        if(frgView==null){
            return;
        }
            valueText = frgView.findViewById(R.id.tvPromptMainWidgetUniqueIDFrag);
    }

    @Override
    protected void setListeners() {}

    @Override
    protected void initAdapters() {}

    @Override
    protected void bindWidget() {
        super.bindWidget();
        TextSizeUtils.applyHintSize(valueText, widget);
        if (widget.getValue()!=null && widget.getValue().length()>0) {
            valueText.setText(widget.getValue());
        }
         if (hasPendingChanges()) {
            valueText.setVisibility(View.VISIBLE);
        } else {
            if (TextUtils.isEmpty(widget.getValue())) {
                valueText.setText(R.string.widget_no_data_available_text);
            }
        }
    }

    @Override
    public void saveValue() {
        super.saveValue();
        // Displayed text containing "Tap" is not saved, so a prompt string of that kind never
        // becomes the stored value.
        if(!valueText.getText().toString().contains("Tap")) {
            formHost.applyWidgetValue(valueText.getText().toString(), widgetIndex);
        }
    }

}
