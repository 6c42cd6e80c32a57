/*
 * Binds a yes/no switch widget, storing "1" when it is checked and "0" otherwise. bindWidget sets
 * the switch from the stored value and, only when there are pending changes, enables it and pushes
 * each toggle straight to formHost and the inline editor; otherwise the switch is disabled.
 * saveValue writes the current state again and then enables validation.
 */
package com.cysavex.Widgets.Fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.cysavex.R;

import app.form.widget.SwitchWidget;
import app.form.widget.TextSizeUtils;

public class SwitchFragment extends WidgetFragment<SwitchWidget> {
    private Switch toggleSwitch;
    private TextView noLabel;
    private TextView yesLabel;

    /**
     * Maps the switch state to the stored form: checked gives "1", unchecked gives "0".
     */
    private String getSwitchValue() {
        return toggleSwitch.isChecked() ? "1" : "0";
    }

    @Override
    protected void bindWidget() {
        super.bindWidget();

        TextSizeUtils.applyHintSizes(widget, noLabel, yesLabel);

        // Any stored value other than "1", including empty, shows as unchecked. The state is set
        // before the listener is attached, so restoring it does not trigger a write.
        toggleSwitch.setChecked("1".equals(widget.getValue()));
        if(hasPendingChanges()) {
            toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    formHost.applyWidgetValue(getSwitchValue(), widgetIndex);
                    // A toggle is applied at once through the inline editor instead of waiting for
                    // saveValue.
                    inlineEditor.apply(widgetCallback);
                }
            });
            toggleSwitch.setEnabled(true);
        }
        else {
            toggleSwitch.setEnabled(false);
        }


    }

    @Override
    protected void initAdapters() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void saveValue() {
        super.saveValue();
        formHost.applyWidgetValue(getSwitchValue(), widgetIndex);
        enableValidation();
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void findViews() {
        View parent = getView();
        if (parent == null) return;
        toggleSwitch = parent.findViewById(R.id.toggleSwitchWidgetSwitchFrag);
        noLabel = parent.findViewById(R.id.choiceNoSwitchWidgetSwitchFrag);
        yesLabel = parent.findViewById(R.id.choiceYesSwitchWidgetSwitchFrag);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_frag_switch;
    }
}
