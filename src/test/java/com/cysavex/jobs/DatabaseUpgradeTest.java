/*
 * Builds an old database by hand: it runs the first seven of the helper's migrations on a new
 * file, stamps it as version 7 and inserts old rows. It then opens the home screen so the app's
 * helper upgrades that file. Afterwards the file is read directly to check that the rows survived
 * and that a later column exists. Last, it checks that the sync menu item still starts
 * SyncService.
 */
package com.cysavex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cysavex.Acts.ActHome;
import com.cysavex.R;
import com.cysavex.Sync.SyncService;
import com.cysavex.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

import app.data.migrations.Migration;
import app.database.AndromedaDataManager;

/** A database left by an older version of the app is brought up to date, its data kept, when the home screen opens; the app sync then starts as usual. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

    @Test
    public void homeUpgradesAnOldDatabase() throws Exception {
        FormData.logInAndSync();
        Context app = RuntimeEnvironment.getApplication();
        // This is the database file name the test expects the home screen to open and upgrade.
        File file = app.getDatabasePath("andromeda.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // MIGRATIONS is a private static array, so it is read by reflection; get(null) works
        // because the field is static.
        Field all = AndromedaDataManager.DatabaseHelper.class.getDeclaredField("MIGRATIONS");
        all.setAccessible(true);
        Migration[] migrations = (Migration[]) all.get(null);
        // Migrations 0 to 6 build the schema as it stood at version 7, and setVersion records 7 as
        // SQLite's user_version, which is where the upgrade starts from.
        for (int i = 0; i < 7; i++) migrations[i].apply(old);
        old.setVersion(7);
        // The row is written without publishedForTestCount; that column is read back after the
        // upgrade and must hold 0.
        old.execSQL("INSERT INTO appsTable (APP_TITLE, APP_VERSION, KEY_BADGE_COUNT) VALUES ('Old app', '1', 0)");
        // a task stored without its JSON data
        old.execSQL("INSERT INTO TaskTable (NAME, TASK_DATA_JSON) VALUES ('Old task', NULL)");
        old.close();

        ActHome home = Robolectric.buildActivity(ActHome.class).setup().get();
        assertTrue(Ui.showsText(home.getWindow().getDecorView(), "Old app"));
        // After every migration has run, the helper reports 34.
        assertEquals(34, AndromedaDataManager.DatabaseHelper.getInstance().getDatabaseVersion());
        // A separate read-only handle inspects the upgraded file as stored, without going through
        // the helper.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor row = db.rawQuery("SELECT APP_TITLE, publishedForTestCount FROM appsTable", null)) {
            assertTrue(row.moveToFirst());
            assertEquals("Old app", row.getString(0));
            assertEquals(0, row.getInt(1));
        }
        try (Cursor row = db.rawQuery("SELECT NAME FROM TaskTable", null)) {
            assertTrue(row.moveToFirst());
            assertEquals("Old task", row.getString(0));
        }
        db.close();
        // Robolectric records started services instead of running them, so the next started
        // service is checked by its class name.
        shadowOf(home).clickMenuItem(R.id.action_sync_apps);
        assertEquals(SyncService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }
}
