/*
 * Drives what a logged-in user does from the home screen: logout with a live or an expired
 * session, exit, availability status, and the profile. The static helpers chain together. logIn
 * fills the login screen, confirms its dialog and returns the intent ActHome was started with;
 * loggedInHome builds ActHome from that intent. waitForStarted pulls that intent from an
 * activity's started-activity queue, and drawerItem clicks a drawer entry by adapter position.
 * Server effects are checked by matching the server's state JSON as text, with contains or with
 * regular expressions.
 */
package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.Acts.ActHome;
import com.cysavex.Acts.ActLogin;
import com.cysavex.Acts.MyProfile;
import com.cysavex.Acts.fragments.UserStatusDialog;
import com.cysavex.R;
import com.cysavex.TestCysavex;
import com.cysavex.Ui;

import org.junit.Test;

import java.io.IOException;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.core.settings.UserPreferences;
import app.util.InstallationId;

/** What a logged-in user does from the home screen's drawer and toolbar. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /** Drawer "Logout", confirmed: the server ends the session, the app forgets the user and shows the login screen. */
    @Test
    public void logsOutBackToLogin() throws IOException {
        // Resets first so that the device_id found below can only come from this test's login.
        TestCysavex.resetServer();
        ActHome home = loggedInHome();
        // The server records the session under the installation id, so finding it before logout
        // and not after shows that the server ended that session.
        String device = "\"device_id\":\"" + InstallationId.getInstallationId(home) + "\"";
        assertTrue(TestCysavex.server.stateJson().contains(device));
        // Adapter position 6 is Logout, and the tests also use 7 for Exit and 2 for My profile.
        // Reordering the drawer changes these numbers.
        drawerItem(home, 6);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // waitForStarted drains home's started intents until it finds the one for ActLogin.
        waitForStarted(home, ActLogin.class);
        assertFalse(new UserPreferences(home).isLoggedIn());
        assertTrue(home.isFinishing());
        assertFalse(TestCysavex.server.stateJson().contains(device));
    }

    /** A session the server no longer knows: the app says so and goes back to the login screen. */
    @Test
    public void logoutWithExpiredSessionAsksToLogInAgain() throws IOException {
        ActHome home = loggedInHome();
        // Resetting after login removes the session the app still holds, so the logout request
        // reaches a server that does not know it.
        TestCysavex.resetServer();
        drawerItem(home, 6);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Polls because the dialog only appears after the server's reply. contentEquals compares
        // the title as a CharSequence.
        Ui.waitUntil(() -> "Session expired".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForStarted(home, ActLogin.class);
        assertFalse(new UserPreferences(home).isLoggedIn());
    }

    /** Drawer "Exit", confirmed, closes the app's task; the login screen's exit button is for the "custom_os" build only. */
    @Test
    public void exitsTheApp() {
        ActHome home = loggedInHome();
        drawerItem(home, 7);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitUntil(home::isFinishing);

        // A login screen built fresh in the default build; its exit button must be gone.
        ActLogin login = Robolectric.buildActivity(ActLogin.class).setup().get();
        assertEquals(View.GONE, login.findViewById(R.id.btnExitApp).getVisibility());
    }

    /** The toolbar's status button opens the sheet with both cards; a tapped "unavailable" goes to the server; the home screen reads it back. */
    @Test
    public void changesAvailabilityStatus() throws IOException {
        TestCysavex.resetServer();
        ActHome home = loggedInHome();
        home.findViewById(R.id.toggle_button_user_status).performClick();
        // The sheet is added as a fragment after the click, so the test waits for its tag before
        // reading it.
        Ui.waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag("change_user_status_bottom_sheet") != null);
        UserStatusDialog sheet = (UserStatusDialog) home.getSupportFragmentManager().findFragmentByTag("change_user_status_bottom_sheet");
        // The cards live in the sheet's own dialog window, not in home's view tree.
        View cards = sheet.getDialog().getWindow().getDecorView();
        assertTrue(Ui.showsText(cards, "Available"));
        FormData.click(cards, "Unavailable");

        // The app keeps the status as a lowercase string once the change has gone through.
        Ui.waitUntil(() -> "unavailable".equals(new UserPreferences(home).getUserStatus()));
        // The regex finds the user's entry by email and requires "status":0 before the next
        // closing brace, so on the server unavailable is stored as 0.
        assertTrue(TestCysavex.server.stateJson().matches("(?s).*\"email\":\"tester@example.com\"[^}]*\"status\":0.*"));
        assertNull(home.getSupportFragmentManager().findFragmentByTag("change_user_status_bottom_sheet"));

        // A wrong local value is written so that the next wait can only pass if a new home screen
        // fetches the status from the server and overwrites it.
        new UserPreferences(home).setUserStatus("available");
        Robolectric.buildActivity(ActHome.class).setup();
        Ui.waitUntil(() -> "unavailable".equals(new UserPreferences(home).getUserStatus()));
    }

    /** Without a network the status can't be changed, and the app says so. */
    @Test
    public void statusNeedsNetwork() {
        ActHome home = loggedInHome();
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection. The dialog then appears without
        // any wait.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        home.findViewById(R.id.toggle_button_user_status).performClick();
        assertEquals("Your status cannot be changed without an internet connection.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Drawer "My profile" shows the logged-in user's name, initials, email and organisation. */
    @Test
    public void showsMyProfile() {
        ActHome home = loggedInHome();
        drawerItem(home, 2);
        // Robolectric does not launch started activities, so MyProfile is built from the intent
        // home started.
        MyProfile profile = Robolectric.buildActivity(MyProfile.class, waitForStarted(home, MyProfile.class)).setup().get();
        View root = profile.getWindow().getDecorView();
        assertTrue(Ui.showsText(root, "Test User"));
        // "TU" is the pair of initials taken from "Test User".
        assertTrue(Ui.showsText(root, "TU"));
        assertTrue(Ui.showsText(root, "tester@example.com"));
        assertTrue(Ui.showsText(root, "Acme"));
    }

    static ActHome loggedInHome() {
        // Building ActHome from the login's intent gives it the extras that a real launch after
        // login carries.
        return Robolectric.buildActivity(ActHome.class, logIn()).setup().get();
    }

    /** Logs in on the login screen; returns the intent it starts ActHome with. */
    static Intent logIn() {
        // setup runs create through resume, so the views exist before they are filled.
        ActLogin login = Robolectric.buildActivity(ActLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.edtUsernameActLogin)).setText("tester@example.com");
        ((EditText) login.findViewById(R.id.edtPasswordActLogin)).setText("secret123");
        login.findViewById(R.id.btnLoginLogin).performClick();
        // After the login click the screen shows an alert dialog, and its positive button must be
        // pressed before ActHome is started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return waitForStarted(login, ActHome.class);
    }

    static void drawerItem(ActHome home, int position) {
        RecyclerView drawer = home.findViewById(R.id.RecyclerViewDrawerActHome);
        // findViewHolderForAdapterPosition returns null for an item that is not laid out, so the
        // position must be on screen in the drawer.
        drawer.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static Intent waitForStarted(Activity activity, Class<?> type) {
        // A one-element array lets the lambda hand back its result, because locals captured by a
        // lambda must be effectively final.
        Intent[] found = new Intent[1];
        Ui.waitUntil(() -> {
            // Pops started intents one at a time. Intents of other types are consumed and lost to
            // later calls, while intents behind the match stay queued.
            for (Intent next; found[0] == null && (next = shadowOf(activity).getNextStartedActivity()) != null; )
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) found[0] = next;
            // waitUntil repeats the lambda, so an intent started after the first poll is picked up
            // on a later one.
            return found[0] != null;
        });
        return found[0];
    }
}
