/*
 * Thin forwards to CommonUtils for blank checks and deleting stored files by name.
 */
package app.util;

public class StringUtils {

    public static boolean isBlank(String string) {
        return CommonUtils.isBlank(string);
    }

    /**
     * Deletes the named file from the app storage directory, with its download record.
     */
    public static void deleteFile(String fileName) {
        CommonUtils.deleteFileByName(fileName);
    }
}
