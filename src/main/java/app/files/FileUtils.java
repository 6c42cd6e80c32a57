/*
 * Helpers for documents picked through content URIs. getFilePath tries to turn a URI into a
 * readable filesystem path, getFileInfo asks the provider for display name and size, and
 * copyStream copies bytes between streams. getFilePath returns either a real path or one of two
 * marker strings, so callers must check for the markers before opening the result as a file.
 * getFileInfo runs its own query and does not depend on getFilePath.
 */
package app.files;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Name and size of a picked document as its provider reports them.
     */
    public static class FileInfo {
        private final String fileExtension;
        private final double fileSize;

        public FileInfo(String fileExtension, double fileSize) {
            this.fileExtension = fileExtension;
            this.fileSize = fileSize;
        }

        public String getFileExtension() {
            return fileExtension;
        }

        /**
         * In bytes; 0 when the provider does not know it.
         */
        public double getFileSize() {
            return fileSize;
        }
    }

    /**
     * Copies until end of stream in 1024-byte chunks. It neither flushes nor closes either stream,
     * so the caller owns both.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * A readable file path for a picked document. Instead of a path it returns "fromGoogleDrive"
     * for Drive documents (not on the device) and "fromRecentProvider" for any other document that
     * has no readable path; the caller then reads those through the content resolver.
     */
    public static String getFilePath(Context context, Uri uri) {
        // A file URI already carries its path, which is returned without the readability check
        // applied below.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String authority = uri.getAuthority();
        // Drive documents are matched by authority prefix before any query, so no path lookup is
        // tried for them.
        if (authority != null && authority.startsWith("com.google.android.apps.docs")) {
            return "fromGoogleDrive";
        }
        String path = null;
        if ("com.android.externalstorage.documents".equals(authority) && DocumentsContract.isDocumentUri(context, uri)) {
            // A document ID such as "primary:Download/a.pdf" maps to the external storage
            // directory plus "/Download/a.pdf". Other volumes leave path null and fall through to
            // the marker.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                path = Environment.getExternalStorageDirectory() + "/" + split[1];
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Asks the provider for the MediaStore DATA column. A provider without it gives index
            // -1 or throws, and both leave path null; the cursor closes either way.
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index >= 0) path = cursor.getString(index);
                }
            } catch (RuntimeException e) {
                // The provider has no data column.
            }
        }
        // A path is returned only if the file is readable now, so a stale DATA path or a missing
        // permission yields "fromRecentProvider".
        if (path != null && new File(path).canRead()) {
            return path;
        }
        return "fromRecentProvider";
    }

    /**
     * The extension comes from the display name, or from the MIME type when the name has none.
     */
    public static FileInfo getFileInfo(Context context, Uri uri) {
        String name = null;
        // Stays 0 when the provider has no SIZE column or reports null there.
        double size = 0;
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (nameIndex >= 0) name = cursor.getString(nameIndex);
                if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) size = cursor.getLong(sizeIndex);
            }
        }
        String extension = null;
        // Takes the text after the last dot, so "report.final.pdf" gives "pdf". A name ending in a
        // dot gives "", which the MIME fallback below then replaces.
        if (name != null && name.lastIndexOf('.') >= 0) {
            extension = name.substring(name.lastIndexOf('.') + 1);
        }
        if (extension == null || extension.isEmpty()) {
            // Also covers names with no dot: a display name "scan" of type application/pdf gets
            // "pdf".
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        }
        return new FileInfo(extension, size);
    }
}
