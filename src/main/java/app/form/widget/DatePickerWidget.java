/*
 * Configures a date, date-range, time or date-time picker field from its JSON definition and
 * formats the stored value for display. The constructor fills in the labels, picker type, layout,
 * display format and allow flags. Choices arrive as newline-separated text, or as a list through
 * setOptions, and both paths feed choiceList. initPromptLabel then decides whether prompts are
 * localized along with the choice translations, and getDisplayValue converts the raw value
 * according to the picker type, with getHtml wrapping it for read-only output.
 */
package app.form.widget;

import android.text.TextUtils;

import com.cysavex.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.locale.text.LocalizedField.OptionsReceiver;
import app.locale.text.TranslatedChoicesSimple;
import app.util.CommonUtils;
import app.validation.form.DateValidator;

public class DatePickerWidget extends BaseWidget implements Serializable, OptionsReceiver {
    private String widgetLayout;
    private String displayDateFormat;
    private String choices;
    private String toDateLabel, fromDateLabel;
    private String datePickerType;
    private String allowFuture, allowPast;
    /**
     * Kept in step with choices by setChoices, one entry per line; initPromptLabel and
     * getChoiceLabel depend on it.
     */
    private List<String> choiceList = new ArrayList<>();


    public DatePickerWidget(JSONObject widgetObject) {

        super(widgetObject);
        try {


            formatter = new DateValidator();

            // Missing date labels default to empty; getString throws when a key is missing, so a
            // definition without date_picker_type stops here and the optional keys below are never
            // read.
            this.setToDateLabel(widgetObject.optString("to_date_label", ""));
            this.setFromDateLabel(widgetObject.optString("from_date_label", ""));
            this.setDatePickerType(widgetObject.getString("date_picker_type"));
            if(widgetObject.has("time_zone_type"))
                this.setTimeZoneType(widgetObject.getString("time_zone_type"));
            if(widgetObject.has("allowed_dates"))
                this.setAllowedDates(widgetObject.getString("allowed_dates"));
            this.setWidgetLayout(widgetObject.optString("widget_layout", ""));
            this.setDisplayDateFormat(widgetObject.optString("display_date_format", ""));
            this.setChoices(widgetObject.optString("choices", ""));
            // The allow flags default to "1" when their keys are absent, and they are stored as
            // strings without being parsed.
            this.setAllowFuture(widgetObject.optString("allow_future", "1"));
            this.setAllowPast(widgetObject.optString("allow_past", "1"));


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_date;
    }

    @Override
    public String getHtml() {
        // An empty or null display value is shown as a dash placeholder.
        String result = this.getDisplayValue(false) == null || this.getDisplayValue(false).equals("") ? "-" : this.getDisplayValue(false);
        return result;
    }

    @Override
    public void initPromptLabel(JSONObject promptObject) {
        // choices
        if(getChoiceList().size() > 0) {
            // With choices present, the prompt, help text and choice labels are localized
            // together. This widget is passed in as the OptionsReceiver, whose setOptions rebuilds
            // the choices.
            this.localized = new TranslatedChoicesSimple(this.getPrompt(), promptObject.optJSONObject("prompt_ml"), promptObject.optString("help_text"), promptObject.optJSONObject("help_text_ml"), this.getChoices(), promptObject.optJSONObject("choices_ml"), this);
        } else {
            super.initPromptLabel(promptObject);
        }
    }



    @Override
    public int getWidgetType(boolean isReadable) {
        // The "one_line" layout maps to widget type 32; any other layout, including the empty
        // default, maps to 8.
        return this.getWidgetLayout().equals("one_line")? 32 : 8;
    }

    public String getAllowFuture() {
        return allowFuture;
    }

    public String getAllowPast() {
        return allowPast;
    }

    public List<String> getChoiceList() {
        return choiceList;
    }

    @Override
    public int getPromptStringRes() {
        return R.string.tap_here_to_select_date;
    }

    public String getChoices() {
        return choices;
    }

    public String getDatePickerType() {
        return datePickerType;
    }

    public String getDisplayDateFormat() {
        return this.displayDateFormat;
    }

    public String getFromDateLabel() {
        return fromDateLabel;
    }

    public String getChoiceLabel(String key) {
        // Works only after initPromptLabel has built a TranslatedChoicesSimple, which happens when
        // the choice list was non-empty at that time.
        return ((TranslatedChoicesSimple)(this.localized)).toKey(key);
    }

    public String getToDateLabel() {
        return toDateLabel;
    }

    public String getWidgetLayout() {
        return widgetLayout;
    }

    public void setAllowFuture(String allowFuture) {
        this.allowFuture = allowFuture;
    }

    public void setAllowPast(String allowPast) {
        this.allowPast = allowPast;
    }
    public void setAllowedDates(String toDateLabel) {
    }
    public void setChoices(String choices) {
        // Clears the list first, so repeated calls replace the entries rather than append to them.
        // For example, "a\nb" gives two entries, while a blank string leaves the list empty.
        this.choices = choices;
        this.choiceList.clear();
        if(!CommonUtils.isBlank(choices)) {
            String[] lines = choices.split("\n");
            choiceList.addAll(Arrays.asList(lines));
        }
    }

    public void setDatePickerType(String datePickerType) {
        this.datePickerType = datePickerType;
    }

    public void setDisplayDateFormat(String displayDateFormat) {
        this.displayDateFormat = displayDateFormat;
    }

    public void setFromDateLabel(String fromDateLabel) {
        this.fromDateLabel = fromDateLabel;
    }
    public void setTimeZoneType(String toDateLabel) {
    }

    public void setToDateLabel(String toDateLabel) {
        this.toDateLabel = toDateLabel;
    }

    public void setWidgetLayout(String widgetLayout) {
        this.widgetLayout = widgetLayout;
    }

    @Override
    public void setOptions(List<String> options) {
        // Joins the options back into newline-separated text, so choices and choiceList stay
        // consistent.
        this.setChoices(TextUtils.join("\n", options));
    }

    @Override
    public String getDisplayValue(boolean getRaw) {
        String value = this.getValue();

        if (!CommonUtils.isBlank(value)) {

            String datePickerType = this.getDatePickerType();

            // Each case turns the value into display text. A case that yields blank text falls
            // through to the raw-value fallback below the switch.
            switch (datePickerType) {
                case "date" :
                    value = CommonUtils.convertIsoToDisplayDate(value);
                    // A custom display format is applied only when the ISO conversion succeeded,
                    // and the intermediate text is read as CommonUtils.DATE_FORMAT.
                    if(value != null && !CommonUtils.isBlank(this.getDisplayDateFormat())) {
                        value = CommonUtils.convertDateFormat(value, CommonUtils.DATE_FORMAT, this.getDisplayDateFormat());
                    }

                    break;
                case "date_range" :
                    // A range is stored as two values separated by a comma. "A,B" shows as A - B,
                    // with each part converted. One part, or three parts, gives blank text, so the
                    // raw value is shown instead.
                    String[] arr = value.split(",");
                    if (arr.length == 2) {
                        value = CommonUtils.convertIsoToDisplayDate(arr[0]) + " - " + CommonUtils.convertIsoToDisplayDate(arr[1]);
                    } else {
                        value = "";
                    }

                    break;
                case "time" :
                    value = CommonUtils.time24ToTime12(value);

                    break;
                // Date and time together: a failed conversion gives blank text, and a custom
                // format is applied to text read as CommonUtils.DATE_TIME_FORMAT_12H.
                case "both" :

                    value = CommonUtils.formatIsoToDisplay(value);
                    if(value != null){

                        if(!CommonUtils.isBlank(this.getDisplayDateFormat())) {
                            value = CommonUtils.convertDateFormat(value, CommonUtils.DATE_TIME_FORMAT_12H, this.getDisplayDateFormat());
                        }
                    } else {
                        value = "";
                    }

                    break;
                default:
                    // An unknown picker type is blanked here, so it ends up showing the raw value.
                    value = "";
                    break;

            }
        }
        // fall back to the raw value when it could not be formatted
        if(!CommonUtils.isBlank(this.getValue()) && CommonUtils.isBlank(value)) {
            value = this.getValue();
        }
        // Never returns null: a blank result becomes the empty string.
        return CommonUtils.isBlank(value)? "" : value;
    }
}
