/*
 * Shows a form widget that edits a date, a time, a date with a time, or a from/to date range,
 * chosen by the widget's picker type string, with an optional list of fixed choices that can stand
 * in for the date. bindWidget lays out the views for the mode, fills hints or current values, and
 * restores the stored value into the text fields and pickers while the restoring flag keeps picker
 * callbacks from saving. Picker callbacks and pop-up dialogs then keep selectedValue and the text
 * fields current, and in date-only and time-only modes each picker change saves at once. saveValue
 * turns a checked choice, or else the mode's fields, into the stored string and hands it to the
 * form host.
 */
package com.cysavex.Widgets.Fragments;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.cysavex.R;
import com.cysavex.Models.LabeledOption;
import com.cysavex.custom.AxListWithEmptyView;

import app.adapters.CheckableItemAdapter;
import app.adapters.CheckableItemViewHolder;
import app.form.widget.DatePickerWidget;
import app.form.widget.TextSizeUtils;
import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Listener wiring in setListeners, inline picker visibility and the choice list all depend on
 * hasPendingChanges(); the clear buttons also get a click listener in findViews, whatever that
 * flag says.
 */
public class DateTimeWidgetFragment extends WidgetFragment<DatePickerWidget> implements
        View.OnClickListener, TimePicker.OnTimeChangedListener,
        CheckableItemViewHolder.CheckedItemListener, DatePicker.OnDateChangedListener {


    TextView dateTitleView;
    TextView dateTwoTitleView;
    TextView timeTitleView;
    EditText dateOneEdit;
    EditText timeOneEdit;
    EditText dateTwoEdit;

    Button dateOneButton;
    Button dateTwoButton;
    Button timeOneButton;

    DatePicker datePicker;
    TimePicker timePicker;

    ImageButton clearDateButton;
    ImageButton clearTimeButton;

    private LinearLayout dateContainerOne, dateContainerTwo, timeContainer;
    private AxListWithEmptyView choiceList;

    private CheckableItemAdapter choiceAdapter;



    /**
     * Starting date and time for the two pop-up dialogs. bindWidget sets them to the current
     * moment and nothing changes them later, so a dialog opens on that moment rather than on the
     * text already in the field; month is zero-based, as Calendar.MONTH gives it.
     */
    int pickerYear;
    int pickerMonth;
    int pickerDay;
    int pickerHour;
    int pickerMinute;
    /**
     * Stored date_range value split at its comma; only bindWidget writes it.
     */
    String[] dateRangeParts;
    // Set while bindWidget() restores the stored value, so picker callbacks don't save it again.
    private boolean restoring = false;
    /**
     * Working value for date and both modes, in the text form that updateDisplayText reformats and
     * saveValue converts back; empty means nothing is picked. Time mode keeps its value in
     * timeOneEdit instead, and date_range keeps it in the two date fields.
     */
    private String selectedValue = "";


    /**
     * In single-field modes (date or time only), saves the value right after the picker changes.
     */
    private void commitIfSingleField() {
        // Other modes fall through, so in both mode a picker change only updates selectedValue and
        // the save comes from another call.
        switch (widget.getDatePickerType()) {
            case "date":
            case "time":
                saveValue();
                break;
        }
    }

    /**
     * Builds the choice list with current selection state.
     */
    private List<LabeledOption> buildChoices() {
        // Each line of getChoices() becomes one option; an option is checked only when its label
        // equals the whole stored value, so a stored date checks nothing unless some choice label
        // is identical to it.
        String[] choiceList = widget.getChoices().split("\n");
        List<LabeledOption> choices = new ArrayList<>();
        String[] values = selectedChoiceValues();
        for (String choice : choiceList) {
            LabeledOption option = new LabeledOption(choice);
            boolean isSelected = false;
            for (String value : values) {
                if (!option.getLabel().equals(value)) continue;
                isSelected = true;
                break;
            }
            option.setSelected(isSelected);
            choices.add(option);
        }
        return choices;
    }

    /** Returns the epoch-millis for the date currently shown in the DatePicker. */
    private long currentDatePickerMillis() {
        // Only year, month and day are replaced, so hour, minute, second and millisecond stay
        // those of the current moment; callers take only the date from the result.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, datePicker.getYear());
        cal.set(Calendar.MONTH, datePicker.getMonth());
        cal.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
        return cal.getTimeInMillis();
    }

    /** Applies the allowFuture / allowPast restrictions to the DatePicker. */
    private void applyDateLimits() {
        // Any other value leaves that limit unset. Both limits use the moment of the call, so with
        // both set the picker offers only today.
        if (widget.getAllowFuture().equals("2")) {
            datePicker.setMaxDate(Calendar.getInstance().getTimeInMillis());
        }
        if (widget.getAllowPast().equals("2")) {
            datePicker.setMinDate(Calendar.getInstance().getTimeInMillis());
        }
    }

    /**
     * Hides all three input containers; used when a fixed choice takes the place of date and time
     * entry.
     */
    private void hideDateAndTimeContainers() {
        this.hideDateOneContainer();
        this.hideTimeContainer();
        dateContainerTwo.setVisibility(View.GONE);
    }

    private void hideDatePicker() {
        datePicker.setVisibility(View.GONE);
    }

    private void hideDateOneContainer() {
        dateContainerOne.setVisibility(View.GONE);
    }

    private void hideTimeContainer() {
        timeContainer.setVisibility(View.GONE);
    }

    private String[] selectedChoiceValues() {
        // An empty stored value gives no candidates, so buildChoices checks nothing; otherwise the
        // single element is the stored value as a whole.
        return !widget.getValue().equals("") ? new String[]{widget.getValue()} : new String[0];
    }

    private void restoreDate(String value) {
        // A value parseIsoDate cannot read (null result) leaves the picker on its current date.
        Date d = CommonUtils.parseIsoDate(value);
        if (d != null) {
            initDate(d);
        }
    }

    private void updateFieldHints() {
        // When hasPendingChanges() is false, visible fields only get a no-data hint; otherwise
        // visible fields are prefilled with the current date and time.
        if (!hasPendingChanges()) {
            if (dateContainerOne.getVisibility() == View.VISIBLE) {
                dateOneEdit.setHint(R.string.widget_no_data_available_text);
            }
            if (timeContainer.getVisibility() == View.VISIBLE) {
                timeOneEdit.setHint(R.string.widget_no_data_available_text);
            }
            if (dateContainerTwo.getVisibility() == View.VISIBLE) {
                dateTwoEdit.setHint(R.string.widget_no_data_available_text);
            }
        } else {
            if (dateContainerOne.getVisibility() == View.VISIBLE) {
                // Goes through selectedValue so dateOneEdit uses the widget's display format,
                // while the time and the second date are written as returned.
                selectedValue = CommonUtils.getCurrentDate();
                updateDisplayText();
            }
            if (timeContainer.getVisibility() == View.VISIBLE) {
                timeOneEdit.setText(CommonUtils.getCurrentTime());
            }
            if (dateContainerTwo.getVisibility() == View.VISIBLE) {
                dateTwoEdit.setText(CommonUtils.getCurrentDate());
            }
            // commitDateTime reads both inline pickers and replaces the current-date text just
            // written with the combined date and time.
            if ("both".equals(widget.getDatePickerType())) {
                commitDateTime();
            }
        }
    }

    private void showDatePickerDialog(final int buttonId) {
        // Which field receives the result is fixed by buttonId when the dialog opens. The chosen
        // date only fills a text field, which saveValue reads in date_range mode.
        DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
                switch (buttonId) {
                    case R.id.btnDateOneWidgetDatePickerFrag: {
                        dateOneEdit.setText(CommonUtils.formatDateParts(year, month, dayOfMonth));
                        dateOneEdit.setVisibility(View.VISIBLE);
                        clearDateButton.setVisibility(View.VISIBLE);
                        break;
                    }
                    case R.id.btnDateTwoWidgetDatePickerFrag: {
                        dateTwoEdit.setText(CommonUtils.formatDateParts(year, month, dayOfMonth));
                        dateTwoEdit.setVisibility(View.VISIBLE);
                        clearDateButton.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
        };

        // Opens on pickerYear, pickerMonth and pickerDay, not on the date already shown in the
        // field.
        new android.app.DatePickerDialog(context, onDateSetListener, pickerYear, pickerMonth, pickerDay).show();
    }

    /**
     * Builds selectedValue from both inline pickers: the time is turned to 12-hour text, back to
     * 24-hour, joined to the ISO form of the date, and the whole is reformatted into
     * DATE_TIME_FORMAT_12H.
     */
    private void commitDateTime() {
        String datePart = CommonUtils.formatMillisAsDate(currentDatePickerMillis());
        // API 23 and above use getHour/getMinute, older versions the older getters; both give a
        // 24-hour hour. Minutes are not zero-padded, so hour 14 and minute 5 pass "14:5" to
        // time24ToTime12.
        String timePart = CommonUtils.time24ToTime12(
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? timePicker.getHour() + ":" + timePicker.getMinute()
                        : timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute()));
        selectedValue = CommonUtils.convertDateFormat(
                CommonUtils.convertDisplayDateToIso(datePart)
                        + " " + CommonUtils.time12ToTime24(timePart),
                CommonUtils.DATETIME_FORMAT, CommonUtils.DATE_TIME_FORMAT_12H);
        updateDisplayText();
    }

    private void showTimePickerDialog(final int buttonId) {
        TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                // Only the first time button's result is written to a field.
                if (buttonId == R.id.btnTimeOneWidgetDatePickerFrag) {
                    timeOneEdit.setText(CommonUtils.time24ToTime12(hour + ":" + minute));
                }
            }
        };
        // Opens on the bind-time hour and minute; the last argument false asks for a 12-hour view.
        new TimePickerDialog(context, onTimeSetListener, pickerHour, pickerMinute, false).show();
    }

    private void setPickerTime(String time24) {
        // Expects a 24-hour time string, as stored in time mode; setCurrentHour takes HOUR_OF_DAY,
        // 0 to 23.
        java.util.Calendar cal = CommonUtils.parseTime24Hour(time24);
        timePicker.setCurrentHour(cal.get(java.util.Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(cal.get(java.util.Calendar.MINUTE));
    }

    private void setPickerTimeFromDate(String dateString) {
        // Same as setPickerTime but parses a 12-hour time string, the form bindWidget derives in
        // both mode.
        java.util.Calendar cal = CommonUtils.parseTime12Hour(dateString);
        timePicker.setCurrentHour(cal.get(java.util.Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(cal.get(java.util.Calendar.MINUTE));
    }

    private void showDateMode() {
        // The title text is set and then hidden, and the date button is hidden because the inline
        // picker replaces the dialog in this mode.
        dateTitleView.setText(R.string.date_picker_title);
        dateTitleView.setVisibility(View.GONE);
        dateOneButton.setVisibility(View.GONE);
        datePicker.setVisibility(View.VISIBLE);
        dateContainerOne.setVisibility(View.VISIBLE);
        // When hasPendingChanges() is false the inline picker is hidden and only the text field
        // shows the value.
        if (!hasPendingChanges()) {
            datePicker.setVisibility(View.GONE);
        }
    }

    /**
     * visibility applies to the time text and its title only; both mode passes GONE so the time
     * appears just inside the combined date text.
     */
    private void showTimeMode(int visibility) {
        timeTitleView.setText(R.string.time_picker_title);
        timeOneButton.setVisibility(View.GONE);
        timeContainer.setVisibility(View.VISIBLE);
        timeOneEdit.setVisibility(visibility);
        timeTitleView.setVisibility(visibility);
        // The inline time picker follows the same hasPendingChanges() rule as the date picker.
        if (hasPendingChanges()) {
            timePicker.setVisibility(View.VISIBLE);
        } else {
            timePicker.setVisibility(View.GONE);
        }
    }

    private void applyPickerMode() {
        // Mode strings other than the four cases match nothing and leave visibility unchanged.
        switch (widget.getDatePickerType()) {
            case "date":
                showDateMode();
                hideTimeContainer();
                break;
            case "time":
                hideDatePicker();
                showTimeMode(View.VISIBLE);
                hideDateOneContainer();
                break;
            case "both":
                showDateMode();
                showTimeMode(View.GONE);
                // In both mode the time has no field of its own, so its clear button is hidden and
                // the date clear button clears the combined value.
                clearTimeButton.setVisibility(View.GONE);
                break;
            case "date_range":
                hideDatePicker();
                dateContainerOne.setVisibility(View.VISIBLE);
                dateContainerTwo.setVisibility(View.VISIBLE);
                dateTitleView.setText(widget.getFromDateLabel());
                dateTwoTitleView.setText(widget.getToDateLabel());
                // A null or "0" label falls back to the default from and to strings.
                if (widget.getFromDateLabel() == null || widget.getFromDateLabel().equals("0")) {
                    dateTitleView.setText(R.string.date_picker_date_from_text);
                }
                if (widget.getToDateLabel() == null || widget.getToDateLabel().equals("0")) {
                    dateTwoTitleView.setText(R.string.date_picker_date_to_text);
                }
        }
    }

    /**
     * selectedValue is parsed with DATE_FORMAT in date mode and with DATE_TIME_FORMAT_12H
     * otherwise, then rendered in the widget's display format; a blank display format shows
     * selectedValue unchanged.
     */
    private void updateDisplayText() {
        if (!CommonUtils.isBlank(widget.getDisplayDateFormat())) {
            if ("date".equals(widget.getDatePickerType())) {
                dateOneEdit.setText(CommonUtils.convertDateFormat(selectedValue, CommonUtils.DATE_FORMAT, widget.getDisplayDateFormat()));
            } else {
                dateOneEdit.setText(CommonUtils.convertDateFormat(selectedValue, CommonUtils.DATE_TIME_FORMAT_12H, widget.getDisplayDateFormat()));
            }
        } else {
            dateOneEdit.setText(selectedValue);
        }
    }

    @Override
    protected void initAdapters() {
        // The choice adapter is built in setListeners().
    }


    /**
     * A clicked option that reports itself selected hides the date and time inputs, and an
     * unselected one restores the mode layout. Saving follows either way, and saveValue prefers a
     * checked choice over any date.
     */
    @Override
    public void onItemClicked(final LabeledOption labeledOption) {
        if (labeledOption.isSelected()) {
            hideDateAndTimeContainers();
        } else {
            applyPickerMode();
        }
        saveValue();
    }

    /**
     * Re-initialises the inline picker to the day of the given date and keeps this fragment as its
     * change listener.
     */
    public void initDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date.getTime());
        datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), this);
    }


    @Override
    public void onClick(final View view) {

        switch (view.getId()) {
            case R.id.btnDateOneWidgetDatePickerFrag:
            case R.id.edtDateOneWidgetDatePickerFrag: {
                // In date and both modes the inline picker is the editor, so tapping the field or
                // the button does nothing.
                if (!widget.getDatePickerType().equals("date") && !widget.getDatePickerType().equals("both")) {
                    showDatePickerDialog(R.id.btnDateOneWidgetDatePickerFrag);
                }
                break;
            }

            case R.id.btnDateTwoWidgetDatePickerFrag:
            case R.id.edtDateTwoWidgetDatePickerFrag: {
                // The second date opens its dialog without any mode check.
                showDatePickerDialog(R.id.btnDateTwoWidgetDatePickerFrag);
                break;
            }

            case R.id.btnTimeOneWidgetDatePickerFrag:
            case R.id.edtTimeOneWidgetDatePickerFrag: {
                // Time and both modes use the inline time picker, so the dialog opens only in the
                // other modes.
                if (!widget.getDatePickerType().equals("time") && !widget.getDatePickerType().equals("both")) {
                    showTimePickerDialog(R.id.btnTimeOneWidgetDatePickerFrag);}
                break;
            }
            case R.id.btnTimeTwoWidgetDatePickerFrag: {
                showTimePickerDialog(R.id.btnTimeTwoWidgetDatePickerFrag);
                break;
            }

            // Clears both date fields and selectedValue without saving; the empty value reaches
            // the form on the next saveValue call.
            case R.id.tvDateonClear: {
                dateOneEdit.setText("");
                dateTwoEdit.setText("");

                selectedValue = "";
                clearDateButton.setVisibility(View.GONE);
                dateOneEdit.setVisibility(View.GONE);
                dateTwoEdit.setVisibility(View.GONE);

                break;
            }
            // Only the text is cleared; the inline time picker keeps its time.
            case R.id.tvTimeonClear: {
                timeOneEdit.setText("");

                clearTimeButton.setVisibility(View.GONE);
                timeOneEdit.setVisibility(View.GONE);
                break;
            }

        }
    }

    @Override
    public void onDateChanged(DatePicker datePicker, int year, int month, int dayOfMonth) {
        switch (widget.getDatePickerType()) {
            // In date mode the picked day becomes selectedValue and is saved at once, unless
            // bindWidget is restoring.
            case "date":
                selectedValue = CommonUtils.formatDateParts(year, month, dayOfMonth);
                updateDisplayText();
                if (!restoring) commitIfSingleField();
                clearDateButton.setVisibility(View.VISIBLE);
                dateOneEdit.setVisibility(View.VISIBLE);
                dateTwoEdit.setVisibility(View.VISIBLE);
                break;
            // In both mode the new date is joined with the inline time picker's current time; no
            // save is made here.
            case "both":
                String datePart = CommonUtils.formatDateParts(year, month, dayOfMonth);
                String timePart = CommonUtils.time24ToTime12(
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? timePicker.getHour() + ":" + timePicker.getMinute()
                                : timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute()));
                selectedValue = CommonUtils.convertDateFormat(
                        CommonUtils.convertDisplayDateToIso(datePart)
                                + " " + CommonUtils.time12ToTime24(timePart),
                        CommonUtils.DATETIME_FORMAT, CommonUtils.DATE_TIME_FORMAT_12H);
                updateDisplayText();
                clearDateButton.setVisibility(View.VISIBLE);
                dateOneEdit.setVisibility(View.VISIBLE);
                dateTwoEdit.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
        switch (widget.getDatePickerType()) {
            case "time":
                // Time mode keeps the value in timeOneEdit as 12-hour text, which saveValue
                // converts back to 24-hour.
                timeOneEdit.setText(CommonUtils.time24ToTime12(hourOfDay + ":" + minute));
                if (!restoring) commitIfSingleField();
                clearTimeButton.setVisibility(View.VISIBLE);
                timeOneEdit.setVisibility(View.VISIBLE);
                break;
            case "both":
                // The date comes from the inline date picker and only the time from this callback,
                // giving the same combined value as commitDateTime.
                String datePart = CommonUtils.formatMillisAsDate(currentDatePickerMillis());
                String timePart = CommonUtils.time24ToTime12(hourOfDay + ":" + minute);
                selectedValue = CommonUtils.convertDateFormat(
                        CommonUtils.convertDisplayDateToIso(datePart)
                                + " " + CommonUtils.time12ToTime24(timePart),
                        CommonUtils.DATETIME_FORMAT, CommonUtils.DATE_TIME_FORMAT_12H);
                updateDisplayText();
                clearDateButton.setVisibility(View.VISIBLE);
                // The separate time clear button stays hidden in both mode.
                clearTimeButton.setVisibility(View.GONE);
                dateOneEdit.setVisibility(View.VISIBLE);
                break;
        }
        this.timePicker.setCurrentHour(hourOfDay);
        this.timePicker.setCurrentMinute(minute);
    }

    @Override
    protected void bindWidget() {
        super.bindWidget();
        TextSizeUtils.applyHintSizes(widget, dateOneEdit, timeOneEdit);
        TextSizeUtils.applyHintSizes(widget, dateOneEdit, timeOneEdit, dateTwoEdit);
        // restoring is raised before any picker is touched and lowered only at the end, so
        // restoreDate, setPickerTime and the layout calls below cannot trigger single-field saves.
        restoring = true;
        Calendar cal = Calendar.getInstance();
        // Defaults for the pop-up dialogs, taken once per bind.
        pickerYear = cal.get(Calendar.YEAR);
        pickerMonth = cal.get(Calendar.MONTH);
        pickerDay = cal.get(Calendar.DAY_OF_MONTH);
        pickerHour = cal.get(Calendar.HOUR_OF_DAY);
        pickerMinute = cal.get(Calendar.MINUTE);

        // Layout comes first because updateFieldHints and the restore steps below test container
        // visibility.
        applyPickerMode();
        updateFieldHints();
        applyDateLimits();

        // Clear buttons are hidden when hasPendingChanges() is false or the display mode is
        // "readonly".
        if (!hasPendingChanges() || widget.getDisplayMode().equals("readonly")) {
            clearDateButton.setVisibility(View.GONE);
            clearTimeButton.setVisibility(View.GONE);
        }

        final String value = widget.getValue();
        // Null, empty and one-character values skip restoring, leaving the hints or current values
        // set above.
        if (value != null && value.length() > 1) {
            // choiceAdapter exists only once setListeners has run. When the stored value checked a
            // choice, the date and time inputs are hidden, and if hasPendingChanges() is false the
            // choice label is shown in the first date field.
            final CheckableItemAdapter choiceAdapter = this.choiceAdapter;
            if (null != choiceAdapter) {
                final LabeledOption firstChecked = choiceAdapter.getFirstChecked();
                if (firstChecked != null) {
                    if (hasPendingChanges()) {
                        hideDateAndTimeContainers();
                    } else {
                        hideDateAndTimeContainers();
                        showDateMode();
                        dateOneEdit.setVisibility(View.VISIBLE);
                        dateOneEdit.setText(firstChecked.getLabel());
                    }
                }
            }
            switch (widget.getDatePickerType()) {
                case "date": {
                    // The ISO value becomes display text; an empty conversion result leaves both
                    // the field and the picker untouched.
                    selectedValue = CommonUtils.convertIsoToDisplayDate(value);
                    if (!TextUtils.isEmpty(selectedValue)) {
                        updateDisplayText();
                        restoreDate(value);
                    }
                    break;
                }
                case "time": {
                    // A value time24ToTime12 rejects (null) is shown as stored, and the picker
                    // keeps its time.
                    String time12 = CommonUtils.time24ToTime12(value);
                    if (time12 != null) {
                        timeOneEdit.setText(time12);
                        setPickerTime(value);
                    } else {
                        timeOneEdit.setText(value);
                    }
                    break;
                }
                case "both": {
                    // The stored value is split into a date part and a 12-hour time part, and each
                    // is fed to its inline picker.
                    selectedValue = CommonUtils.formatIsoToDisplay(value);
                    if (!TextUtils.isEmpty(selectedValue)) {
                        String datePart = CommonUtils.convertDateFormat(selectedValue, CommonUtils.DATE_TIME_FORMAT_12H, CommonUtils.DATETIME_FORMAT);
                        String timePart = CommonUtils.convertDateFormat(selectedValue, CommonUtils.DATE_TIME_FORMAT_12H, CommonUtils.TIME_FORMAT_12H);
                        updateDisplayText();
                        restoreDate(datePart);
                        setPickerTimeFromDate(timePart);
                    }
                    break;
                }
                case "date_range": {
                    // Limit -1 keeps empty halves: "X," gives ["X", ""], length 2, so a one-sided
                    // range still restores; any other part count restores nothing.
                    dateRangeParts = value.split(",", -1);
                    if (dateRangeParts.length == 2) {
                        dateOneEdit.setText(CommonUtils.convertIsoToDisplayDate(dateRangeParts[0]));
                        dateTwoEdit.setText(CommonUtils.convertIsoToDisplayDate(dateRangeParts[1]));
                    }
                    break;
                }
            }
        }
        restoring = false;
    }

    @Override
    protected void setListeners() {
        // The adapter is created whether or not the list is shown, and saveValue and bindWidget
        // read it in both cases.
        List<LabeledOption> choices = buildChoices();
        choiceAdapter = new CheckableItemAdapter(this, choices, this.allowMultiple());
        // Click and change listeners are attached only when hasPendingChanges() is true; otherwise
        // the fields and inline pickers get no listeners here.
        if (this.hasPendingChanges()) {
            dateOneEdit.setOnClickListener(this);
            dateOneButton.setOnClickListener(this);

            timeOneEdit.setOnClickListener(this);
            timeOneButton.setOnClickListener(this);

            dateTwoEdit.setOnClickListener(this);
            dateTwoButton.setOnClickListener(this);

            clearDateButton.setOnClickListener(this);
            clearTimeButton.setOnClickListener(this);


            // Starts the inline date picker on today and registers this fragment for
            // onDateChanged; Calendar.DATE is the same field as DAY_OF_MONTH.
            datePicker.init(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DATE), this);
            timePicker.setOnTimeChangedListener(this);

            // The list is shown only when the widget has choices; showEmptyView sets what appears
            // while the adapter has no items.
            if (widget.getChoiceList().size() > 0) {
                final LinearLayoutManager layoutManger = new LinearLayoutManager(getContext());
                choiceList.setLayoutManager(layoutManger);
                choiceList.setAdapter(choiceAdapter);
                choiceList.showEmptyView(R.string.empty_screen_no_choice, R.drawable.form_empty_page);
                choiceList.setVisibility(View.VISIBLE);
            } else {
                choiceList.setVisibility(View.GONE);
            }
        } else {
            choiceList.setVisibility(View.GONE);
        }

    }

    @Override
    protected void findViews() {
        // Returns without looking anything up when the fragment has no view yet.
        View v = getView();
        if (null == v) {
            return;
        }

        dateTitleView = v.findViewById(R.id.tvDateOneWidgetDatePickerFrag);
        dateOneEdit = v.findViewById(R.id.edtDateOneWidgetDatePickerFrag);
        dateOneButton = v.findViewById(R.id.btnDateOneWidgetDatePickerFrag);
        datePicker = v.findViewById(R.id.cvDate);
        timePicker = v.findViewById(R.id.tpTime);
        timeTitleView = v.findViewById(R.id.tvTimeOneWidgetDatePickerFrag);
        timeOneEdit = v.findViewById(R.id.edtTimeOneWidgetDatePickerFrag);
        timeOneButton = v.findViewById(R.id.btnTimeOneWidgetDatePickerFrag);

        dateTwoTitleView = v.findViewById(R.id.tvDateTwoWidgetDatePickerFrag);
        dateTwoEdit = v.findViewById(R.id.edtDateTwoWidgetDatePickerFrag);
        dateTwoButton = v.findViewById(R.id.btnDateTwoWidgetDatePickerFrag);

        clearDateButton = v.findViewById(R.id.tvDateonClear);
        // The clear buttons get their listener here whatever hasPendingChanges() says;
        // setListeners sets it again when that flag is true.
        clearDateButton.setOnClickListener(this);

        clearTimeButton = v.findViewById(R.id.tvTimeonClear);
        clearTimeButton.setOnClickListener(this);

        dateContainerOne = v.findViewById(R.id.date_picker_container_one);
        timeContainer = v.findViewById(R.id.time_picker_container);
        dateContainerTwo = v.findViewById(R.id.date_picker_container_two);
        choiceList = v.findViewById(R.id.choice_list);
    }

    /**
     * Passed to the adapter as its multiple-selection flag; saveValue reads only the first checked
     * option either way.
     */
    private boolean allowMultiple() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        // findViews looks up its views by id in this layout.
        return R.layout.widget_frag_date_picker;
    }


    @Override
    public void saveValue() {
        // Base saving runs first, before this widget's value is computed and pushed.
        super.saveValue();

        String valueToSave = "";
        boolean isFirstSelected = false;
        // A checked choice wins over any date or time input: its label is mapped through
        // getChoiceLabel and the mode switch is skipped.
        if (widget.getChoiceList().size() > 0) {
            if (choiceAdapter.getFirstChecked() != null) {
                String firstSelectedLabelText = choiceAdapter.getFirstChecked().getLabel();
                valueToSave = widget.getChoiceLabel(firstSelectedLabelText);
                isFirstSelected = true;
            }
        }
        if (!isFirstSelected) {
            switch (widget.getDatePickerType()) {
                case "date":
                    // Date mode stores selectedValue converted back to ISO; a blank selectedValue
                    // leaves the empty string.
                    if (!CommonUtils.isBlank(selectedValue)) {
                        valueToSave = CommonUtils.convertDisplayDateToIso(selectedValue);
                    }
                    break;
                case "time":
                    // Time mode reads the visible 12-hour text, so the field rather than the
                    // picker is the source.
                    valueToSave = CommonUtils.time12ToTime24(timeOneEdit.getText().toString());
                    break;
                case "both":
                    if (!CommonUtils.isBlank(selectedValue)) {
                        // Both mode stores selectedValue passed through convertLocalToUtc.
                        valueToSave = CommonUtils.convertLocalToUtc(selectedValue);
                    }
                    break;
                case "date_range":
                    // date_range reads both text fields, and a null conversion counts as an empty
                    // half.
                    String fromIso = CommonUtils.convertDisplayDateToIso(dateOneEdit.getText().toString());
                    String toIso = CommonUtils.convertDisplayDateToIso(dateTwoEdit.getText().toString());
                    valueToSave = (fromIso == null ? "" : fromIso) + "," + (toIso == null ? "" : toIso);
                    // A range field that gives no date is stored as an empty half; when both are
                    // empty the result is just ",", which is saved as empty instead.
                    if (valueToSave.equals(",")) {
                        valueToSave = "";
                    }
                    break;
            }
        }
        // A null from any converter is stored as empty; the value goes to the host at this
        // widget's index, then validation is turned on.
        final String selectValue = valueToSave == null ? "" : valueToSave;
        this.formHost.applyWidgetValue(selectValue, widgetIndex);
        this.enableValidation();
    }

}
