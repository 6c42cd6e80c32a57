package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import android.app.AlertDialog;

import com.cysavex.Acts.ActHome;
import com.cysavex.Acts.ActLogin;
import com.cysavex.R;
import com.cysavex.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J1: a user logs in on the launcher screen against the server and reaches the home grid. */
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
        assertNotNull(region);
        region.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Ui.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).peekNextStartedActivity();
        assertEquals(ActHome.class.getName(), next.getComponent().getClassName());
    }
}
