package com.cysavex.Widgets.Fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cysavex.R;

import app.form.widget.GeofenceWidget;
import app.form.widget.TextSizeUtils;

/**
 * Displays a geofence value as text; the value is set elsewhere and is only reflected here.
 */
public class GeofenceFragment extends WidgetFragment<GeofenceWidget> {

    private TextView promptText3;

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
            promptText3 = frgView.findViewById(R.id.tvPromptMainWidgetUniqueIDFrag);
    }

    @Override
    protected void setListeners() {}

    @Override
    protected void initAdapters() {}

    @Override
    protected void bindWidget() {
        super.bindWidget();
        TextSizeUtils.applyHintSize(promptText3, widget);
        if (widget.getValue()!=null && widget.getValue().length()>0) {
            promptText3.setText(widget.getValue());
        }
         if (hasPendingChanges()) {
            promptText3.setVisibility(View.VISIBLE);
        } else {
            // In read-only mode an empty value shows a placeholder; saveValue only skips text
            // containing "Tap", so this placeholder could be saved.
            if (TextUtils.isEmpty(widget.getValue())) {
                promptText3.setText(R.string.widget_no_data_available_text);
            }
        }
    }

    @Override
    public void saveValue() {
        super.saveValue();
        // The displayed text is the saved value; any prompt text containing "Tap" is treated as no
        // value and is not reported.
        if(!promptText3.getText().toString().contains("Tap")) {
            formHost.applyWidgetValue(promptText3.getText().toString(), widgetIndex);
        }
    }

}
