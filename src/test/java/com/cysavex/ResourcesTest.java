/*
 * Checks under Robolectric that the app's resources resolve at run time. AppTheme's colorPrimary
 * must equal the ColorPrimary color and app_name must have the expected text. A drawable id given
 * as an integer literal must set a view background through ViewBackgrounds.
 */
package com.cysavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.util.ViewBackgrounds;

/** The resource pipeline: the app's theme, strings and pinned drawable ids resolve at run time. */
@RunWith(RobolectricTestRunner.class)

public class ResourcesTest {

    @Test
    public void appThemeAndPinnedDrawableResolve() {
        Application app = RuntimeEnvironment.getApplication();
        // Attributes resolve through a context's theme, so the application is wrapped in AppTheme
        // first.
        ContextThemeWrapper themed = new ContextThemeWrapper(app, R.style.AppTheme);
        TypedValue primary = new TypedValue();
        // resolveRefs true follows a reference to a color resource and leaves the final color in
        // data for the next comparison.
        assertTrue(themed.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, primary, true));
        assertEquals(app.getResources().getColor(R.color.ColorPrimary, null), primary.data);
        assertEquals("Cysavex", app.getString(R.string.app_name));

        View view = new View(themed);
        ViewBackgrounds.setBackgroundById(view, 2131231536);
        // Only that a background exists is checked, not which drawable it is.
        assertNotNull(view.getBackground());
    }
}
