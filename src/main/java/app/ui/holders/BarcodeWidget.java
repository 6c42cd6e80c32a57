/*
 * Binds a barcode or QR form field to a row made of one text box and an icon. bind wires focus and
 * Done-key listeners on editable rows, then fills the text, icon and mandatory marker from the
 * field. Typed text stays only in the view until focus leaves the box. At that point saveValue
 * copies it into the field, reports the adapter position to the data source and refreshes
 * validation. bind must run before saveValue, because saveValue reads the field that binding
 * stores.
 */
package app.ui.holders;

import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.base.DataEventListener;
import app.form.widget.BaseWidget;
import app.util.AppHelpers;

public class BarcodeWidget extends WidgetHolder implements WidgetCallback {
    private EditText valueEditText;
    private ImageView iconView2;
    /**
     * Set by bindBarcodeItem from the bound item and null until the first bind, so saveValue works
     * only after bind.
     */
    private app.form.widget.BarcodeWidget barcodeField;
    /**
     * Optional receiver of focus-gained events; while it is null the notification is skipped.
     */
    private WidgetCallback callback;

    public BarcodeWidget(View itemView, boolean isEditable) {
        super(itemView, isEditable);
        mandatoryIcon = (ImageView) itemView.findViewById(R.id.mandatoryIcon);
        valueEditText = itemView.findViewById(R.id.textValueWidgetValue);
        iconView2 = itemView.findViewById(R.id.rightWidgetIcon);
        // Caps typed or pasted input at 64 characters; it is set once per view, so it holds across
        // rebinds.
        valueEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
    }

    private void bindBarcodeItem(BaseWidget item) {
        barcodeField = (app.form.widget.BarcodeWidget) item;

        // The icon follows the field's scan mode: the QR scanner icon when getScanQrCodes is true,
        // the one-line barcode icon otherwise.
        if (barcodeField.getScanQrCodes()) {
            iconView2.setImageResource(com.cysavex.R.drawable.ic_qr_code_scanner);
        } else {
            iconView2.setImageResource(com.cysavex.R.drawable.ic_barcode_one_line);
        }

        if (editable) {
            valueEditText.setEnabled(true);
            // An empty or null value clears the box, so a recycled row does not keep the previous
            // item's text.
            if (!TextUtils.isEmpty(item.getValue())) {
                valueEditText.setText(item.getValue());
            } else {
                valueEditText.setText("");
            }

            // An empty display value falls back to the prompt text in placeholder colour. It
            // reaches the box only when item.isEmpty() is false; an empty item keeps the cleared
            // text and only gets the hint colour.
            String displayValue = item.getDisplayValue(editable);
            int txtColResId = R.color.value_text_color_as_widget_value_color;

            if (editable) {
                if (TextUtils.isEmpty(displayValue)) {
                    displayValue = getResourceString(item.getPromptStringRes());
                    txtColResId = R.color.value_text_color_as_placeholder_color;
                }
            } else {
                if (TextUtils.isEmpty(displayValue)) {
                    displayValue = getResourceString(R.string.widget_no_data_available_text);
                    txtColResId = R.color.value_text_color_as_placeholder_color;
                }
            }

            if (item.isEmpty()) {
                valueEditText.setHintTextColor(Cysavex.getContext().getResources().getColor(R.color.value_text_color_as_placeholder_color));
            } else {
                valueEditText.setText(displayValue);
                valueEditText.setTextColor(Cysavex.getContext().getResources().getColor(txtColResId));
            }

        } else {
            // Read-only rows show a disabled box holding the raw value, or the no-data string when
            // the value is empty.
            valueEditText.setEnabled(false);
            if (TextUtils.isEmpty(item.getValue())) {
                valueEditText.setText(com.cysavex.R.string.widget_no_data_available_text);
            } else {
                valueEditText.setText(item.getValue());
            }
        }
        setMandatoryState(barcodeField.isRequired(), barcodeField.isEmpty());
    }

    private void notifyValueChanged() {
        if (dataSource != null) {
            // A changed value is reported as onEntryValueChanged at the adapter position.
            dataSource.onEntryValueChanged(getAdapterPosition());
        }
    }

    private String getResourceString(int resId) {
        return Cysavex.getContext().getResources().getString(resId);
    }


    @Override
    public void onFocusChanged(int order, int displayIndex, boolean value) {

    }

    public void clearEditFocus() {
        this.valueEditText.clearFocus();
    }


    /**
     * The stored value is compared with the box text, so losing focus without an edit changes
     * nothing; getValue() must be non-null because equals is called on it.
     */
    public void saveValue() {
        if (!barcodeField.getValue().equals(valueEditText.getText().toString())) {
            // The value is stored before notifying, so the listener sees the new value; validation
            // and the marker are then recomputed from it.
            barcodeField.setValue2(valueEditText.getText().toString());
            notifyValueChanged();
            refreshValidation(barcodeField);
            setMandatoryState(barcodeField.isRequired(), barcodeField.isEmpty());
        }
        // On the custom OS the validation view is hidden after every save, even when the value did
        // not change.
        if (AppHelpers.isCustomOs()) {
            validationView.setVisibility(View.GONE);
        }
    }

    public void setCallback(WidgetCallback callback) {
        this.callback = callback;
    }

    @Override
    public void bind(BaseWidget item) {
        super.bind(item);

        if (editable) {
            // The listeners are replaced on every bind so the lambdas capture the current item;
            // losing focus saves and gaining focus reports order and display index.
            valueEditText.setOnFocusChangeListener((view, hasFocus) -> {
                if (!hasFocus) {
                    saveValue();
                }
                if (hasFocus) {
                    if (callback != null) {
                        callback.onFocusChanged(item.getOrder(), item.getDisplayIndex(), true);
                    }
                }
            });

            valueEditText.setOnEditorActionListener((view, actionId, event) -> {
                // Done clears focus, which fires the focus listener and saves, then hides the
                // keyboard; returning true consumes the action, and other actions fall through.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    view.clearFocus();
                    AppHelpers.hideKeyboard(this.valueEditText.getContext(), this.valueEditText);
                    return true;
                }
                return false;
            });
        }

        // Emptiness is captured before bindBarcodeItem runs; that method sets the marker itself,
        // and this call then overrides it unless on the custom OS.
        boolean cannotClearValue = item.isEmpty();
        bindBarcodeItem(item);
        if (!AppHelpers.isCustomOs()) {
            setMandatoryState(item.isRequired(), cannotClearValue);
        } else {
            validationView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setDataSource(DataEventListener listener) {
        dataSource = listener;
    }
}
