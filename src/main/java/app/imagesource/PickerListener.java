/*
 * Callbacks for a finished picked image, a cancelled pick, and a retake request.
 */
package app.imagesource;

import app.form.widget.MediaItem;

public interface PickerListener {

    void onImageReady(MediaItem file, PickerConfig config);

    void onCancelled(PickerConfig config);

    void onRetake(PickerConfig config);

}
