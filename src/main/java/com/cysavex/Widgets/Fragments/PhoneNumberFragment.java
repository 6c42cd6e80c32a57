/*
 * Lets the user enter a phone number with a country picker, request a one-time code for it, and
 * confirm that code, keeping progress in the widget's verification status ("NOT_DONE", "PAINDING"
 * or "SUCCESS"). bindWidget restores the saved number and picks one of three view states from that
 * status. The buttons wired in setListeners then move between the states: sendOtp leads to
 * showOtpSentState, verifyOtp leads to showVerifiedState, and the edit button returns to
 * showPhoneInputState. saveValue writes the number, in the form built by getFullPhoneNumber, to
 * the form host. Listeners are attached only when hasPendingChanges() is true, so a read-only
 * field shows its state but cannot change it.
 */
package com.cysavex.Widgets.Fragments;

import android.app.ProgressDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysavex.R;
import com.hbb20.CountryCodePicker;

import app.analytics.AnalyticsKeys;
import app.analytics.AnalyticsTracker;
import app.api.ApiService;
import app.api.ApiServiceImpl;
import app.core.callbacks.ErrorHandler;
import app.core.callbacks.TaskHandler;
import app.core.response.ApiException;
import app.form.widget.TextFieldWidget;
import app.logging.Logger;
import app.util.AppHelpers;
import app.util.CommonUtils;
import app.util.DialogFactory;
import app.util.DialogUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The view fields are filled by findViews and read by every state method, so those methods need
 * findViews to have found a root view first.
 */
public class PhoneNumberFragment extends WidgetFragment<TextFieldWidget> {

    private final String logTag = PhoneNumberFragment.class.getSimpleName();
    private CountryCodePicker countryCodePicker;
    private EditText phoneNumberEdit;
    private Button verifyButton;
    private Button sendOtpButton;
    private Button resendOtpButton;
    private TextView otpSentTimeView;
    private EditText otpInputEdit;
    private TextView otpWrongStatusView;
    private TextView otpVerifiedView;
    private LinearLayout otpContainer;
    private Button editPhoneButton;
    private ProgressDialog progressDialog;
    /**
     * Set from the "OTP" field of a successful send response and reset to null when a send fails.
     */
    private String otpValue;

    /**
     * One service instance serves both the send request and the verify request.
     */
    private ApiService otpService = new ApiServiceImpl();

    /**
     * The status is reset to "NOT_DONE" before any check, so a rejected or failed send never
     * leaves a stale "PAINDING" or "SUCCESS". The checks run in order: digit length, picker
     * validity, then network. Each returns before showSendingProgress, so no dialog is left open
     * on those paths.
     */
    private void sendOtp() {
        widget.setVerificationStatus("NOT_DONE");
        // With country code 91, the number is counted after removing spaces and hyphens. For
        // example, "98765 43210" gives 10 digits and passes, while "98765-432101" gives 11 and is
        // rejected.
        if (countryCodePicker.getSelectedCountryCodeAsInt() == 91 && phoneNumberEdit.getText().toString().replaceAll(" ", "").replaceAll("-", "").length() > 10) {
            DialogUtils.showSimpleDialog(context, "Invalid number", "Number should be 10 digits", "OK", true);
            return;
        }

        otpWrongStatusView.setVisibility(View.GONE);

        if (!countryCodePicker.isValidFullNumber()) {
            DialogUtils.showSimpleDialog(getContext(), "Invalid Number", "Please enter valid phone number.", "OK", true);
            return;
        }

        if (!AppHelpers.isNetworkConnected()) {
            DialogFactory.buildNoInternetSettingsDialog(getContext(), getString(R.string.dialog_label_no_internet_message_for_otp_send));
            return;
        }
        // Every send, including a resend, gets a new random request ID.
        String requestID = UUID.randomUUID().toString();
        showSendingProgress();

        otpService.requestDeviceOtp(
            String.valueOf(widget.getRecordId()),
            getFullPhoneNumber(),
            widget.getIdentifier(),
            requestID,
            new TaskHandler<JSONObject, JSONObject, ApiException, ApiException>() {
                @Override
                public JSONObject mapResult(JSONObject result) {
                    return result;
                }

                @Override
                public ApiException mapError(ApiException error) {
                    return error;
                }

                @Override
                public void handleResult(JSONObject response) {
                    // Storing "PAINDING" lets bindWidget return to the code-entry layout if the
                    // view is rebuilt before the user verifies.
                    widget.setVerificationStatus("PAINDING");
                    otpValue = response.optString("OTP");
                    showOtpSentState();
                    // The label shows the device clock's hour and minute, for example 9 and 5,
                    // formatted through the otp_sent_time string resource.
                    Date currentTime = Calendar.getInstance().getTime();
                    String sentTimeText = getContext().getString(R.string.otp_sent_time, currentTime.getHours(), currentTime.getMinutes());
                    otpSentTimeView.setText(sentTimeText);
                    dismissProgress();
                }

                @Override
                public void handleError(ApiException error) {
                    // On failure the status goes back to "NOT_DONE", the layout returns to number
                    // entry, and an error dialog is shown before anything else runs.
                    widget.setVerificationStatus("NOT_DONE");
                    otpValue = null;
                    showPhoneInputState();
                    showError(error);

                    // A generic message is used by default.
                    String errorText = "Failed to send OTP";
                    if (error.equals("AX_ERR_106") || error.equals("AX_ERR_107")) {
                        errorText = error.getMessage();
                    }

                    AnalyticsTracker.getInstance().trackLogin(AnalyticsKeys.failed);
                    dismissProgress();

                    // Errors that the common handler consumes return here, so the label is not
                    // overwritten with errorText.
                    if (ErrorHandler.handleCommonError(error, getActivity())) {
                        return;
                    }

                    otpSentTimeView.setText(errorText);
                }
            }
        );
    }

    private String getOtpInput() {
        return otpInputEdit.getText().toString();
    }

    /**
     * The code from the picker is joined to the digits with a hyphen. For example, "+91" and
     * "98765 43210" give "+91-9876543210". An empty number gives just "+91". applyStoredNumber
     * splits the saved value on that same hyphen.
     */
    private String getFullPhoneNumber() {
        String code = countryCodePicker.getSelectedCountryCodeWithPlus();
        String number = phoneNumberEdit.getText().toString();
        if (TextUtils.isEmpty(number)) {
            return code;
        }
        return code + "-" + number.replaceAll(" ", "").replaceAll("-", "");
    }

    /**
     * progressDialog is created only in showSendingProgress, so it can be null here when no send
     * has started.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void resetVerifyButton() {
        verifyButton.setText("Verify");
    }

    @Override
    public void onPause() {
        AppHelpers.hideKeyboard(context, getView());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        phoneNumberEdit.getText().append("");

    }

    /**
     * If there is no root view, this returns early and every view field stays null.
     */
    @Override
    protected void findViews() {
        View root = getView();
        if (null == root) return;

        countryCodePicker = (CountryCodePicker) root.findViewById(R.id.country_code_picker);
        phoneNumberEdit = (EditText) root.findViewById(R.id.phone_number_edt);
        verifyButton = (Button) root.findViewById(R.id.verify_otp_button);
        editPhoneButton = (Button) root.findViewById(R.id.edit_phone_number);
        sendOtpButton = (Button) root.findViewById(R.id.send_otp_button);
        resendOtpButton = (Button) root.findViewById(R.id.resend_otp_button);
        otpSentTimeView = (TextView) root.findViewById(R.id.otp_sent_time);
        otpInputEdit = (EditText) root.findViewById(R.id.otp_verification_edt);
        otpWrongStatusView = (TextView) root.findViewById(R.id.otp_verification_status_wrong);
        otpVerifiedView = (TextView) root.findViewById(R.id.otp_status_verified);
        otpContainer = (LinearLayout) root.findViewById(R.id.otp_verification_container);

    }

    /**
     * The stored value is applied to the picker first. The remaining setup depends on whether the
     * field is editable.
     */
    private void restorePhoneInput() {
        if (!TextUtils.isEmpty(widget.getValue())) {
            Logger.debug(logTag, "currentValue in Frag:" + widget.getValue());
            applyStoredNumber();
        }
        if (hasPendingChanges()) {
            phoneNumberEdit.setFocusableInTouchMode(true);
            phoneNumberEdit.requestFocus();
            AppHelpers.toggleKeyboard(getActivity());

            // Default text is used only when the field is still empty. setText("") followed by
            // append leaves the cursor after the inserted text.
            if (TextUtils.isEmpty(phoneNumberEdit.getText().toString()) && !TextUtils.isEmpty(widget.getDefaultText())) {
                phoneNumberEdit.setText("");
                phoneNumberEdit.append(widget.getDefaultText());
            }

            phoneNumberEdit.setHint(widget.getPlaceHolder2());

            // Any non-blank mask switches the keyboard to phone input.
            if (!CommonUtils.isBlank(widget.getMask())) {
                phoneNumberEdit.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }

        } else if (TextUtils.isEmpty(widget.getValue())) {
            // -- If the form has no value, and no input is allowed
            // Display that no data is available for this field
            phoneNumberEdit.setText(R.string.widget_no_data_available_text);
            setPhoneInputEnabled(false);
        }

        // Only the exact string "1" turns on multiline entry. It then shows at least five lines
        // and drops the enter action.
        if ("1".equals(widget.getAllowMultiline())) {
            phoneNumberEdit.setSingleLine(false);
            phoneNumberEdit.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
            phoneNumberEdit.setMinLines(5);
        }
        // Places the cursor after whatever text the steps above left in the field.
        phoneNumberEdit.setSelection(phoneNumberEdit.getText().length());
    }

    /**
     * This is the code-entry layout. The number is locked so the code stays tied to the number it
     * was sent to, and editPhoneButton becomes the way back.
     */
    private void showOtpSentState() {
        sendOtpButton.setVisibility(View.GONE);
        resendOtpButton.setVisibility(View.VISIBLE);
        editPhoneButton.setVisibility(View.VISIBLE);
        otpContainer.setVisibility(View.VISIBLE);
        otpSentTimeView.setVisibility(View.VISIBLE);

        setPhoneInputEnabled(false);
    }

    /**
     * This is the number-entry layout. It hides the code area, the verified label and the
     * sent-time label. It does not re-enable the number input; the edit button does that itself.
     */
    private void showPhoneInputState() {
        sendOtpButton.setVisibility(View.VISIBLE);
        resendOtpButton.setVisibility(View.GONE);
        editPhoneButton.setVisibility(View.GONE);
        otpContainer.setVisibility(View.GONE);
        otpSentTimeView.setVisibility(View.VISIBLE);
        otpVerifiedView.setVisibility(View.GONE);
        otpSentTimeView.setVisibility(View.GONE);
    }

    /**
     * This is the final layout. It keeps only the verified label and the edit button, and the
     * number stays locked.
     */
    private void showVerifiedState() {
        otpSentTimeView.setVisibility(View.GONE);
        otpContainer.setVisibility(View.GONE);
        resendOtpButton.setVisibility(View.GONE);
        sendOtpButton.setVisibility(View.GONE);
        otpWrongStatusView.setVisibility(View.GONE);
        editPhoneButton.setVisibility(View.VISIBLE);

        otpVerifiedView.setVisibility(View.VISIBLE);

        setPhoneInputEnabled(false);
    }

    /**
     * Splits the stored value on hyphens and rejoins the parts for the picker. For example,
     * "+91-9876543210" becomes "+919876543210".
     */
    private void applyStoredNumber() {
        String[] numberParts = widget.getValue().split("-");
        // split returns an empty array only when the value is made of hyphens alone, such as "--".
        if (numberParts.length == 0) return;

        // A value with no hyphen yields one part and is not applied to the picker.
        if (numberParts.length > 1) {
            StringBuilder number = new StringBuilder();
            for (int i = 0; i < numberParts.length; i++) {
                number.append(numberParts[i]);
            }
            countryCodePicker.setFullNumber(number.toString());

        }

    }

    /**
     * restorePhoneInput runs before the state methods because those methods, and the read-only
     * branch below, may disable the input afterwards. Any status other than "SUCCESS" or
     * "PAINDING" is treated as number entry.
     */
    @Override
    protected void bindWidget() {
        super.bindWidget();
        restorePhoneInput();
        if (widget.getVerificationStatus().equals("SUCCESS")) {
            showVerifiedState();
        } else if (widget.getVerificationStatus().equals("PAINDING")) {
            showOtpSentState();
        } else {
            showPhoneInputState();
            // When the field is read-only and unverified, the number is locked and no send button
            // is offered.
            if (!hasPendingChanges()) {
                setPhoneInputEnabled(false);
                sendOtpButton.setVisibility(View.GONE);
            }
        }

        // In a read-only field the edit button is hidden even after the verified or code-sent
        // state has shown it.
        if (!hasPendingChanges()) {

            editPhoneButton.setVisibility(View.GONE);

        }

    }

    /**
     * The text field and the country picker are always enabled or disabled together.
     */
    private void setPhoneInputEnabled(boolean enabled) {
        phoneNumberEdit.setEnabled(enabled);
        countryCodePicker.setCcpClickable(enabled);
    }

    private void showError(ApiException error) {
        String positiveLabel = getResources().getString(R.string.alert_dialog_ok);
        DialogUtils.showMessageDialog(getContext(), error, positiveLabel, null);
    }

    /**
     * Registering the text field lets the picker check the number for isValidFullNumber and format
     * it as the user types. That formatting is why the spaces and hyphens are stripped before use.
     */
    @Override
    protected void initAdapters() {
        countryCodePicker.registerCarrierNumberEditText(phoneNumberEdit);
        countryCodePicker.setNumberAutoFormattingEnabled(true);
    }

    /**
     * The same combined number is stored as both the form value and the extra text. The
     * verification status is set again to its current value.
     */
    @Override
    public void saveValue() {
        super.saveValue();
        // - Save the phone number
        showValidations = true;

        String value = getFullPhoneNumber();

        formHost.applyWidgetValue(value, widgetIndex);
        widget.setExtraText(value);
        widget.setVerificationStatus(widget.getVerificationStatus());
        enableValidation();
    }

    @Override
    protected void setListeners() {
        if (hasPendingChanges()) {
            phoneNumberEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Only the Done action saves and closes the keyboard. Other actions return false so
            // the default handling still applies.
            phoneNumberEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        saveValue();
                        AppHelpers.hideKeyboard(phoneNumberEdit.getContext(), phoneNumberEdit);
                        return true;
                    }
                    return false;
                }
            });

            // Send and resend share sendOtp, so a resend repeats every check and gets a new
            // request ID.
            sendOtpButton.setOnClickListener(view -> sendOtp());
            resendOtpButton.setOnClickListener(view -> sendOtp());

            // Editing the number drops any verification. The status goes back to "NOT_DONE" and
            // the typed code is cleared before the entry layout returns.
            editPhoneButton.setOnClickListener(view -> {
                setPhoneInputEnabled(true);
                editPhoneButton.setVisibility(View.GONE);
                widget.setVerificationStatus("NOT_DONE");
                otpInputEdit.setText("");
                showPhoneInputState();
            });

            // The network check happens in the click handler, before verifyOtp runs its own
            // checks.
            verifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!AppHelpers.isNetworkConnected()) {
                        DialogFactory.buildNoInternetSettingsDialog(getContext(), getString(R.string.dialog_label_no_internet_message_for_otp_verification));
                        return;
                    }
                    verifyOtp();
                }
            });

        }
    }

    /**
     * A new dialog is created for each send. Because it cannot be cancelled, the screen stays
     * blocked until dismissProgress runs in one of the send callbacks.
     */
    private void showSendingProgress() {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Sending OTP please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void setVerifyingText() {
        verifyButton.setText("Verifying ");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_frag_phone_number;
    }

    /**
     * Runs the same number checks as sendOtp, then requires a non-empty code. Instead of a dialog,
     * the button text shows progress, and resetVerifyButton restores it in both callbacks.
     */
    private void verifyOtp() {
        if (countryCodePicker.getSelectedCountryCodeAsInt() == 91 && phoneNumberEdit.getText().toString().replaceAll(" ", "").replaceAll("-", "").length() > 10) {
            DialogUtils.showSimpleDialog(context, "Invalid number", "Number should be 10 digits", "OK", true);
            return;
        }

        otpWrongStatusView.setVisibility(View.GONE);

        if (!countryCodePicker.isValidFullNumber()) {
            DialogUtils.showSimpleDialog(getContext(), "Invalid Number", "Please enter valid phone number.", "OK", true);
            return;
        }

        if (TextUtils.isEmpty(otpInputEdit.getText().toString())) {
            otpInputEdit.setError("Please enter OTP");
            otpInputEdit.requestFocus();
            return;
        }

        String requestID = UUID.randomUUID().toString();
        setVerifyingText();

        otpService.verifyOtp(
            String.valueOf(widget.getRecordId()),
            getFullPhoneNumber(),
            widget.getIdentifier(),
            getOtpInput(),
            requestID,
            new TaskHandler<JSONObject, JSONObject, ApiException, ApiException>() {
                @Override
                public JSONObject mapResult(JSONObject result) {
                    return result;
                }

                @Override
                public ApiException mapError(ApiException error) {
                    return error;
                }

                @Override
                public void handleResult(JSONObject response) {
                    // On success the status becomes "SUCCESS", validation is enabled, and the
                    // number is locked in the verified layout.
                    widget.setVerificationStatus("SUCCESS");
                    enableValidation();
                    showVerifiedState();
                    resetVerifyButton();
                }

                @Override
                public void handleError(ApiException error) {
                    resetVerifyButton();
                    // A rejected code keeps the status at "PAINDING" so the user can retry or
                    // resend. The wrong-code label is shown even when the common handler consumes
                    // the error.
                    widget.setVerificationStatus("PAINDING");
                    otpWrongStatusView.setVisibility(View.VISIBLE);
                    if (ErrorHandler.handleCommonError(error, getActivity())) {
                        return;
                    }
                    showError(error);
                }
            }

        );
    }
}
