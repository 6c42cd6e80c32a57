// Stand-in for androidx.camera.core.ImageProxy (CameraX, not served here).
package androidx.camera.core;

import android.media.Image;

/**
 * Lacks getFormat and getPlanes, which CameraX's ImageProxy has.
 */
public interface ImageProxy extends AutoCloseable {

    @Override
    void close();

    int getWidth();

    int getHeight();

    ImageInfo getImageInfo();

    Image getImage();
}
