/*
 * Shows a timestamp form value and captures a new one on tap. findViews must run before
 * setListeners and bindWidget, because both use the two views it looks up; if the fragment has no
 * view yet, those fields stay null. A tap captures the time, shows it and saves it at once.
 * bindWidget picks the text and whether the button appears from the stored value, pending changes
 * and the mode. saveValue reports a value to the form host only when a capture happened in this
 * fragment.
 */
package com.cysavex.Widgets.Fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cysavex.R;

import app.form.widget.TextSizeUtils;
import app.form.widget.TimestampWidget;
import app.util.CommonUtils;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Timestamp widget. In "ontap" mode a tap stores the current time in UTC, the way FormUtils and
 * WidgetFactory store it for "onsubmit" and "onopen"; a stored time is replaced only when
 * allow_changing is "1". The time is shown in display_date_format.
 */
public class TimeStampFragment extends WidgetFragment<TimestampWidget> {

    private TextView timestampText;
    private Button captureButton;
    /**
     * Set only by a tap; while it is null, saveValue leaves the stored value alone.
     */
    private String capturedValue;

    @Override
    protected int getLayoutId() {
        return R.layout.widget_frag_timestamp;
    }

    @Override
    protected void findViews() {
        View root = getView();
        if (root == null) {
            return;
        }
        timestampText = root.findViewById(R.id.tvTimestampWidgetTimeStampFrag);
        captureButton = root.findViewById(R.id.btnGetTimestampWidgetTimeStampFrag);
    }

    @Override
    protected void setListeners() {
        captureButton.setOnClickListener(v -> {
            // The current moment goes in as the text of a java.sql.Timestamp, which the helper
            // turns into the UTC form that is stored.
            capturedValue = CommonUtils.convertLocalToUtcSeconds(new Timestamp(new Date().getTime()).toString());
            timestampText.setText(CommonUtils.convertUtcToPattern(capturedValue, widget.getDisplayDateFormat()));
            // The button is hidden before saveValue runs, so a single tap cannot be followed by a
            // second capture unless changing is allowed.
            if (!"1".equals(widget.getLegacyAllowChanging())) {
                captureButton.setVisibility(View.GONE);
            }
            saveValue();
        });
    }

    @Override
    protected void initAdapters() {
    }

    @Override
    protected void bindWidget() {
        super.bindWidget();
        TextSizeUtils.applyHintSize(timestampText, widget);
        // With a stored value, its display form is shown; with none, an editable ontap widget
        // prompts for a tap and every other case shows the no-data text.
        boolean empty = TextUtils.isEmpty(widget.getValue());
        if (!empty) {
            timestampText.setText(widget.getDisplayValue(false));
        } else if (hasPendingChanges() && TimestampWidget.TimestampMode.ON_TAP.equals(widget.getTimestampMode())) {
            timestampText.setText(R.string.timestamp_default_text_tap_here_to_get_timestamp);
        } else {
            timestampText.setText(R.string.widget_no_data_available_text);
        }
        // This method only ever makes the button visible and never hides it; it appears for an
        // editable ontap widget that is still empty or allows changing.
        if (hasPendingChanges() && TimestampWidget.TimestampMode.ON_TAP.equals(widget.getTimestampMode())
                && (empty || "1".equals(widget.getLegacyAllowChanging()))) {
            captureButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void saveValue() {
        super.saveValue();
        // The null check keeps a save without a tap from overwriting what is already stored.
        if (capturedValue != null) {
            formHost.applyWidgetValue(capturedValue, widgetIndex);
        }
        enableValidation();
    }
}
