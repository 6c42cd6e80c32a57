package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.cysavex.Acts.ActLogin;
import com.cysavex.Acts.ActSettings;
import com.cysavex.Acts.ActWeb;
import com.cysavex.Acts.HostAppLogsActivity;
import com.cysavex.R;
import com.cysavex.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** I. Other tools: the web page (J58), activity logs (J59), downloads (J60), analytics (J61), server states (J62). */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /** J58: the privacy policy on the settings screen opens in the app's web page screen. */
    @Test
    public void privacyPolicyOpensInWebPage() {
        ActSettings settings = Robolectric.buildActivity(ActSettings.class).setup().get();
        settings.findViewById(R.id.button_privacy_policy).performClick();
        Intent page = shadowOf(settings).getNextStartedActivity();
        assertEquals(ActWeb.class.getName(), page.getComponent().getClassName());

        ActWeb web = Robolectric.buildActivity(ActWeb.class, page).setup().get();
        assertEquals("Privacy Policy", web.getTitle().toString());
        WebView view = web.findViewById(R.id.webView);
        assertEquals("https://www.company.example/privacy", shadowOf(view).getLastLoadedUrl());
        assertEquals(true, view.getSettings().getJavaScriptEnabled());
    }

    /** J59: the logs screen shows the local counts and, once the server answers /getAxoLogs/, its submitted and done tiles. */
    @Test
    public void logsScreenShowsServerTiles() {
        logIn();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), HostAppLogsActivity.class)
                .putExtra("com.cysavex.extras.APP_ID", 1).putExtra("com.cysavex.extras.FORM_ID", 10);
        HostAppLogsActivity logs = Robolectric.buildActivity(HostAppLogsActivity.class, open).setup().get();
        assertEquals("0", ((TextView) logs.findViewById(R.id.tv_draftCount)).getText().toString());

        TextView label = logs.findViewById(R.id.tvRecordsSubmittedLabel);
        Ui.waitUntil(() -> logs.getString(R.string.records_submitted).contentEquals(label.getText()));
        // R1, the seeded record the tester submitted to form 10.
        assertEquals("1", ((TextView) logs.findViewById(R.id.tv_recordsSubmittedCount)).getText().toString());
    }

    /** Signs in on the login screen, as a user does, so the app holds a server session. */
    static void logIn() {
        ActLogin login = Robolectric.buildActivity(ActLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.edtUsernameActLogin)).setText("tester@example.com");
        ((EditText) login.findViewById(R.id.edtPasswordActLogin)).setText("secret123");
        login.findViewById(R.id.btnLoginLogin).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
    }
}
