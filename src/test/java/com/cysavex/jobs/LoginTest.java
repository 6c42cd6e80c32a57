/*
 * Exercises the login screen against the test server that TestCysavex runs. Each test types
 * credentials, clicks login and answers the dialogs that follow in order. Ui.waitUntil waits while
 * requests run in the background. Success is a started ActHome intent; failure is a dialog with no
 * started activity. post logs the same user in from a second device straight over HTTP, so the
 * server already holds a session elsewhere.
 */
package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import android.app.AlertDialog;

import com.cysavex.Acts.ActHome;
import com.cysavex.Acts.ActLogin;
import com.cysavex.R;
import com.cysavex.TestCysavex;
import com.cysavex.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** A user logs in on the launcher screen against the server and reaches the home grid. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void logsInAndReachesHome() {
        ActivityController<ActLogin> controller = Robolectric.buildActivity(ActLogin.class).setup();
        ActLogin login = controller.get();
        ((EditText) login.findViewById(R.id.edtUsernameActLogin)).setText("tester@example.com");
        ((EditText) login.findViewById(R.id.edtPasswordActLogin)).setText("secret123");
        login.findViewById(R.id.btnLoginLogin).performClick();

        // No push token can be had here: the app asks to go on without one.
        AlertDialog region = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog must be there before anything else can go on.
        assertNotNull(region);
        region.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // peek leaves the intent queued, so it can be read again on the next line.
        Ui.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).peekNextStartedActivity();
        assertEquals(ActHome.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void refusesMalformedEmailEmptyPasswordAndWrongPassword() {
        ActLogin login = Robolectric.buildActivity(ActLogin.class).setup().get();
        // An address without a top-level domain is refused at once, with a titled dialog and no
        // waiting.
        type(login, "tester@example", "secret123");
        assertEquals("Invalid email", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // An empty password is refused the same way.
        type(login, "tester@example.com", "");
        assertEquals("Invalid password", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // Well-formed input passes the local checks and brings up the same go-on dialog as a real
        // login; its positive button sends the request.
        type(login, "tester@example.com", "wrong");
        AlertDialog region = ShadowAlertDialog.getLatestAlertDialog();
        region.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Dialogs are compared by identity, so this waits for the server's answer to open a new
        // one.
        Ui.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != region);
        assertEquals("Invalid email or password", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A refused login starts no screen.
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void forcesLoginWhenLoggedInOnAnotherDevice() throws IOException {
        // A login from device other-phone with force_login, so the server holds this user's
        // session on another device.
        post("/api/v2/login/", "username=tester%40example.com&password=secret123&device_id=other-phone&force_login=true");
        ActLogin login = Robolectric.buildActivity(ActLogin.class).setup().get();
        type(login, "tester@example.com", "secret123");
        AlertDialog region = ShadowAlertDialog.getLatestAlertDialog();
        region.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != region);
        AlertDialog elsewhere = ShadowAlertDialog.getLatestAlertDialog();
        // The second dialog reports the session on another device, and no screen has started yet.
        assertEquals("You are logged in on another device", shadowOf(elsewhere).getMessage().toString());
        assertNull(shadowOf(login).peekNextStartedActivity());

        // Confirming leads to one more dialog; its positive button finishes the login, which then
        // reaches ActHome.
        elsewhere.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != elsewhere);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(ActHome.class.getName(), shadowOf(login).peekNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Fills both fields and clicks login; callers read whichever dialog results.
     */
    private static void type(ActLogin login, String email, String password) {
        ((EditText) login.findViewById(R.id.edtUsernameActLogin)).setText(email);
        ((EditText) login.findViewById(R.id.edtPasswordActLogin)).setText(password);
        login.findViewById(R.id.btnLoginLogin).performClick();
    }

    /** Another device talking to the server. */
    static void post(String path, String form) throws IOException {
        // Goes straight to the test server's base URL, with no app code in between.
        HttpURLConnection connection = (HttpURLConnection) new URL(TestCysavex.server.baseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Fails the caller's test unless the server answers 200.
        assertEquals(200, connection.getResponseCode());
        // The body is read to the end so that the exchange completes.
        connection.getInputStream().readAllBytes();
    }
}
