package com.cysavex.Utilities.file;

import android.net.Uri;

import com.cysavex.Utilities.audiorecorder.Cysavex;

import e.i.e.b;

import java.io.File;

/**
 * Builds content uris under the authority "<package name>.fileprovider", which must match the
 * provider's declared authority.
 */
public class CysavexFileProvider extends b {
    /**
     * All four getters build the uri the same way and differ only in name.
     */
    public static Uri getFileUri(File file) {
        String authority = Cysavex.getContext().getPackageName() + ".fileprovider";
        return b.e(Cysavex.getContext(), authority, file);
    }

    public static Uri getSharedFileUri(File file) {
        String authority = Cysavex.getContext().getPackageName() + ".fileprovider";
        return b.e(Cysavex.getContext(), authority, file);
    }

    public static Uri getExportedFileUri(File file) {
        String authority = Cysavex.getContext().getPackageName() + ".fileprovider";
        return b.e(Cysavex.getContext(), authority, file);
    }

    public static Uri getPackageFileUri(File file) {
        String authority = Cysavex.getContext().getPackageName() + ".fileprovider";
        return b.e(Cysavex.getContext(), authority, file);
    }
}
