/*
 * Collects an email address and asks the API to send a password-reset link. sendResetLink
 * validates the field, sends the request with a new UUID as its request id and switches the submit
 * button to a disabled "Submitting" state. The handler then shows either an error dialog or a
 * confirmation dialog and, in both cases, restores the button. Closing the confirmation finishes
 * the screen, as does the close icon; the sign-up link opens AppHelpers.SIGNUP_URL through an
 * ACTION_VIEW intent.
 */
package com.cysavex.Acts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.api.ApiService;
import app.api.ApiServiceImpl;
import app.util.AppHelpers;
import app.util.DialogUtils;
import app.core.callbacks.TaskHandler;
import app.core.response.ApiException;

import java.util.UUID;

import org.json.JSONObject;

public class ActResetPassword extends Activity implements View.OnClickListener {

    EditText emailField;
    Button submitButton;
    TextView signUpLink;
    private ImageView closeButton;
    private ApiService apiClient = new ApiServiceImpl();

    /**
     * Returns the raw field text without trimming; the confirmation message uses it, so it shows
     * the address as it reads when the response arrives.
     */
    private String getEmail() {
        return emailField.getText().toString();
    }

    /**
     * Undoes setSubmittingState so that the user can submit again after an error or a success.
     */
    private void resetSubmitButton() {
        submitButton.setEnabled(true);
        submitButton.setText("Send Reset Link");
        submitButton.setBackgroundDrawable(
                ContextCompat.getDrawable(this, R.drawable.selector_purple_filled_button));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        initViews();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        emailField = (EditText) findViewById(R.id.edtUserEmailActResetPassword);
        submitButton = (Button) findViewById(R.id.btnSendResetPasswordLinkActResetPassword);
        signUpLink = (TextView) findViewById(R.id.tvSignUpActResetPassword);
        closeButton = (ImageView) findViewById(R.id.imgclose);
        submitButton.setOnClickListener(this);
        signUpLink.setOnClickListener(this);

    }

    private void openSignUp() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppHelpers.SIGNUP_URL)));
    }

    private void sendResetLink() {
        if (!validateEmail()) {
            return;
        }
        // The request uses the text as typed, untrimmed, which is the same text validateEmail has
        // just accepted.
        final String email = emailField.getText().toString();


        // Each submission gets its own request id; earlier requests are not cancelled here.
        String requestId = UUID.randomUUID().toString();
        apiClient.requestPasswordReset(email, requestId, new TaskHandler() {
                    @Override
                    public Object mapError(Object error) {
                        return identityError((ApiException) error);
                    }

                    @Override
                    public void handleError(Object error) {
                        handleError((ApiException) error);
                    }

                    @Override
                    public Object mapResult(Object response) {
                        return identityResult((JSONObject) response);
                    }

                    @Override
                    public void handleResult(Object response) {
                        handleResult((JSONObject) response);
                    }

                    // Shows the API error first and then re-enables the button so the user can
                    // correct the address and retry.
                    public void handleError(ApiException error) {
                        showError(error);
                        resetSubmitButton();
                    }

                    // Confirms the send and restores the button; the confirmation dialog itself
                    // closes the screen.
                    public void handleResult(JSONObject response) {
                        showEmailSentDialog();
                        resetSubmitButton();
                    }

                    public ApiException identityError(ApiException response) {
                        return response;
                    }

                    public JSONObject identityResult(JSONObject response) {
                        return response;
                    }
                }
        );

        // Runs right after the request is started, disabling the button so that repeated taps do
        // not send further requests until a handler restores it.
        setSubmittingState();
    }

    private void showError(ApiException error) {
        String btnCloseText = getResources().getString(R.string.alert_dialog_ok);
        DialogUtils.showMessageDialog(ActResetPassword.this, error, btnCloseText, null);
    }

    private void setSubmittingState() {
        submitButton.setEnabled(false);
        submitButton.setText("Submitting");


        submitButton.setBackgroundDrawable(
                ContextCompat.getDrawable(this, R.drawable.selector_purple_filled_button));
    }


    private void showEmailSentDialog() {
        // The OK button and any dismissal both finish the screen. The dismiss listener is attached
        // to the dialog that show() returns, so it also covers closing the dialog with back.
        new AlertDialog
                .Builder(ActResetPassword.this)
                .setTitle("Email sent successfully")
                .setMessage("We have sent a reset link to " + getEmail() + ". Reset password and login")
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show()
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
    }

    /**
     * Empty text, or text that AppHelpers.isValidEmail rejects, shows an alert and returns false.
     * The text is not trimmed, so an address with a trailing space is judged exactly as typed.
     */
    private boolean validateEmail() {
        String email = emailField.getText().toString();

        // Validate inputs...
        if (TextUtils.isEmpty(email) || !AppHelpers.isValidEmail(email)) {
            String title = Cysavex.getContext().getString(R.string.title_alert);
            String message = "Please enter valid email id and try again.";
            String positiveButton = "Ok";
            AppHelpers.showMessageDialog(ActResetPassword.this, title, message, positiveButton);
            return false;
        } else {
            return true;
        }
    }


    @Override
    public void onClick(View v) {
        // The submit button and the sign-up link are the only views that register this listener;
        // any other id is ignored.
        switch (v.getId()) {
            case R.id.btnSendResetPasswordLinkActResetPassword:
                sendResetLink();
                break;
            case R.id.tvSignUpActResetPassword:
                openSignUp();
                break;
            default:
                break;
        }
    }

}
