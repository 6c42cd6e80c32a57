/*
 * Checks the introductory screens: release notes reached from settings, the three-page onboarding
 * opened from login, and the home screen's tap-target prompt for a user marked for onboarding.
 * Tests move between activities by waiting for each started intent with SessionTest.waitForStarted
 * and building the next activity from it. The prompt is found as a child of the home window's
 * decor view, and the prompt test checks that no service starts until its target is tapped.
 */
package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.cysavex.Acts.ActHome;
import com.cysavex.Acts.ActLogin;
import com.cysavex.Acts.ActReleaseNotes;
import com.cysavex.Acts.ActSettings;
import com.cysavex.Acts.OnboardingActivity;
import com.cysavex.R;
import com.cysavex.Sync.SyncService;
import com.cysavex.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.settings.UserPreferences;
import app.onboarding.OnboardingState;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/** Release notes and onboarding. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    /** Settings' version opens the release notes (the login screen's version button is hidden in this build); accept returns to login. */
    @Test
    public void releaseNotesAcceptedReturnToLogin() {
        ActLogin login = Robolectric.buildActivity(ActLogin.class).setup().get();
        // The login screen's release-notes button is hidden, so the notes are reached from
        // settings instead.
        assertEquals(View.GONE, login.findViewById(R.id.btnReleaseNotes).getVisibility());

        ActHome home = SessionTest.loggedInHome();
        // Drawer item 5 opens settings.
        SessionTest.drawerItem(home, 5);
        ActSettings settings = Robolectric.buildActivity(ActSettings.class, SessionTest.waitForStarted(home, ActSettings.class)).setup().get();
        settings.findViewById(R.id.test_version).performClick();
        ActReleaseNotes notes = Robolectric.buildActivity(ActReleaseNotes.class, SessionTest.waitForStarted(settings, ActReleaseNotes.class)).setup().get();
        View root = notes.getWindow().getDecorView();
        assertTrue(Ui.showsText(root, "Build 664"));
        // The feature text begins with "What's new".
        assertTrue(((android.widget.TextView) notes.findViewById(R.id.release_note_feature)).getText().toString().startsWith("What's new"));

        notes.findViewById(R.id.release_btn_dialog).performClick();
        SessionTest.waitForStarted(notes, ActLogin.class);
        assertTrue(notes.isFinishing());
        // Accepting starts login, finishes the notes screen and records in preferences that the
        // notes were seen.
        assertTrue(new UserPreferences(notes).isReleaseNote());
    }

    /** The login screen's link opens the three-page intro; next pages through it, done closes it. */
    @Test
    public void onboardingPagesThrough() {
        ActLogin login = Robolectric.buildActivity(ActLogin.class).setup().get();
        login.findViewById(R.id.show_onboarding).performClick();
        OnboardingActivity intro = Robolectric.buildActivity(OnboardingActivity.class, SessionTest.waitForStarted(login, OnboardingActivity.class)).setup().visible().get();
        ViewPager pager = intro.findViewById(R.id.onboarding_viewpager);
        View root = intro.getWindow().getDecorView();
        assertTrue(Ui.showsText(root, "Create an account"));
        // On the first page Done is hidden.
        assertEquals(View.GONE, intro.findViewById(R.id.done_button).getVisibility());

        intro.findViewById(R.id.next_button).performClick();
        intro.findViewById(R.id.next_button).performClick();
        // Two Next taps reach index 2, the last of three pages; the test waits because the page
        // change may not be immediate.
        Ui.waitUntil(() -> pager.getCurrentItem() == 2);
        assertTrue(Ui.showsText(root, "Fill and submit forms"));
        // On the last page Next is hidden and Done takes its place.
        assertEquals(View.GONE, intro.findViewById(R.id.next_button).getVisibility());

        intro.findViewById(R.id.done_button).performClick();
        assertTrue(intro.isFinishing());
    }

    /** A user the server marks for onboarding gets no automatic app sync but a prompt on the sync button, which syncs. */
    @Test
    public void homePromptLeadsANewUserToSync() {
        Intent toHome = SessionTest.logIn();
        // What the login of a user the server marks eligible and not completed leaves (UserOrgJSONParser).
        OnboardingState.resetOnboardingProgress(RuntimeEnvironment.getApplication(), true);
        ActHome home = Robolectric.buildActivity(ActHome.class, toHome).setup().visible().get();
        // The prompt is added after the home screen appears, so the test waits for it.
        Ui.waitUntil(() -> prompt(home) != null);
        assertEquals("Sync your apps", prompt(home).getPromptOptions().getPrimaryText().toString());
        // No service has started, so the app sync did not run on its own.
        assertNull(shadowOf(home).peekNextStartedService());

        prompt(home).getPromptOptions().getTargetView().performClick();
        Ui.waitUntil(() -> shadowOf(home).peekNextStartedService() != null);
        // Tapping the prompt's target view starts SyncService.
        assertEquals(SyncService.class.getName(), shadowOf(home).peekNextStartedService().getComponent().getClassName());
    }

    /**
     * Searches the decor's children from the last one added for the prompt view; returns null
     * while none is shown.
     */
    private static MaterialTapTargetPrompt.PromptView prompt(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = decor.getChildCount() - 1; i >= 0; i--)
            if (decor.getChildAt(i) instanceof MaterialTapTargetPrompt.PromptView) return (MaterialTapTargetPrompt.PromptView) decor.getChildAt(i);
        return null;
    }
}
