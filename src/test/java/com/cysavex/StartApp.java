/*
 * Starts the app under Robolectric as the launcher would, then draws the activity's window into a
 * bitmap and saves it as a PNG. The package manager's launch intent names the activity class, and
 * activityClass loads that class by reflection. The activity is then driven to a visible state
 * before drawing, so its views have sizes.
 */
package com.cysavex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app as Android does (the manifest's Application, then the LAUNCHER activity) against
 * the replacement server, and writes what it shows to target/screenshots/start.png.
 * Run: mvn -B -ntp test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws IOException {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup runs create, start and resume, and visible attaches the window so the decor view
        // is measured and laid out, which the bitmap size depends on.
        Activity activity = Robolectric.buildActivity(activityClass(launch), launch).setup().visible().get();
        View root = activity.getWindow().getDecorView().getRootView();
        // createBitmap throws on a width or height of zero, so a window that was not laid out
        // fails here.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File out = new File("target/screenshots/start.png");
        // The result of mkdirs is not checked; if the folder is still missing, opening the stream
        // fails instead.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Started " + activity.getClass().getName() + "; screenshot: " + out.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent launch) {
        try {
            // The class name comes from the component the launch intent resolved to; the cast to
            // an Activity class is unchecked.
            return (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
