package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.cysavex.Acts.ActSettings;
import com.cysavex.Acts.ActWeb;
import com.cysavex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
