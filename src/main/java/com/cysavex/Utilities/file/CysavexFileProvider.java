/*
 * Builds content URIs for local files through FileProvider with the authority package name plus
 * ".fileprovider", taking the context from Cysavex.getContext(). The four static methods have
 * identical bodies. FileProvider.getUriForFile throws IllegalArgumentException when the file lies
 * outside the paths configured for that authority.
 */
package com.cysavex.Utilities.file;

import android.net.Uri;

import com.cysavex.Utilities.audiorecorder.Cysavex;

import androidx.core.content.FileProvider;

import java.io.File;

public class CysavexFileProvider extends FileProvider {
    public static Uri getFileUri(File file) {
        // For a package named a.b the authority is a.b.fileprovider, which must match the
        // provider's authority in the manifest.
        String authority = Cysavex.getContext().getPackageName() + ".fileprovider";
        return FileProvider.getUriForFile(Cysavex.getContext(), authority, file);
    }

    public static Uri getSharedFileUri(File file) {
        String authority = Cysavex.getContext().getPackageName() + ".fileprovider";
        return FileProvider.getUriForFile(Cysavex.getContext(), authority, file);
    }

    public static Uri getExportedFileUri(File file) {
        String authority = Cysavex.getContext().getPackageName() + ".fileprovider";
        return FileProvider.getUriForFile(Cysavex.getContext(), authority, file);
    }

    public static Uri getPackageFileUri(File file) {
        String authority = Cysavex.getContext().getPackageName() + ".fileprovider";
        return FileProvider.getUriForFile(Cysavex.getContext(), authority, file);
    }
}
