/*
 * Hands the subform's child widgets to a nested traversal screen and turns its result into this
 * widget's value. onViewCreated opens that screen on first creation, and the open button reopens
 * it from the start. openSubform picks the first or last widget that isn't skipped and packs the
 * host's form, record and task ids into the intent. When the screen returns, finishSubform
 * serializes the children into the value, and the parent moves forward or refreshes according to
 * the returned flags. saveValue runs the same finishSubform path.
 */
package com.cysavex.Widgets.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cysavex.Acts.ActTraverseWidgets;
import com.cysavex.R;

import app.form.state.WidgetPosition;
import app.form.widget.BaseWidget;
import app.form.widget.SubformWidget;
import app.form.widget.TextSizeUtils;
import app.util.EventNavigator;
import app.util.FormJsonSerializer;

import java.util.List;

/**
 * Subform widget: walks the subform's own widgets in a nested ActTraverseWidgets
 * (TRAVERSE_FOR_SUBFORM, same widget manager from WidgetStack) and stores them back as the
 * subform's JSON array value. It opens by itself when shown, at the last widget when the user came
 * back from the widget after it.
 */
public class SubformFragment extends WidgetFragment<SubformWidget> {

    /**
     * Request code that ties onActivityResult to the intent started in openSubform; results under
     * other codes are ignored.
     */
    private static final int SUBFORM_REQUEST = 2102;

    private TextView summaryText;
    private Button openButton;

    @Override
    protected int getLayoutId() {
        return R.layout.widget_frag_subform;
    }

    @Override
    protected void findViews() {
        View root = getView();
        if (root == null) {
            return;
        }
        summaryText = root.findViewById(R.id.tvSummaryWidgetSubformFrag);
        openButton = root.findViewById(R.id.btnOpenWidgetSubformFrag);
    }

    @Override
    protected void setListeners() {
        openButton.setOnClickListener(v -> openSubform(false));
    }

    @Override
    protected void initAdapters() {
    }

    @Override
    protected void bindWidget() {
        super.bindWidget();
        TextSizeUtils.applyHintSize(summaryText, widget);
        // Field counts are refreshed before the summary text is read from the display value.
        widget.updateFieldCounts();
        summaryText.setText(widget.getDisplayValue(false));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Opening only when there is no saved state keeps a recreated fragment from launching the
        // subform a second time.
        if (savedInstanceState == null) {
            // When the argument is absent, the traversal starts at the first widget.
            openSubform(getArguments().getBoolean("com.cysavex.args.FOCUS_ON_LAST_WIDGET", false));
        }
    }

    /**
     * Starts the nested traversal at the first, or last, widget that is not skipped.
     */
    private void openSubform(boolean atLastWidget) {
        List<BaseWidget> widgets = widget.getWidgets();
        // Walks inward from the chosen end past skipped widgets; with four widgets and the last
        // two skipped, starting at the end visits 3, 2, 1 and opens widget 1.
        int index = atLastWidget ? widgets.size() - 1 : 0;
        while (index >= 0 && index < widgets.size() && EventNavigator.isWidgetSkipped(index, widgets)) {
            index += atLastWidget ? -1 : 1;
        }
        // When every widget is skipped or there are none, no screen opens and the value stays as
        // it is.
        if (index < 0 || index >= widgets.size()) {
            return;
        }
        BaseWidget target = widgets.get(index);
        Intent intent = new Intent(context, ActTraverseWidgets.class);
        intent.setAction("com.cysavex.actions.TRAVERSE_FOR_SUBFORM");
        intent.putExtra("com.cysavex.actions.TRAVERSE_FOR_SUBFORM_IDENTIFIER", widget.getIdentifier());
        intent.putExtra("com.cysavex.extras.ITEM_TYPE", target.getWidgetType(false));
        // The position wraps the target's order, its display index and the widget itself.
        intent.putExtra("com.cysavex.extras.WIDGET_POSITION_OBJECT", new WidgetPosition(target.getOrder(), target.getDisplayIndex(), target));
        intent.putExtra("com.cysavex.extras.WIDGET_IDENTIFIER", target.getIdentifier());
        intent.putExtra("ACTION", action);
        intent.putExtra("com.cysavex.extras.FORM_NAME", widget.getPrompt());
        intent.putExtra("com.cysavex.extras.SHOW_VALIDATIONS", showValidations);
        intent.putExtra("com.cysavex.extras.ALLOW_INLINE_EDITING", allowInlineEditing);
        // The host reports its form, record, tracking, workflow and task ids through FormInfo.
        intent.putExtra("com.cysavex.extras.FORM_ID", headlineListener.getFormId());
        intent.putExtra("com.cysavex.extras.CURRENT_AFO_ID", headlineListener.getRecordId());
        intent.putExtra("com.cysavex.extras.IS_TRACKING", headlineListener.isSubmitted());
        intent.putExtra("com.cysavex.extras.CURRENT_WORK_FLOW_INSTANCE_ID", headlineListener.getFormName());
        intent.putExtra("com.cysavex.extras.CURRENT_TASK_ID", headlineListener.getCurrentTaskId());
        // The result comes back through onActivityResult under SUBFORM_REQUEST.
        startActivityForResult(intent, SUBFORM_REQUEST);
    }

    /**
     * Back from the subform: its widgets are stored as the value, and the parent moves on in the
     * direction the nested traversal was left in.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result carrying intent data is handled, whatever the result code.
        if (requestCode != SUBFORM_REQUEST || data == null) {
            return;
        }
        // The value is stored before navigating, so the parent moves on with the subform's answers
        // already in place.
        finishSubform();
        enableValidation();
        if (data.getBooleanExtra("com.cysavex.out.params.NAVIGATE_PARENT_NEXT_WIDGET", false)) {
            widgetCallback.showSecondStep();
        } else if (data.getBooleanExtra("com.cysavex.out.params.NAVIGATE_PARENT_PREVIOUS_WIDGET", false)) {
            widgetCallback.refresh();
        }
    }

    /**
     * Serializes the subform's widgets into its value, refreshes the filled-field count and hands
     * the value to the host.
     */
    public void finishSubform() {
        // The value applied below is read back from the widget after this call, so serialization
        // must come first.
        FormJsonSerializer.storeSerializedForm(widget);
        widget.updateFieldCounts();
        summaryText.setText(widget.getDisplayValue(false));
        // Only edit mode passes the value on; the summary is refreshed in both modes.
        if (hasPendingChanges()) {
            formHost.applyWidgetValue(widget.getValue(), widgetIndex);
        }
    }

    @Override
    public void saveValue() {
        super.saveValue();
        finishSubform();
        enableValidation();
    }
}
