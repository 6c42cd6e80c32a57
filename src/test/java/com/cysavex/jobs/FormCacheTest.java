/*
 * Restarts the test server with a state in which the organisation has form caching enabled. It
 * then logs in, starts an app sync and polls until caching has finished. Robolectric only records
 * started services, so the poll runs them by hand on each pass until the forms are listed and
 * cached.
 */
package com.cysavex.jobs;

import static org.junit.Assert.assertTrue;

import com.cysavex.TestCysavex;
import com.cysavex.Ui;
import com.cysavex.Utilities.sync.SyncStarter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Form caching after an app sync (in a JVM of its own: the cache service's running flag is process-wide). */
@RunWith(RobolectricTestRunner.class)
public class FormCacheTest {

    /** Where the organisation has form caching on, the forms are cached in the background after an app sync; they stay listed in their app. */
    @Test
    public void appSyncCachesTheForms() throws Exception {
        TestCysavex.server.stop();
        // The flag is added by text replacement right after "uorg":"Acme", so the server's state
        // must contain that exact text.
        SyncTest.restartServer(TestCysavex.server.stateJson().replace("\"uorg\":\"Acme\"", "\"uorg\":\"Acme\",\"isFormCachingEnable\":true"));
        AppsTest.logIn();
        new SyncStarter().startAppSync();
        Ui.waitUntil(() -> {
            Ui.runStartedServices();
            // Caching is done when app 1 lists both forms and no form has cache status "0".
            return FormData.data().getAppFormsByIds(1, "").size() == 2 && FormData.data().countFormsByCacheStatus("0") == 0;
        });
        // A cached form is stored locked, and no uncached forms remain.
        assertTrue(FormData.data().getStoredForm(10).isLocked());
        assertTrue(FormData.data().getUncachedForms().isEmpty());
    }
}
