/*
 * Drives the sign-in screen. initOnCreate checks Play services, then either opens the home screen
 * and finishes when a login is already stored, or starts fetching a Firebase messaging token; it
 * then routes any launch extras as a notification payload, binds the views and asks for
 * phone-state access. Pressing login, or Enter on the password field, runs attemptLogin.
 * attemptLogin validates the trimmed email and password, checks the network, issues a new request
 * id and calls performLogin, asking for confirmation first when no token has arrived. performLogin
 * sends the credentials, token, installation id and the Android ID held in androidId to the API;
 * on success it persists the session and opens the home screen, and on failure it shows a dialog,
 * which for one error code offers a forced login. Local builds also expose an API URL field that
 * saves the address and relaunches the process.
 */
package com.cysavex.Acts;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.cysavex.Acts.base.BaseActivity;
import com.cysavex.GCM.NotificationRouter;
import com.cysavex.R;
import com.cysavex.Utilities.apiparser.parser.UserOrgJSONParser;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import app.analytics.AnalyticsKeys;
import app.analytics.AnalyticsTracker;
import app.api.ApiService;
import app.api.ApiServiceImpl;
import app.util.AppHelpers;
import app.util.AppEnvironment;
import app.util.CommonUtils;
import app.util.DialogFactory;
import app.util.DialogUtils;
import app.util.InstallationId;
import app.util.SessionManager;
import app.util.ToastHelper;
import app.core.callbacks.ErrorHandler;
import app.core.callbacks.PermissionErrorHandler;
import app.core.callbacks.TaskHandler;
import app.core.response.ApiException;
import app.core.settings.ApiPreferences;
import app.core.settings.AppPreferences;
import app.core.settings.LastLoginPreferences;
import app.core.settings.UserPreferences;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every bound button, as the key listener on the password field and
 * as the cancel listener of the Play services error dialog, where a cancel closes the screen.
 */
public class ActLogin extends BaseActivity implements
        View.OnClickListener, View.OnKeyListener, DialogInterface.OnCancelListener {

    EditText usernameField, passwordField;
    Button loginButton, forgotPasswordButton, noAccountButton, exitButton, releaseNotesButton;
    /**
     * attemptLogin sets username and password, and performLogin reads them afterwards.
     * firebaseToken is filled asynchronously by fetchFirebaseToken and stays null until that task
     * succeeds.
     */
    String username, password, firebaseToken;
    /**
     * Starts empty and is refreshed on every onResume and after the phone-state permission is
     * granted. A null lookup is replaced by an empty string, so performLogin sends an empty value
     * rather than null.
     */
    private String androidId = "";
    private ProgressBar progressBar;
    /**
     * The restart button, URL field and update container are bound to the local-build URL editor;
     * restartButton and apiUrlField are only assigned for the "local" build type.
     */
    private Button restartButton;
    private EditText apiUrlField;
    private LinearLayout updateContainer;
    /**
     * Holds the id of the latest login request. Before generating a fresh UUID, attemptLogin asks
     * the shared web client to cancel the request that carries the previous id.
     */
    private String requestId;
    private ApiService apiClient = new ApiServiceImpl();

    /**
     * Trimmed, so " secret " is sent as "secret".
     */
    private String getPassword() {
        return passwordField.getText().toString().trim();
    }

    private String getUsername() {
        return usernameField.getText().toString().trim();
    }

    /**
     * Copies each launch extra, read as a String, into a JSON object under the same key, so that a
     * notification tap which started this screen is passed on to NotificationRouter. Without
     * extras, nothing is routed.
     */
    private void handleIntentExtras() {
        if (getIntent().getExtras() != null) {
            JSONObject jsonPayload = new JSONObject();
            for (String key : getIntent().getExtras().keySet()) {
                try {
                    jsonPayload.put(key, getIntent().getExtras().getString(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            NotificationRouter.route(this, jsonPayload);
        }
    }

    /**
     * Reverses showLoading by re-enabling the login button and hiding the spinner, so the user can
     * try again.
     */
    private void hideLoading(String title) {
        loginButton.setEnabled(true);
        progressBar.setVisibility(View.GONE);
    }

    private void initViews() {
        usernameField = (EditText) findViewById(R.id.edtUsernameActLogin);
        passwordField = (EditText) findViewById(R.id.edtPasswordActLogin);
        loginButton = (Button) findViewById(R.id.btnLoginLogin);
        exitButton = (Button) findViewById(R.id.btnExitApp);
        forgotPasswordButton = (Button) findViewById(R.id.btnForgotPasswordActLogin);
        releaseNotesButton = (Button) findViewById(R.id.btnReleaseNotes);
        noAccountButton = (Button) findViewById(R.id.btnNoAccountActLogin);
        TextView showOnboardingLink = (TextView) findViewById(R.id.show_onboarding);
        progressBar = (ProgressBar) findViewById(R.id.pbLoginProgressDialog);

        updateContainer = (LinearLayout) findViewById(R.id.linear_layout_update_and_restart_container);
        // The API URL editor and the restart button are shown only for the "local" build type,
        // prefilled with the stored API base URL.
        if (AppEnvironment.getBuildType().equals("local")) {
            updateContainer.setVisibility(View.VISIBLE);
            apiUrlField = (EditText) findViewById(R.id.editText_api_url);
            restartButton = (Button) findViewById(R.id.button_restart);
            restartButton.setOnClickListener(this);
            apiUrlField.setText(new ApiPreferences(Cysavex.getContext()).getApiBaseUrl());
        } else {
            updateContainer.setVisibility(View.GONE);
        }


        showOnboardingLink.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        forgotPasswordButton.setOnClickListener(this);
        noAccountButton.setOnClickListener(this);
        releaseNotesButton.setOnClickListener(this);
        passwordField.setOnKeyListener(this);

        // The exit button is kept only for the "custom_os" build type.
        if (!AppEnvironment.getBuildType().equals("custom_os")) {
            exitButton.setVisibility(View.GONE);
        }

        // Prefills the email with the address that handleResult saved under kept_prefs after the
        // last successful login; when nothing has been saved yet, the default applies.
        SharedPreferences preferences = getSharedPreferences("kept_prefs", Context.MODE_PRIVATE);
        String lastLoggedInEmail = preferences.getString("lastLoggedInUserEmail", "");
        usernameField.setText(lastLoggedInEmail);

        releaseNotesButton.setText("Version: 664");

        // Moves the cursor after the prefilled email so typing continues at its end.
        usernameField.setSelection(usernameField.getText().length());
        releaseNotesButton.setText("Version : 664");
        // In release builds the version button that opens the release notes is hidden.
        if (AppHelpers.isReleaseBuild()) {
            releaseNotesButton.setVisibility(View.GONE);
        }


        RelativeLayout mainContainer = (RelativeLayout) findViewById(R.id.container);
    }

    /**
     * forceLogin is false from the button and key paths, and true only when the user retries from
     * the confirm dialog in showLoginError.
     */
    private void attemptLogin(boolean forceLogin) {
        username = getUsername();
        password = getPassword();

        // The checks run in this order: email format, then non-empty password, then network. The
        // first failing check shows its dialog and stops the attempt before any request id
        // changes.
        if (!AppHelpers.isValidEmail(username)) {
            AppHelpers.showInfoDialog(ActLogin.this,
                    R.string.login_failed_invalid_email_error_title,
                    R.string.login_failed_invalid_email_error_body,
                    R.string.alert_dialog_ok);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            AppHelpers.showInfoDialog(ActLogin.this,
                    R.string.login_failed_invalid_password_error_title,
                    R.string.login_failed_invalid_password_error_body,
                    R.string.alert_dialog_ok);
            return;
        }

        if (!AppHelpers.isNetworkConnected()) {
            DialogFactory.buildNoInternetDialog(this);
            return;
        }


        // A null token means the Firebase token task has not completed successfully yet.
        String fcmToken = firebaseToken;
        String deviceIMEI = InstallationId.getInstallationId(this);

        // cancel the previous login request, if any
        if (requestId != null) {
            Cysavex.getWebClient().cancelRequest(requestId);
        }
        // A fresh id for each attempt. performLogin sends it, and it becomes the target of the
        // next cancel.
        requestId = UUID.randomUUID().toString();


        if (!AppEnvironment.getBuildType().equals("custom_os")) {

            // With no token, the user must first accept a warning dialog, and the login then goes
            // ahead with an empty token string.
            if (fcmToken == null) {
                confirmRegionThenLogin(forceLogin, "ANDROID", "", deviceIMEI);
            } else {
                performLogin(forceLogin, "ANDROID", fcmToken, deviceIMEI);

            }
        }
    }

    /**
     * Asks Firebase Messaging for the device token asynchronously. The result is stored only when
     * the task succeeds, so a login tapped before completion, or after a failure, takes the
     * no-token path in attemptLogin.
     */
    private void fetchFirebaseToken() {
        if (!AppEnvironment.getBuildType().equals("custom_os")) {
            // With no network, the no-internet dialog is shown and no token is requested, which
            // leaves firebaseToken null.
            if (!AppHelpers.isNetworkConnected()) {
                AppHelpers.showNoInternetDialog(this);
                return;
            }

            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (task.isSuccessful()) {
                        firebaseToken = task.getResult();
                        Log.e("AXFirebaseToken", "onComplete: new Token got");
                    }
                }
            });
        }
    }

    private void requestPhonePermission() {
        // The dialog appears only when the platform reports that a rationale should be shown,
        // which is the case after an earlier denial.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
            new AlertDialog.Builder(this)
                    .setTitle("Permission Request")
                    .setMessage("Please allow Fieldmate to access the device state information from the app permission settings.")
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            //re-request
                            ActivityCompat.requestPermissions(ActLogin.this,
                                    new String[]{Manifest.permission.READ_PHONE_STATE},
                                    3);
                        }
                    })
                    .setNegativeButton(R.string.permission_settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // Opens this app's details page in the system settings so the user can
                            // grant the permission by hand.
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    })
                    .show();
        }
    }

    private void showLoginError(ApiException error) {
        String btnCloseText = getResources().getString(R.string.alert_dialog_ok);
        // This error code gets a confirm dialog whose positive button reruns attemptLogin(true)
        // and whose cancel button does nothing. Every other error gets a plain message dialog with
        // an OK button.
        if ("AX_ERR_94".equals(error.getErrorCode())) {
            String btnPositiveText = getResources().getString(R.string.user_force_login_text);
            DialogInterface.OnClickListener positiveClickListener = (dialog, which) -> {
                attemptLogin(true);
            };
            DialogInterface.OnClickListener negativeClickListener = (dialog, which) -> {
                //do nothing
            };
            DialogUtils.showConfirmDialog(
                    ActLogin.this
                    , error.getTitle()
                    , error.getMessage()
                    , btnPositiveText
                    , "Cancel"
                    , false
                    , positiveClickListener
                    , negativeClickListener);
        } else {
            DialogUtils.showMessageDialog(ActLogin.this, error, btnCloseText, null);
        }
    }

    /**
     * Shows a warning dialog; only its OK button continues to performLogin, with the arguments
     * passed through unchanged. From attemptLogin, that means an empty token string.
     */
    private void confirmRegionThenLogin(boolean forceLogin, String type, String fcmToken, String deviceIMEI) {
        AppHelpers.showTitledConfirmDialog(
                ActLogin.this,
                getString(R.string.title_warning),
                getString(R.string.msg_fcm_token_restricted_region),
                R.string.ok,
                R.string.cancel,
                false,
                (dialog, which) -> performLogin(forceLogin, type, fcmToken, deviceIMEI),
                null);
    }

    /**
     * Disables the login button while a request is in flight so it cannot be submitted again until
     * hideLoading runs.
     */
    private void showLoading() {
        loginButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Rejects text that CommonUtils.isBlank reports as blank by showing a toast and returning
     * false. Otherwise the entered text, untrimmed, is stored as both the API base URL and the
     * referer, and true tells onClick to relaunch.
     */
    private boolean validateUrlAndRestart() {
        if (CommonUtils.isBlank(apiUrlField.getText().toString())) {
            new ToastHelper(this).showShortMessage(getString(R.string.error_web_url_should_not_be_empty));
            return false;
        }

        ApiPreferences apiPreferences = new ApiPreferences(Cysavex.getContext());
        apiPreferences.setApiBaseUrl(apiUrlField.getText().toString());
        apiPreferences.setReferer(apiUrlField.getText().toString());

        return true;
    }

    private void checkPlayServices() {
        // if we're using a play app, we will need to check to see if the correct version of google play services is installed
        if (!AppEnvironment.getBuildType().equals("custom_os")) {
            GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
            int result = googleAPI.isGooglePlayServicesAvailable(getApplicationContext());
            // Only errors the user can resolve get a dialog. This activity is that dialog's cancel
            // listener, so cancelling it finishes the login screen.
            if (result != ConnectionResult.SUCCESS) {
                if (googleAPI.isUserResolvableError(result)) {
                    googleAPI.getErrorDialog(this, result, 221, this).show();
                }
            }
        }
    }

    private void showExitDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_warning_yellow_24dp);
        builder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // finishAffinity covers API 16 to 20. From Lollipop on, finishAndRemoveTask also
                // removes the task from the recents list. Below API 16, the Exit button closes
                // nothing.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    finishAffinity();
                } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask();
                }
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.setTitle(R.string.exit_app_title);
        builder.show();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_login;
    }

    /**
     * Reads Settings.Secure.ANDROID_ID. Each caller here maps a null result to an empty string.
     */
    public String getAndroidId() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Relies on the username, password and requestId fields set by the latest attemptLogin. The
     * Object overrides of the handler cast their argument and delegate to the typed methods below:
     * mapResult persists the session through saveLoginResult, and mapError passes the error
     * through unchanged.
     */
    public void performLogin(boolean forceLogin, String type, String fcmToken, String deviceIMEI) {
        showLoading();

        apiClient.login(username, password, type, fcmToken, deviceIMEI, androidId, forceLogin, requestId, new TaskHandler() {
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
                return saveLoginResult((JSONObject) response);
            }

            @Override
            public void handleResult(Object response) {
                handleResult((JSONObject) response);
            }

            // Records a failed login and restores the button. It then lets the shared common-error
            // and permission-error handlers claim the error; only an error that neither handler
            // claims reaches showLoginError.
            public void handleError(ApiException error) {
                AnalyticsTracker.getInstance().trackLogin(AnalyticsKeys.failed);
                hideLoading("Login");
                if (ErrorHandler.handleCommonError(error, ActLogin.this))
                    return;
                if (PermissionErrorHandler.handlePermissionError(error, ActLogin.this))
                    return;

                showLoginError(error);
            }

            public JSONObject saveLoginResult(JSONObject response) {
                // The user object under key "u" supplies the email that is compared with the last
                // login.
                JSONObject user = response.optJSONObject("u");

                SharedPreferences.Editor editor =
                        Cysavex.getContext().getSharedPreferences("user_prefs", Context.MODE_PRIVATE).edit();
                // Flags the session as logged in in user_prefs before the response is parsed.
                editor.putBoolean("isLoggedIn", true);
                editor.apply();

                // Parses the user and organisation data from the full response and clears the sync
                // flags for the new session.
                new UserOrgJSONParser().parseResponse(response);
                AppPreferences appPreferences = new AppPreferences(ActLogin.this);
                appPreferences.resetSyncFlags();
                LastLoginPreferences lastLoginPreferences = new LastLoginPreferences(ActLogin.this);
                String lastLoginEmail = lastLoginPreferences.getLastLoginEmail();

                if (!AppHelpers.isCustomOs()) {
                    if (response.optBoolean("delete_apps_on_logout", true)
                            || lastLoginEmail != null && !lastLoginEmail.equals(user.optString("email"))) {
                        SessionManager.deleteApps(ActLogin.this);
                    }
                }

                // Reset Data if there is change in user logged in email ID.
                if (lastLoginEmail != null
                        && !lastLoginEmail.equals(user.optString("email"))) {
                    Cysavex.saveLog("InAppReview: Resetting user rating flag to FALSE, as user login is changed.");
                    lastLoginPreferences.setUserRatedAppOnPlayStore(false);
                }

                // Records this email as the last login, for the comparison on the next login.
                lastLoginPreferences.setLastLoginEmail(user.optString("email"));

                return response;
            }

            // Saves the trimmed field text under kept_prefs for initViews to prefill next time. It
            // then opens the home screen, starts the analytics session, records the success and
            // finishes this screen.
            public void handleResult(JSONObject response) {
                getSharedPreferences("kept_prefs", Context.MODE_PRIVATE).edit()
                        .putString("lastLoggedInUserEmail", getUsername()).apply();
                startActivity(new Intent(ActLogin.this, ActHome.class));
                AnalyticsTracker.getInstance().startSession(getUsername());
                AnalyticsTracker.getInstance().trackLogin(AnalyticsKeys.success);
                finish();
                hideLoading(getString(R.string.signing_in_text));
            }

            public ApiException identityError(ApiException response) {
                return response;
            }
        });
    }


    @Override
    protected void initOnCreate() {
        UserPreferences userPreferences = new UserPreferences(this);

        checkPlayServices();

        Log.d("actHome", "login 1");

        // With a stored login, the home screen opens and this one finishes; the token is fetched
        // only when a login is still needed.
        if (userPreferences.isLoggedIn()) {
            startActivity(new Intent(ActLogin.this, ActHome.class));
            finish();
        } else {
            fetchFirebaseToken();
        }

        // Runs in both branches, so notification extras that arrive here are routed even when the
        // screen is about to close.
        handleIntentExtras();
        initViews();
        requestPhonePermission();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnForgotPasswordActLogin:
                startActivity(new Intent(ActLogin.this, ActResetPassword.class));
                break;
            case R.id.btnExitApp:
                showExitDialog();
                break;
            case R.id.btnLoginLogin:
                attemptLogin(false);
                break;
            case R.id.btnNoAccountActLogin:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.fieldmate.example/")));
                break;
            // Finishes after opening the release notes; the accept button on that screen starts
            // this login screen again.
            case R.id.btnReleaseNotes:
                startActivity(new Intent(ActLogin.this, ActReleaseNotes.class));
                finish();
                break;
            case R.id.button_restart:
                if (validateUrlAndRestart()) {
                    // schedule a relaunch, then kill the process
                    Intent intent = new Intent(this, ActLogin.class);
                    // The alarm fires 1000 ms from now, after the 500 ms process exit below, so
                    // this screen is restarted in a new process that reads the saved URL.
                    // AlarmManager.RTC does not wake a sleeping device.
                    PendingIntent mPendingIntent = CommonUtils.getActivityPendingIntent(this, 123456, intent);
                    AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
                    new Handler().postDelayed(() -> {
                        System.exit(0);
                    }, 500);
                }
                break;
            case R.id.show_onboarding:
                startActivity(OnboardingActivity.newIntent(this));
                break;
            default:
                break;  //do nothing
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Handles Enter or D-pad center on the password field, acting only on key down so that the
        // matching key up does not submit a second time. Returning false still lets the field
        // process the key.
        if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
                || (keyCode == KeyEvent.KEYCODE_ENTER)) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                attemptLogin(false);
            }
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions
            , int[] grantResults) {
        if (requestCode == 3) {
            mLocationClient.checkLocationSettings();
            // Zero is PackageManager.PERMISSION_GRANTED, so only a single granted result refreshes
            // androidId.
            if (grantResults.length == 1 && grantResults[0] == 0) {
                androidId = getAndroidId();

                if (androidId == null) {
                    androidId = "";
                }

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        androidId = getAndroidId();

        if (androidId == null) {
            androidId = "";
        }
    }
}
