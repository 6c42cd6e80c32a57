package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.cysavex.Acts.ActAppHomeNew;
import com.cysavex.Acts.ActForm;
import com.cysavex.Acts.ActTraverseWidgets;
import com.cysavex.Models.AssetFormObject;
import com.cysavex.R;
import com.cysavex.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** J22-J24: the drafts and outbox sections of an app's home, and the records of a form. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    @Before
    public void setUp() {
        FormData.logInAndSync();
    }

    /** Fills the title of a new Inspection and saves it as a draft from the menu. */
    static void saveDraft(String title) {
        ActForm form = Robolectric.buildActivity(ActForm.class, FormData.newRecord(10)).setup().visible().get();
        shadowOf(form).getNextStartedActivity();
        FormData.click(form.getWindow().getDecorView(), "Title");
        Intent next = shadowOf(form).getNextStartedActivity();
        ActTraverseWidgets step = Robolectric.buildActivity(ActTraverseWidgets.class, next).setup().visible().get();
        FormsTest.edit(step.getWindow().getDecorView()).setText(title);
        step.onBackPressed();
        shadowOf(form).receiveResult(next, shadowOf(step).getResultCode(), shadowOf(step).getResultIntent());
        assertTrue(shadowOf(form).clickMenuItem(R.id.menu_save));
    }

    @Test
    public void draftsListOpensSearchesAndDeletes() {
        saveDraft("East gate");
        saveDraft("West wall");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActAppHomeNew.class).putExtra("com.cysavex.extras.APP_ID", 1);
        ActAppHomeNew home = Robolectric.buildActivity(ActAppHomeNew.class, intent).setup().visible().get();
        GridView menu = home.findViewById(R.id.grid_view_bottom_menu);
        menu.performItemClick(menu.getChildAt(3), 3, 3);
        View screen = home.getWindow().getDecorView();
        settle();
        assertTrue(Ui.showsText(screen, "East gate") && Ui.showsText(screen, "West wall"));

        ((SearchView) screen.findViewById(R.id.searchBox)).setQuery("east", false);
        settle();
        assertTrue(Ui.showsText(screen, "East gate"));
        assertFalse(Ui.showsText(screen, "West wall"));

        FormData.click(screen, "East gate");
        settle();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals("East gate", ((AssetFormObject) opened.getSerializableExtra("ASSET_FORM_OBJECT")).getTitle());

        longClick(screen, "East gate");
        screen.findViewById(R.id.item_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitUntil(() -> !Ui.showsText(screen, "East gate"));
        assertEquals(1, FormData.data().getGItemsList(1, "DRAFT", 10, "").size());
    }

    /** Long-clicks the nearest long-clickable view holding this text. */
    static void longClick(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            for (View v = root; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.isLongClickable()) {
                    v.performLongClick();
                    return;
                }
            }
        }
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) longClick(((ViewGroup) root).getChildAt(i), text);
    }

    /** Runs the main looper with its clock going (lists set their adapter after 50 ms) while the server answers. */
    static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }
}
