/*
 * Drives the login and reset-password screens through Robolectric, with TestCysavex.server acting
 * as the backend. Robolectric only records the activities a screen starts, so each test reads the
 * recorded intent and builds the next screen from it. A send runs off the main thread, so each
 * test keeps the dialog that was showing before the click. It then waits until a different dialog
 * is the latest, which means the server's answer has been posted back.
 */
package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.cysavex.Acts.ActLogin;
import com.cysavex.Acts.ActResetPassword;
import com.cysavex.R;
import com.cysavex.TestCysavex;
import com.cysavex.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.core.settings.ApiPreferences;

/** The login screen's server editor, the password reset and the sign-up links. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** The editor belongs to the "local" build; this build is "release", so the address is the saved setting. */
    @Test
    public void serverAddressEditorHiddenInThisBuild() {
        // setup() takes the screen through create, start and resume, so its views and listeners
        // are in place.
        ActLogin login = Robolectric.buildActivity(ActLogin.class).setup().get();
        assertEquals(View.GONE, login.findViewById(R.id.linear_layout_update_and_restart_container).getVisibility());
        // The restart button gets no click listener in this build, so it can do nothing even if
        // shown.
        assertFalse(login.findViewById(R.id.button_restart).hasOnClickListeners());
        // The saved API address must be the test server's base URL; otherwise every request in
        // these tests would miss it.
        assertEquals(TestCysavex.server.baseUrl(), new ApiPreferences(login).getApiBaseUrl());
    }

    /** Forgot password opens the reset screen; the server records the request; OK closes the screen. */
    @Test
    public void resetPasswordSendsLinkAndCloses() {
        ActLogin login = Robolectric.buildActivity(ActLogin.class).setup().get();
        login.findViewById(R.id.btnForgotPasswordActLogin).performClick();
        // Recorded only; the reset screen is built from this intent below.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ActResetPassword.class.getName(), next.getComponent().getClassName());

        // Built from the recorded intent, so the reset screen gets any extras that login passed.
        ActResetPassword reset = Robolectric.buildActivity(ActResetPassword.class, next).setup().get();
        ((EditText) reset.findViewById(R.id.edtUserEmailActResetPassword)).setText("tester@example.com");
        // Compared by identity below, so a dialog from an earlier step cannot satisfy the wait.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        reset.findViewById(R.id.btnSendResetPasswordLinkActResetPassword).performClick();
        // The dialog appears only once the server answers and the result reaches the main looper.
        Ui.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Email sent successfully", shadowOf(sent).getTitle().toString());
        // (?s) lets . match line breaks in the state JSON; the address must be the first field of
        // the first recorded reset.
        assertTrue(TestCysavex.server.stateJson().matches("(?s).*\"resets\":\\[\\{\"email\":\"tester@example.com\".*"));

        // The negative button is the OK that closes the screen.
        sent.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Finishing follows the click through posted work, so it is waited for.
        Ui.waitUntil(reset::isFinishing);
    }

    /** A malformed address is refused before sending; an address the server does not know gets its message. */
    @Test
    public void resetPasswordRefusesBadAndUnknownEmail() {
        // Built with no intent, as if opened directly.
        ActResetPassword reset = Robolectric.buildActivity(ActResetPassword.class).setup().get();
        EditText email = reset.findViewById(R.id.edtUserEmailActResetPassword);
        email.setText("nobody@");
        reset.findViewById(R.id.btnSendResetPasswordLinkActResetPassword).performClick();
        // No wait is needed: the address format is checked before any request, and the dialog
        // shows during the click.
        assertEquals("Please enter valid email id and try again.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Kept so the wait below notices the server's answer rather than this refusal.
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        email.setText("nobody@example.com");
        reset.findViewById(R.id.btnSendResetPasswordLinkActResetPassword).performClick();
        Ui.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != refused);
        assertEquals("No account with this email", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // An unknown address leaves the screen open for another try.
        assertFalse(reset.isFinishing());
    }

    /** "No account" and "sign up" open the browser. */
    @Test
    public void signUpLinksOpenTheBrowser() {
        ActLogin login = Robolectric.buildActivity(ActLogin.class).setup().get();
        login.findViewById(R.id.btnNoAccountActLogin).performClick();
        Intent browse = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        // This link goes to a fixed address, not to the configured server.
        assertEquals("http://www.fieldmate.example/", browse.getDataString());

        ActResetPassword reset = Robolectric.buildActivity(ActResetPassword.class).setup().get();
        reset.findViewById(R.id.tvSignUpActResetPassword).performClick();
        browse = shadowOf(reset).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        // The reset screen's sign-up link is built from the configured server address plus a path.
        assertEquals(TestCysavex.server.baseUrl() + "/signup/", browse.getDataString());
    }
}
