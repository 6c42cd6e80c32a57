/*
 * Binds a text form field to an inline edit box that is set up again on each bind: unit label,
 * input type, case filters, masks, line mode and length limit all come from the field. Typed text
 * stays in the view until focus leaves. Then saveValue writes the masked text into the field,
 * reports position, group and parent to the data source, and refreshes validation. When the field
 * has both an edit script and a text script, every change is also sent to the form-script listener
 * supplied through attachExtras. Decimal fields recompute their filters on every touch.
 */
package app.ui.holders;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cysavex.R;
import com.cysavex.Utilities.FormScript.JSTextWidgetService;
import com.cysavex.Utilities.FormScript.FormEventListener;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Widgets.Fragments.TextFieldFragment;
import com.github.reinaldoarrosi.maskededittext.MaskedEditText;

import app.form.widget.BaseWidget;
import app.form.widget.TextFieldWidget;
import app.form.widget.TextSizeUtils;
import app.form.widget.WidgetHints;
import app.util.AppHelpers;
import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Passes itself to form-script events as the text-widget service.
 */
public class TextInputWidget extends WidgetHolder implements Marker, JSTextWidgetService {
    private EditText editText;
    /**
     * The item from the latest bind; the listeners read it at event time, so they act on whatever
     * item is current.
     */
    private BaseWidget currentItem;
    private WidgetCallback callback;
    private TextView unitView;
    private FormEventListener formScript;
    /**
     * The watcher sends the whole current text with the field's on-value-edit script. It also
     * fires on the append and default-text insertion during binding, because bindEditText attaches
     * it before them. Exceptions, including a failed cast, are only printed.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (formScript != null) {
                try {
                    formScript.onFormEvent(TextInputWidget.this, ((TextFieldWidget) currentItem).getOnValueEdit(), s.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Losing focus saves the text, and gaining focus reports order and display index to the
     * optional callback.
     */
    private View.OnFocusChangeListener focusListener =(view, hasFocus) -> {
            if (!hasFocus) {
                saveValue();
            }
            if (hasFocus) {
                if (callback != null) {
                    callback.onFocusChanged(currentItem.getOrder(), currentItem.getDisplayIndex(), true);
                }
            }
    };

    // Limits the integer part of a decimal value to the configured number of digits.
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // The limit defaults to 512 unless the field's max length parses as an integer; an
            // unparsable value keeps 512.
            int maxLength = 512;
            String configuredMax = ((TextFieldWidget) currentItem).getMaxLength();
            if (configuredMax != null && !configuredMax.isEmpty()) {
                try {
                    maxLength = Integer.parseInt(configuredMax);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            try {
                // The integer part is taken from the stored value, not the typed text, so it
                // reflects the last save. Example: maxDecimal "3" with value "123.4" and text
                // "123.4" gives min(512, 5) = 5, so nothing more can be typed. An empty or missing
                // value throws, is caught, and leaves the limit unchanged.
                StringTokenizer stringTokenizer = new StringTokenizer(currentItem.getValue(), ".");

                String beforeDecimalValue="";
                beforeDecimalValue=stringTokenizer.nextToken();

                if (beforeDecimalValue.length() >= Integer.parseInt(((TextFieldWidget) currentItem).getMaxDecimal())) {
                    maxLength = Math.min(maxLength, editText.getText().toString().length());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs on every touch and sets the decimal-digits filter together with the length
            // limit computed above.
            editText.setFilters(new InputFilter[]{new TextFieldFragment.DecimalDigitsFilter(Integer.parseInt(((TextFieldWidget) currentItem).getMaxDecimal())), new InputFilter.LengthFilter(maxLength)});


            // Returning false lets the touch reach the view for focus and cursor handling.
            return false;
        }
    };

    public TextInputWidget(View itemView, boolean isEditable) {
        super(itemView, isEditable);
        mandatoryIcon = itemView.findViewById(R.id.mandatoryIcon);
        // Must be a MaskedEditText, because bindEditText and saveValue cast it.
        editText = (EditText) itemView.findViewById(R.id.inlineEditText);
        unitView = itemView.<TextView>findViewById(R.id.unit);

    }

    public void clearEditFocus() {
        editText.clearFocus();
    }

    private void bindEditText(TextFieldWidget field) {
        if (TextUtils.isEmpty(field.getUnit())) {
            unitView.setVisibility(View.GONE);
        } else {
            unitView.setVisibility(View.VISIBLE);
            unitView.setText(field.getUnit());
        }
        // Mask, input type, text, filters and touch listener are reset first, because a reused
        // holder would otherwise keep the previous item's settings.
        MaskedEditText maskedEditText = (MaskedEditText) editText;
        maskedEditText.setMask("");
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.getText().clear();
        editText.setFilters(new InputFilter[]{});
        editText.setOnTouchListener(null);

        // Removing the watcher when either script is blank stops a reused view from sending events
        // for the new item.
        if (!CommonUtils.isBlank(field.getOnValueEdit()) && !CommonUtils.isBlank(field.getTextFieldScript())) {
            editText.addTextChangedListener(textWatcher);
        } else {
            editText.removeTextChangedListener(textWatcher);
        }
        if (!TextUtils.isEmpty(field.getValue())) {
            // append leaves the cursor after the loaded value.
            editText.append(field.getValue());
        }
        List<InputFilter> filterList = new ArrayList<>();
        if (editable) {
            editText.setHint(WidgetHints.getPlaceHolderText(Cysavex.getContext(), field));
            editText.setEnabled(true);
            editText.setFocusableInTouchMode(true);
            // A null input type keeps the plain text type set above. An unknown type gets text
            // with sentence caps, and only "decimal" installs the touch listener.
            if (field.getInputType() != null) {
                switch (field.getInputType()) {
                    case "text":
                        editText.setInputType(InputType.TYPE_CLASS_TEXT);
                        // autoCaps "1" capitalises words; any other value capitalises sentences.
                        if ((field.getAutoCaps() != null) && field.getAutoCaps().equalsIgnoreCase("1")) {
                            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                        } else
                            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                        break;
                    case "numeric":
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                        break;
                    case "decimal":
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        editText.setOnTouchListener(touchListener);
                        break;
                    case "email":
                        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                        break;
                    case "address":
                        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
                        break;
                    case "phone":
                        editText.setInputType(InputType.TYPE_CLASS_PHONE);
                        break;
                    default:
                        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                        break;
                }
            }

            // Case rules apply only to text, email and address. "title" replaces the input type
            // with cap-words, dropping the email or address variation. getCaseType must be
            // non-null, since switching on a null String throws.
            if ("text".equals(field.getInputType()) ||
                    "email".equals(field.getInputType()) ||
                    "address".equals(field.getInputType())) {
                switch (field.getCaseType()) {
                    case "capital": {
                        filterList.add(new InputFilter.AllCaps());
                        break;
                    }
                    case "title": {
                        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                        break;
                    }
                    case "small": {
                        // This AllCaps subclass lower-cases each inserted chunk instead.
                        filterList.add(new InputFilter.AllCaps() {
                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                return String.valueOf(source).toLowerCase();
                            }
                        });
                        break;
                    }
                }
            }

            // The default text is used only when the box is still empty after the value loads, so
            // a stored value wins.
            if (TextUtils.isEmpty(editText.getText().toString()) && !TextUtils.isEmpty(field.getDefaultText())) {
                editText.setText("");
                editText.append(field.getDefaultText());
            }

            // Any non-blank mask switches to the phone keypad with the decimal flag.
            if (!CommonUtils.isBlank(field.getMask())) {
                editText.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }

            // getMask must be non-null for this switch. Unlisted masks keep the empty mask, and
            // "ip_address" uses a filter instead of a mask.
            switch (field.getMask()) {
                case "date":
                    maskedEditText.setMask("99/99/9999");
                    break;
                case "hour":
                    maskedEditText.setMask("99:99");
                    break;
                case "date_hour":
                    maskedEditText.setMask("99/99/9999 99:99");
                    break;
                case "zip_code":
                    maskedEditText.setMask("99999-999");
                    break;
                case "crazy_zip_code":
                    maskedEditText.setMask("");
                    break;
                case "ip_address":
                    filterList.add(new TextFieldFragment.IpAddressFilter());
                    break;
                case "telephone":
                    maskedEditText.setMask("99999-99999");
                    break;
                case "telephone_with_code_area":
                    maskedEditText.setMask("(99) 9999-9999");
                    break;
                case "us_telephone":
                    maskedEditText.setMask("(999) 999-9999");
                    break;
            }


        } else {
            // Read-only rows get the read-only placeholder and cannot take focus by touch; the
            // line mode and filters below still apply.
            editText.setHint(WidgetHints.getReadonlyPlaceHolderText(Cysavex.getContext(), field));
            editText.setFocusableInTouchMode(false);
        }
        // allowMultiline "1" gives at least two lines. Otherwise layout "one_line" turns
        // single-line mode off, and any other layout keeps it on with an end ellipsis.
        if ("1".equals(field.getAllowMultiline())) {
            editText.setSingleLine(false);
            editText.setMinLines(2);
        } else {
            if ("one_line".equals(field.getWidgetLayout()))
                editText.setSingleLine(false);
            else
                editText.setSingleLine(true);
            editText.setMinLines(1);
            editText.setEllipsize(TextUtils.TruncateAt.END);
        }

        // Same rule as the touch listener: 512 unless the field's max length parses.
        int maxLength = 512;
        if (field.getMaxLength() != null && !field.getMaxLength().isEmpty()) {
            try {
                maxLength = Integer.parseInt(field.getMaxLength());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // The length filter goes last, so the case and IP filters change the input before the
        // length is checked.
        filterList.add(new InputFilter.LengthFilter(maxLength));

        InputFilter[] inputFilters = new InputFilter[filterList.size()];
        for (int i = 0; i < filterList.size(); i++) {
            inputFilters[i] = filterList.get(i);
        }
        editText.setFilters(inputFilters);
    }

    private void notifyValueChanged() {
        if (dataSource != null) {
            // Reports position, group index and parent id; without a data source nothing is sent.
            dataSource.onEntryChanged(getPosition(), getGroupIndex(), getParentId());
        }
    }


    public void setCallback(WidgetCallback callback) {
        this.callback = callback;
    }

    @Override
    public void bind(BaseWidget item) {
        TextSizeUtils.applyHintSize(editText, item);
        // Focus is cleared while currentItem still points at the previous item, so a pending edit
        // is saved into that item before the row is rebound.
        editText.clearFocus();
        // Removes any validation icon left from the previous item.
        editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        this.currentItem = item;
        super.bind(item);
        if (editable) {
            editText.setOnFocusChangeListener(focusListener);
            editText.setOnEditorActionListener((view, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    view.clearFocus();
                    AppHelpers.hideKeyboard(this.editText.getContext(), this.editText);
                    return true;
                }
                return false;
            });

        }
        // The marker is set from the item before the view text reloads.
        setMandatoryState(item.isRequired(), item.isEmpty());
        bindEditText((TextFieldWidget) item);
    }


    private void saveValue() {
        // Saves and notifies on every focus loss, even when the text did not change.
        MaskedEditText maskedEditText = (MaskedEditText) this.editText;
        // getText(false) and getText(true) read the masked text two ways; the first is stored as
        // the value, the second as extra text on text fields.
        currentItem.setValue2(maskedEditText.getText(false).toString());
        if (currentItem instanceof TextFieldWidget) {
            ((TextFieldWidget) currentItem).setExtraText(maskedEditText.getText(true).toString());
        }
        notifyValueChanged();
        refreshValidation(currentItem);
        setMandatoryState(currentItem.isRequired(), currentItem.isEmpty());
    }


    @Override
    public void attachExtras(Extras extras) {
        super.attachExtras(extras);
        // The extras must implement FormEventListener, or this cast throws.
        this.formScript = (FormEventListener) extras;
    }

    @Override
    public void showStatusIcon(int errCode) {
        Context ctx = editText.getContext();
        Drawable validationDrawable;
        if (errCode == 1) {
            validationDrawable = ctx.getResources().getDrawable(R.drawable.ic_green_tick_circular);
        } else {
            validationDrawable = ctx.getResources().getDrawable(R.drawable.ic_cross_icon);
        }
        editText.setCompoundDrawablesWithIntrinsicBounds(null, null, validationDrawable, null);
    }
}
