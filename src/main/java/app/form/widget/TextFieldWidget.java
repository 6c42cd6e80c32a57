/*
 * Models a free-text form field built from JSON markup. It keeps validation limits, input and
 * formatting options, OTP-verification flags, a newline-separated choice list and default and
 * placeholder texts, most of them as raw strings. A blank value is replaced by the default text
 * both in applyDefaults and in setValue2, and each path also writes the default to a form value
 * store. getWidgetType picks a layout code from the input type, the OTP flag, the choices and the
 * layout. getDisplayValue adds the unit to a real value and, in preview mode only, shows the
 * default or placeholder text for a blank one.
 */
package app.form.widget;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.locale.text.LocalizedField;
import app.locale.text.TranslatedChoicesSimple;
import app.util.CommonUtils;
import app.validation.form.FormFieldValidator;
import com.cysavex.R;
import com.cysavex.Utilities.cache.CacheFactory;
import com.cysavex.Utilities.cache.store.FormValueStore;

public class TextFieldWidget extends BaseWidget implements Serializable, LocalizedField.OptionsReceiver {
    private String minNumber;
    private String maxNumber;
    private String minLength;
    private String maxLength;
    private String maxDecimal;
    private String autoCaps;
    private String inputType;
    private String choicesText;
    private String multiSelect;
    /**
     * Derived from choicesText and rebuilt only by setChoicesText.
     */
    private List<String> choices = new ArrayList<>();
    private String allowMultipleEmails;
    private String onValueEdit;
    private String otpVerificationRequired;
    private String verificationStatus;
    private String submitWithoutVerification;
    private String saveNumber;
    protected String allowMultiline;
    protected String defaultText;
    protected String placeHolder2;
    protected String caseType;
    /**
     * The only option field that starts as "" rather than null; the constructor never sets it.
     */
    private String extraText = "";
    private String widgetLayout;
    private String textFieldScript;
    protected String unit;
    protected String mask;


    @Override
    public void applyDefaults(FormValueStore store) {
        // Runs only when the value is empty and a default exists; for example, value "" with
        // default "N/A" sets the value to "N/A" and writes "N/A" to the given store under formId
        // and this field's identifier.
        if (TextUtils.isEmpty(getValue()) && !TextUtils.isEmpty(getDefaultText())) {
            setValue2(getDefaultText());
            store.setValue(formId, getIdentifier(), getDefaultText());
        }
    }

    public void setMultiSelect(String multiSelect) {
        this.multiSelect = multiSelect;
    }

    @Override
    public String getHtml() {
        // Shows "-" when the display value is null or empty.
        return getDisplayValue(false) != null && !getDisplayValue(false).equals("") ? getDisplayValue(false) : "-";
    }

    public TextFieldWidget(JSONObject markup) {
        super(markup);
        formatter = new FormFieldValidator();

        // If one of the getString calls throws, every key after it, including all the optString
        // reads below, is skipped and those fields stay null.
        try {
            if (markup.has("input_type"))
                setInputType(markup.getString("input_type"));

            if (markup.has("min_length")) {
                setMinLength(markup.getString("min_length"));
            }

            if (markup.has("max_length")) {
                setMaxLength(markup.getString("max_length"));
            }

            if (markup.has("max_decimal")) {
                setMaxDecimal(markup.getString("max_decimal"));
            }

            if (markup.has("min_number")) {
                setMinNumber(markup.getString("min_number"));
            }

            if (markup.has("max_number")) {
                setMaxNumber(markup.getString("max_number"));
            }

            if (markup.has("auto_caps")) {
                setAutoCaps(markup.getString("auto_caps"));
            }

            if (markup.has("choices")) {
                // Uses optString, so an absent "choices" key leaves choicesText null and the list
                // empty.
                setChoicesText(markup.optString("choices", ""));
            }

            if (markup.has("multi_select")) {
                setMultiSelect(markup.getString("multi_select"));
            }

            // optString without a fallback returns "" for a missing key, so these fields are never
            // null once this point is reached.
            allowMultiline = markup.optString("allow_multiline");
            caseType = markup.optString("case");
            defaultText = markup.optString("default_text");
            placeHolder2 = markup.optString("place_holder");
            unit = markup.optString("unit");
            mask = markup.optString("mask");
            // The flags are string codes with defaults: otp_verification_required and
            // submit_without_verification default to "2", and save_number defaults to "1".
            setOtpVerificationRequired(markup.optString("otp_verification_required", "2"));
            setVerificationStatus(markup.optString("verification_status", "NOT_DONE"));
            setSubmitWithoutVerification(markup.optString("submit_without_verification", "2"));
            setSaveNumber(markup.optString("save_number", "1"));
            setWidgetLayout(markup.optString("widget_layout", ""));
            setOnValueEdit(markup.optString("onValueEdit", ""));
            setTextFieldScript(markup.optString("text_field_script", ""));
            setAllowMultipleEmails(markup.optString("allow_multiple_emails", "2"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initPromptLabel(JSONObject object){
        // A non-empty choice list uses TranslatedChoicesSimple with "choices_ml" and this object
        // as the receiver; otherwise the base class setup is used.
        if(getChoicesList().size() > 0) {
            localized = new TranslatedChoicesSimple(getPrompt(), object.optJSONObject("prompt_ml"),
                    object.optString("help_text"), object.optJSONObject("help_text_ml"),
                    getChoicesText(), object.optJSONObject("choices_ml"), this);
        } else {
            super.initPromptLabel(object);
        }
    }

    public void setOnValueEdit(String onValueEdit) {
        this.onValueEdit = onValueEdit;
    }

    public void setOtpVerificationRequired(String otpVerificationRequired) {
        this.otpVerificationRequired = otpVerificationRequired;
    }

    public void setSaveNumber(String saveNumber) {
        this.saveNumber = saveNumber;
    }

    public void setSubmitWithoutVerification(String submitWithoutVerification) {
        this.submitWithoutVerification = submitWithoutVerification;
    }

    public void setTextFieldScript(String textFieldScript) {
        this.textFieldScript = textFieldScript;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    public void setVerificationStatus(String verificationStatus) {
        this.verificationStatus = verificationStatus;
    }

    public void setWidgetLayout(String widgetLayout) {
        this.widgetLayout = widgetLayout;
    }

    public boolean isSubmitWithoutVerification() {
        // True only for exactly "1"; the default of "2" gives false.
        return !TextUtils.isEmpty(submitWithoutVerification) && submitWithoutVerification.equals("1");
    }

    @Override
    public void setValue2(String value) {
        // The value is always stored first; for example, setValue2("") with default "Hello" stores
        // "" and then "Hello" and writes "Hello" to the shared form object cache, while without a
        // default the value stays "".
        super.setValue2(value);

        // A blank value falls back to the configured default text, which is also written to the cache
        if (CommonUtils.isBlank(value)) {
            if (!CommonUtils.isBlank(getDefaultText())) {
                super.setValue2(getDefaultText());
                CacheFactory.getFormObjectCache().setValue(formId, getIdentifier(), getDefaultText());
            }
        } else {
            super.setValue2(value);
        }
    }

    @Override
    public int getWidgetType(boolean previewMode) {
        // The order matters: a phone field with OTP set to "1" returns 16 even with a "one_line"
        // layout, and so does any non-empty choice list.
        if("phone".equals(getInputType()) && otpVerificationRequired.equals("1"))
            return 16;

        if(choices.size() > 0)
            return 16;

        // Needs a non-null widgetLayout; the constructor defaults it to "", which skips this
        // branch and falls through to the preview check (101 in preview, 16 otherwise).
        if(getWidgetLayout().equals("one_line"))
            return 33;

        if (previewMode) {
            return 101;
        } else {
            return 16;
        }
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_text_field;
    }

    @Override
    public int getPromptStringRes() {
        return R.string.tap_here_to_enter_full_name;
    }

    public String getValue2() {
        return getValue();
    }

    public String getAllowMultiline() {
        return allowMultiline;
    }

    public String getAllowMultipleEmails() {
        return allowMultipleEmails;
    }

    public String getAutoCaps() {
        return autoCaps;
    }

    public List<String> getChoicesList() {
        return choices;
    }

    public String getChoicesText() {
        return choicesText;
    }

    public String getDefaultText() {
        return defaultText;
    }

    public String getChoiceText(String value)
    {
        // The cast only works when localized is a TranslatedChoicesSimple, which initPromptLabel
        // creates when the choice list is non-empty.
        return ((TranslatedChoicesSimple)localized).toValue(value);
    }

    public String getInputType() {
        return inputType;
    }

    public String getMask() {
        return mask;
    }

    public String getMaxDecimal() {
        return maxDecimal;
    }

    public String getMaxLength() {
        return maxLength;
    }

    public String getMaxNumber() {
        return maxNumber;
    }

    public String getMinLength() {
        return minLength;
    }

    public String getMinNumber() {
        return minNumber;
    }

    public String getMultiSelect() {
        return multiSelect;
    }

    public String getOnValueEdit() {
        return onValueEdit;
    }

    public String getOtpVerificationRequired() {
        return otpVerificationRequired;
    }

    public String getSaveNumber() {
        return saveNumber;
    }

    public String getPlaceHolder2() {
        return placeHolder2;
    }

    public String getCaseType() {
        return caseType;
    }

    public String getTextFieldScript() {
        return textFieldScript;
    }

    public String getUnit() {
        return unit;
    }

    @Override
    public void setOptions(List<String> options) {
        // The options are joined with newlines and split again by setChoicesText, so an option
        // that contains a newline becomes two choices.
        setChoicesText(TextUtils.join("\n", options));
    }

    public String getExtraText(){return extraText;}

    public String getVerificationStatus() {
        return verificationStatus;
    }

    public String getWidgetLayout() {
        return widgetLayout;
    }

    @Override
    public String getDisplayValue(boolean previewMode) {

        // Examples: value "12" with unit "kg" gives "12 kg"; a blank value in preview shows the
        // default text if there is one, otherwise the placeholder; outside preview, a blank value
        // is returned as it is.
        String displayVal = getValue();
        String unitName = getUnit();
        String outputVal = getValue();

        if (!CommonUtils.isBlank(getValue())) {
            outputVal = displayVal;
            if (!CommonUtils.isBlank(getUnit())) {
                outputVal = outputVal + " " + unitName;
            }
        } else {
            if (!CommonUtils.isBlank(getDefaultText()) && previewMode) {
                outputVal = getDefaultText();
            } else {
                if (!CommonUtils.isBlank(getPlaceHolder2()) && previewMode)
                    outputVal = getPlaceHolder2();
                else
                    outputVal = displayVal;
            }
        }
        return outputVal;
    }

    public void setAllowMultipleEmails(String allowMultipleEmails) {
        this.allowMultipleEmails = allowMultipleEmails;
    }

    public void setAutoCaps(String autoCaps) {
        this.autoCaps = autoCaps;
    }

    public void setChoicesText(String choicesText) {
        this.choicesText = choicesText;
        choices.clear();

        // Splitting on "\n" drops trailing empty strings but keeps empty entries in the middle, so
        // "A\n\nB" gives three choices.
        if (!CommonUtils.isBlank(choicesText)) {
            String[] text = choicesText.split("\n");
            choices.addAll(Arrays.asList(text));
        }
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public void setMaxDecimal(String maxDecimal) {
        this.maxDecimal = maxDecimal;
    }

    public void setMaxLength(String maxLength) {
        this.maxLength = maxLength;
    }

    public void setMaxNumber(String maxNumber) {
        this.maxNumber = maxNumber;
    }

    public void setMinLength(String minLength) {
        this.minLength = minLength;
    }

    public void setMinNumber(String minNumber) {
        this.minNumber = minNumber;
    }
}
