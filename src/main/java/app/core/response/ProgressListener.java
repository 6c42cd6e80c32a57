/*
 * Receives upload progress; uploadForm passes it ProgressRequestBody's whole percentages, widened
 * to float.
 */
package app.core.response;

public interface ProgressListener {
    void onProgress(float progress);
}
