/*
 * Opens an app's calendar section on a phone-sized screen and steps back month by month to the
 * seed event's month. Each step triggers a server request. Helpers find views by text, using
 * AppsTest.find, and tap them through the nearest clickable ancestor, idling the main looper so
 * the effects of a tap land before the next check. The test then walks from the month grid to the
 * day's event list, the details sheet, and the week and day views. Each view is picked from the
 * popup opened by the filter button.
 */
package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.Acts.ActAppHomeNew;
import com.cysavex.Acts.fragments.DayFragment;
import com.cysavex.Acts.fragments.WeekFragment;
import com.cysavex.R;
import com.cysavex.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/** The calendar of an app, its server events, and an event's details. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    /** Whether the month grid's day with this number shows its event dot. */
    static boolean marked(View root, String day) {
        // Assumes the event dot is the second child of the day label's parent; false when the day
        // is not shown.
        View button = AppsTest.find(root, day);
        return button != null && ((ViewGroup) button.getParent()).getChildAt(1).getVisibility() == View.VISIBLE;
    }

    /** Taps the shown view with this text as a finger does: the nearest clickable view that holds it takes the tap. */
    static void tap(View root, String text) {
        View view = AppsTest.find(root, text);
        while (view != null && !view.isClickable()) view = view.getParent() instanceof View ? (View) view.getParent() : null;
        assertNotNull("nothing takes a tap on " + text, view);
        view.performClick();
        // Runs what the click posted before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the view mode popup under the filter button and taps the mode; that view lists the event. */
    static void viewMode(ActAppHomeNew screen, String mode, Class<? extends Fragment> view) {
        screen.findViewById(R.id.imageView_filter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup just opened is the application's latest one; the mode is tapped inside its
        // content.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), mode);
        Ui.waitUntil(() -> {
            Fragment shown = screen.getSupportFragmentManager().findFragmentByTag("FRAG_CAL_TAG");
            // Both are needed: the fragment can be swapped in before its events are listed.
            return view.isInstance(shown) && AppsTest.find(shown.getView(), "North gate") != null;
        });
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp") // a phone's screen
    public void monthShowsEventAndTapOpensDetails() {
        AppsTest.syncedHome();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActAppHomeNew.class);
        intent.putExtra("com.cysavex.extras.APP_ID", 1);
        // visible() attaches the window, so views get measured and laid out; the height checks
        // below need that.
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
        // the whole month is laid out at once, and the event's day shows its dot
        RecyclerView grid = screen.findViewById(R.id.recycler_view_calendar);
        // Every day cell has a child view, so no row is left out of the layout.
        assertEquals(grid.getAdapter().getItemCount(), grid.getChildCount());
        // The last row ends inside the grid: the month fits a phone screen without scrolling.
        assertTrue(grid.getChildAt(grid.getChildCount() - 1).getBottom() <= grid.getHeight());
        View dot = ((ViewGroup) AppsTest.find(root, "02").getParent()).getChildAt(1);
        // A height above zero means the dot was laid out, and a background means it is drawn.
        assertTrue(dot.getHeight() > 0 && dot.getBackground() != null);
        tap(root, "02");
        // Tapping the day lists its events in the calendar below the grid.
        Ui.waitUntil(() -> AppsTest.find(root, "North gate") != null);
        // the event's name and time stand in the row that its status colours
        assertEquals(R.id.ll_event, ((View) AppsTest.find(root, "North gate").getParent()).getId());

        // the tapped event goes out as Broadcast.Event.Click; the calendar opens the event's details sheet
        tap(root, "North gate");
        // The sheet is found by its tag, so it was added through the fragment manager.
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("EventDetailsBottomSheet"));
        // the view mode popup switches to the week and the day of the tapped date, each listing its event
        viewMode(screen, "Week", WeekFragment.class);
        // Runs after the week view; both take the date that was tapped.
        viewMode(screen, "Day", DayFragment.class);
        // the day view names the tapped day, in its own text and in the calendar's header
        assertEquals("Thursday, 2 May 2024", ((TextView) screen.findViewById(R.id.textView_day_date)).getText().toString());
        assertEquals("Thursday, 2 May 2024", ((TextView) screen.findViewById(R.id.textView_date)).getText().toString());
        // the user leaves the screen: its fragments' receivers go with it (the broadcast manager outlives a test)
        controller.pause().stop().destroy();
    }
}
