/*
 * Binds a text input widget to a MaskedEditText plus an optional unit label, and writes the typed
 * text back on save. bindWidget fills in the stored value. Only when hasPendingChanges() is true
 * does it choose the keyboard type, case handling and mask and collect input filters; otherwise
 * the box gets a read-only hint and cannot take focus. The filters, ending with a length limit,
 * are installed together at the end, and saveValue reads the same box back in masked and unmasked
 * form. The two nested filters check each edit against the whole text it would leave.
 */
package com.cysavex.Widgets.Fragments;

import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cysavex.R;
import com.github.reinaldoarrosi.maskededittext.MaskedEditText;

import app.form.widget.TextFieldWidget;
import app.form.widget.TextSizeUtils;
import app.form.widget.WidgetHints;
import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Text input widget: plain text, number, decimal, email, address or phone, with an optional mask,
 * case filter, length limit and unit. The masked text is the value and the unmasked text the
 * extra text, as the inline TextInputWidget stores them.
 */
public class TextFieldFragment extends WidgetFragment<TextFieldWidget> {

    /**
     * Set in findViews and used by bindWidget and saveValue; both views stay unset if the fragment
     * has no view when findViews runs.
     */
    private MaskedEditText editText;
    /**
     * Shown only when the widget has a non-empty unit.
     */
    private TextView unitText;

    @Override
    protected int getLayoutId() {
        return R.layout.widget_frag_text_field;
    }

    @Override
    protected void findViews() {
        View root = getView();
        if (root == null) {
            return;
        }
        editText = root.findViewById(R.id.etTextWidgetTextFieldFrag);
        unitText = root.findViewById(R.id.tvUnitWidgetTextFieldFrag);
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
        TextSizeUtils.applyHintSize(editText, widget);
        TextSizeUtils.applyLabelSizes(widget, unitText);

        if (!TextUtils.isEmpty(widget.getUnit())) {
            unitText.setVisibility(View.VISIBLE);
            unitText.setText(widget.getUnit());
        }
        // The stored value is appended to whatever the box already holds, and is skipped when null
        // or empty.
        if (!TextUtils.isEmpty(widget.getValue())) {
            editText.append(widget.getValue());
        }

        // Filled by the branches below and installed in one setFilters call at the end, which
        // replaces the box's existing filters.
        List<InputFilter> filters = new ArrayList<>();
        if (hasPendingChanges()) {
            editText.setHint(WidgetHints.getPlaceHolderText(context, widget));
            // With no input type this switch changes nothing, though the case and mask rules below
            // may still set one.
            if (widget.getInputType() != null) {
                switch (widget.getInputType()) {
                    case "numeric":
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                        break;
                    case "decimal":
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        if (!CommonUtils.isBlank(widget.getMaxDecimal())) {
                            // maxDecimal is parsed as an int; for example "2" lets "3.14" through
                            // but drops the edit that would make "3.141".
                            filters.add(new DecimalDigitsFilter(Integer.parseInt(widget.getMaxDecimal())));
                        }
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
                        // "1" capitalises words; anything else capitalises sentences.
                        editText.setInputType(InputType.TYPE_CLASS_TEXT | ("1".equals(widget.getAutoCaps())
                                ? InputType.TYPE_TEXT_FLAG_CAP_WORDS : InputType.TYPE_TEXT_FLAG_CAP_SENTENCES));
                        break;
                }
            }
            // Case rules run after the input type. "title" replaces the input type chosen above
            // with word-capitalised text, while "capital" and "small" add filters and keep it.
            if ("capital".equals(widget.getCaseType())) {
                filters.add(new InputFilter.AllCaps());
            } else if ("title".equals(widget.getCaseType())) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            } else if ("small".equals(widget.getCaseType())) {
                // Subclasses AllCaps but returns the inserted text lower-cased, so typing "AbC"
                // yields "abc"; text already in the box is not touched.
                filters.add(new InputFilter.AllCaps() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        return String.valueOf(source).toLowerCase();
                    }
                });
            }

            if (!CommonUtils.isBlank(widget.getMask())) {
                // Any non-blank mask overrides the input type chosen above with the phone
                // keyboard. This includes "ip_address" and unrecognised names, and unrecognised
                // names then set no mask.
                editText.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                switch (widget.getMask()) {
                    case "date":
                        // Each 9 in a pattern is a digit slot; the other characters are literals
                        // the mask inserts.
                        editText.setMask("99/99/9999");
                        break;
                    case "hour":
                        editText.setMask("99:99");
                        break;
                    case "date_hour":
                        editText.setMask("99/99/9999 99:99");
                        break;
                    case "zip_code":
                        editText.setMask("99999-999");
                        break;
                    case "ip_address":
                        // IP addresses use a filter rather than a fixed mask, which lets parts of
                        // one to three digits through.
                        filters.add(new IpAddressFilter());
                        break;
                    case "telephone":
                        editText.setMask("99999-99999");
                        break;
                    case "telephone_with_code_area":
                        editText.setMask("(99) 9999-9999");
                        break;
                    case "us_telephone":
                        editText.setMask("(999) 999-9999");
                        break;
                }
            }
            editText.requestFocus();
        } else {
            editText.setHint(WidgetHints.getReadonlyPlaceHolderText(context, widget));
            // Not focusable, so the value can be seen but not edited.
            editText.setFocusable(false);
        }
        // After the input type, which would otherwise make the box single-line again.
        editText.setSingleLine(!"1".equals(widget.getAllowMultiline()));

        // 512 characters when no valid maximum length is set.
        int maxLength = 512;
        // Integer.parseInt throws NumberFormatException for null as well as for non-numbers, so an
        // unset maximum also keeps 512.
        try {
            maxLength = Integer.parseInt(widget.getMaxLength());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Added last, so the length limit is applied after the decimal, IP or case filter has
        // passed or changed an edit.
        filters.add(new InputFilter.LengthFilter(maxLength));
        editText.setFilters(filters.toArray(new InputFilter[0]));
    }

    @Override
    public void saveValue() {
        super.saveValue();
        // Only an editable field writes back: the extra text is put on the widget, then the host
        // receives the value for widgetIndex.
        if (hasPendingChanges()) {
            widget.setExtraText(editText.getText(true).toString());
            formHost.applyWidgetValue(editText.getText(false).toString(), widgetIndex);
        }
        // Reached on both paths, including for a read-only field.
        enableValidation();
    }

    /**
     * Accepts a decimal number with at most the given number of digits after the point.
     */
    public static class DecimalDigitsFilter implements InputFilter {
        /**
         * Maximum digits after the point; 0 still allows a trailing point, since "[0-9]{0,0}"
         * matches nothing after ".", so "5." passes.
         */
        private final int digitsAfterPoint;

        public DecimalDigitsFilter(int digitsAfterPoint) {
            this.digitsAfterPoint = digitsAfterPoint;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Splices the inserted range into the current text to get the text the edit would
            // leave: dest "1.2" with "5" inserted at 3 gives "1.25". An empty box matches; a minus
            // sign or comma never does.
            String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                    + dest.subSequence(dend, dest.length());
            // Returning null keeps the edit, "" drops it.
            return result.matches("[0-9]*(\\.[0-9]{0," + digitsAfterPoint + "})?") ? null : "";
        }
    }

    /**
     * Accepts text that is an IPv4 address or the start of one, with each part at most 255.
     */
    public static class IpAddressFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Same splice as in DecimalDigitsFilter, giving the full text after the edit.
            String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                    + dest.subSequence(dend, dest.length());
            // Accepts one to four dot-separated groups of one to three digits. A trailing dot may
            // follow the first, second or third group, so "10.0." passes while the user is still
            // typing. An empty box always passes.
            if (!result.matches("[0-9]{1,3}(\\.([0-9]{1,3}(\\.([0-9]{1,3}(\\.([0-9]{1,3})?)?)?)?)?)?") && !result.isEmpty()) {
                return "";
            }
            for (String part : result.split("\\.")) {
                if (!part.isEmpty() && Integer.parseInt(part) > 255) {
                    return "";
                }
            }
            return null;
        }
    }
}
