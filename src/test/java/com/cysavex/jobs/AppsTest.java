package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.cysavex.Acts.ActHome;
import com.cysavex.Acts.ActLogin;
import com.cysavex.R;
import com.cysavex.Ui;

import org.junit.Test;

import app.database.AndromedaDataManager;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J11, J14: after login the app sync brings the user's apps and their forms to the home grid. */
@RunWith(RobolectricTestRunner.class)
public class AppsTest {

    static void logIn() {
        ActLogin login = Robolectric.buildActivity(ActLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.edtUsernameActLogin)).setText("tester@example.com");
        ((EditText) login.findViewById(R.id.edtPasswordActLogin)).setText("secret123");
        login.findViewById(R.id.btnLoginLogin).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
    }

    /** Logs in, opens the home screen and runs the app sync it starts. */
    static ActHome syncedHome() {
        logIn();
        ActHome home = Robolectric.buildActivity(ActHome.class).setup().get();
        Ui.runStartedServices();
        Ui.waitUntil(() -> Ui.showsText(home.getWindow().getDecorView(), "Site Inspections"));
        return home;
    }

    @Test
    public void homeListsTheSyncedApp() {
        syncedHome();
    }

    @Test
    public void appSyncDownloadsTheAppsForms() {
        syncedHome();
        AndromedaDataManager db = new AndromedaDataManager(RuntimeEnvironment.getApplication());
        Ui.waitUntil(() -> "downloaded".equals(db.getApp(1).getDownloadStatus()));
        assertEquals(2, db.getRListByIdAndName(1, "").size());
    }
}
