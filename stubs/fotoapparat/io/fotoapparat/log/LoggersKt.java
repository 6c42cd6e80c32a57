// Stand-in for io.fotoapparat.log.LoggersKt (Fotoapparat, not served here).
package io.fotoapparat.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public final class LoggersKt {

    private LoggersKt() {
    }

    /** To the Android log, tag "Fotoapparat". */
    public static Logger logcat() {
        return message -> Log.d("Fotoapparat", message);
    }

    /** Appends each message as a line to fotoapparat.log in the app's external (else internal) files folder. */
    public static Logger fileLogger(Context context) {
        File dir = context.getExternalFilesDir(null);
        final File file = new File(dir != null ? dir : context.getFilesDir(), "fotoapparat.log");
        return message -> {
            try (Writer out = new FileWriter(file, true)) {
                out.write(message + "\n");
            } catch (IOException e) {
                Log.w("Fotoapparat", "cannot write " + file, e);
            }
        };
    }

    public static Logger loggers(final Logger... loggers) {
        return message -> {
            for (Logger logger : loggers) {
                logger.log(message);
            }
        };
    }
}
