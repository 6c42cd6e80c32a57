package app.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class InstallationId {
    private static String installationId;

    // Returns the cached id if available; otherwise reads it from the INSTALLATION file, creating and saving that file first if it does not exist.
    public synchronized static String getInstallationId(Context context) {
        // The id is read from disk once and then cached for the life of the process. synchronized
        // keeps two threads from both creating the file.
        if (installationId == null) {
            File installation = new File(context.getFilesDir(), "INSTALLATION");
            try {
                if (!installation.exists())
                    writeInstallationFile(installation);
                installationId = readFile(installation);
            } catch (Exception e) {
                // The random fallback is cached, but the exception is still thrown, so later calls
                // return that cached id and skip the file.
                installationId = UUID.randomUUID().toString();
                throw new RuntimeException(e);
            }
        }
        return installationId;
    }

// Reader and writer of the installation file

    private static String readFile(File file) throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        // Both writing and reading use the platform default charset, which round-trips the ASCII
        // UUID text.
        return new String(bytes);
    }

    private static void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        String id = UUID.randomUUID().toString();
        out.write(id.getBytes());
        out.flush();
        out.close();
    }

}
