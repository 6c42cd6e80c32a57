/*
 * Binds a yes/no widget to a switch. Each toggle writes "1" or "0" into the model, notifies the
 * data source and refreshes validation and the mandatory marker.
 */
package app.ui.holders;

import android.view.View;
import android.widget.CompoundButton;

import com.cysavex.R;

import app.form.widget.BaseWidget;

/**
 * Inline yes/no row. Like SwitchFragment, the model stores "1" when checked and "0" when not, and
 * each toggle saves at once.
 */
public class SwitchWidget extends WidgetHolder implements Marker {
    private CompoundButton toggleSwitch;
    private BaseWidget switchField;

    public SwitchWidget(View itemView, boolean isEditable) {
        super(itemView, isEditable);
        mandatoryIcon = itemView.findViewById(R.id.mandatoryIcon);
        toggleSwitch = itemView.findViewById(R.id.inlineSwitch);
    }

    private void notifyValueChanged() {
        if (dataSource != null) {
            dataSource.onEntryChanged(getWidgetPosition(), getGroupIndex(), getParentId());
        }
    }

    @Override
    public void bind(BaseWidget item) {
        super.bind(item);
        switchField = item;

        // The listener is removed first so that setting the bound state does not save it again.
        toggleSwitch.setOnCheckedChangeListener(null);
        // Only the exact value "1" checks the switch; null, empty, "0" or "true" all leave it
        // unchecked.
        toggleSwitch.setChecked("1".equals(item.getValue()));
        toggleSwitch.setEnabled(editable);
        // Read-only rows get no listener at all, on top of the disabled switch.
        if (editable) {
            toggleSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // The field holds the widget bound last, so a toggle after a rebind writes to the
                // current widget.
                switchField.setValue2(isChecked ? "1" : "0");
                notifyValueChanged();
                refreshValidation(switchField);
                setMandatoryState(switchField.isRequired(), switchField.isEmpty());
            });
        }
        setMandatoryState(item.isRequired(), item.isEmpty());
    }
}
