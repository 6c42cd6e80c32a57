package com.cysavex.jobs;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysavex.Acts.ActAppHomeNew;
import com.cysavex.R;
import com.cysavex.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/** J50: the calendar of an app, its server events, and an event's details. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    /** The shown view with this text. */
    static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Whether the month grid's day with this number shows its event dot. */
    static boolean marked(View root, String day) {
        View button = find(root, day);
        return button != null && ((ViewGroup) button.getParent()).getChildAt(1).getVisibility() == View.VISIBLE;
    }

    @Test
    public void monthShowsEventAndTapOpensDetails() {
        AppsTest.syncedHome();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActAppHomeNew.class);
        intent.putExtra("com.cysavex.extras.APP_ID", 1);
        ActivityController<ActAppHomeNew> controller = Robolectric.buildActivity(ActAppHomeNew.class, intent).setup().visible();
        ActAppHomeNew screen = controller.get();
        screen.openSection("Calendar"); // the app's Calendar menu item
        shadowOf(Looper.getMainLooper()).idle();
        // back to May 2024, the month of the seed's event
        long months = ChronoUnit.MONTHS.between(LocalDate.of(2024, 5, 1), LocalDate.now().withDayOfMonth(1));
        for (int i = 0; i < months; i++) {
            screen.findViewById(R.id.imageView_previous).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = screen.getWindow().getDecorView();
        // each month passed on the way asked the server in turn; the event's day gets its dot when May's answer is in
        for (int i = 0; !marked(root, "02") && i < 3; i++)
            try { Ui.waitUntil(() -> marked(root, "02")); } catch (AssertionError e) { if (i == 2) throw e; }
        ((View) find(root, "02").getParent()).performClick();
        Ui.waitUntil(() -> find(root, "North gate") != null);

        // the tapped event goes out as Broadcast.Event.Click; the calendar opens the event's details sheet
        ((View) find(root, "North gate").getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("EventDetailsBottomSheet"));
        // the user leaves the screen: its fragments' receivers go with it (the broadcast manager outlives a test)
        controller.pause().stop().destroy();
    }
}
