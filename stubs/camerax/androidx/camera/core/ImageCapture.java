// Stand-in for androidx.camera.core.ImageCapture (CameraX, not served here). There is no camera:
// each capture is a small blank (white, 64x48) JPEG image, handed to the callback on the given
// executor.
package androidx.camera.core;

import android.graphics.ImageFormat;
import android.media.Image;

import java.nio.ByteBuffer;
import java.util.Base64;
import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {

    private static final int WIDTH = 64;
    private static final int HEIGHT = 48;

    /** A white 64x48 JPEG. */
    private static final String BLANK_JPEG =
            "/9j/4AAQSkZJRgABAgAAAQABAAD/2wBDAAgGBgcGBQgHBwcJCQgKDBQNDAsLDBkSEw8UHRofHh0aHBwgJC4nICIsIxwcKDcpLDAxNDQ0Hyc5PTgyPC4zNDL/2wBDAQkJCQwLDBgNDRgyIRwhMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjL/wAARCAAwAEADASIAAhEBAxEB/8QAHwAAAQUBAQEBAQEAAAAAAAAAAAECAwQFBgcICQoL/8QAtRAAAgEDAwIEAwUFBAQAAAF9AQIDAAQRBRIhMUEGE1FhByJxFDKBkaEII0KxwRVS0fAkM2JyggkKFhcYGRolJicoKSo0NTY3ODk6Q0RFRkdISUpTVFVWV1hZWmNkZWZnaGlqc3R1dnd4eXqDhIWGh4iJipKTlJWWl5iZmqKjpKWmp6ipqrKztLW2t7i5usLDxMXGx8jJytLT1NXW19jZ2uHi4+Tl5ufo6erx8vP09fb3+Pn6/8QAHwEAAwEBAQEBAQEBAQAAAAAAAAECAwQFBgcICQoL/8QAtREAAgECBAQDBAcFBAQAAQJ3AAECAxEEBSExBhJBUQdhcRMiMoEIFEKRobHBCSMzUvAVYnLRChYkNOEl8RcYGRomJygpKjU2Nzg5OkNERUZHSElKU1RVVldYWVpjZGVmZ2hpanN0dXZ3eHl6goOEhYaHiImKkpOUlZaXmJmaoqOkpaanqKmqsrO0tba3uLm6wsPExcbHyMnK0tPU1dbX2Nna4uPk5ebn6Onq8vP09fb3+Pn6/9oADAMBAAIRAxEAPwD3+iiigAooooAKKKKACiiigAooooAKKKKACiiigAooooAKKKKACiiigAooooAKKKKAP//Z";

    private ImageCapture() {
    }

    /**
     * Always calls onCaptureSuccess and never onError, whether or not the use case is bound; in
     * CameraX a capture can fail and reach onError.
     */
    public void takePicture(Executor executor, final OnImageCapturedCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onCaptureSuccess(new BlankImageProxy());
            }
        });
    }

    public abstract static class OnImageCapturedCallback {
        /** The image must be closed by whoever takes it. */
        public void onCaptureSuccess(ImageProxy image) {
            image.close();
        }

        public void onError(ImageCaptureException exception) {
        }
    }

    public static final class Builder {
        private int captureMode;

        public Builder setCaptureMode(int captureMode) {
            this.captureMode = captureMode;
            return this;
        }

        /**
         * The capture mode set above is kept but never read, so every ImageCapture behaves the
         * same whatever mode was asked for.
         */
        public ImageCapture build() {
            return new ImageCapture();
        }
    }

    private static final class BlankImageProxy implements ImageProxy {
        private final BlankJpeg image = new BlankJpeg();

        @Override
        public void close() {
            image.close();
        }

        @Override
        public int getWidth() {
            return WIDTH;
        }

        @Override
        public int getHeight() {
            return HEIGHT;
        }

        @Override
        public ImageInfo getImageInfo() {
            return new ImageInfo() {
                @Override
                public int getRotationDegrees() {
                    // Always 0 here, where CameraX reports the rotation needed to show the image
                    // upright.
                    return 0;
                }
            };
        }

        @Override
        public Image getImage() {
            return image;
        }
    }

    /** A JPEG image: one plane holding the compressed bytes, as a camera's JPEG output has. */
    private static final class BlankJpeg extends Image {
        private final ByteBuffer bytes = ByteBuffer.wrap(Base64.getDecoder().decode(BLANK_JPEG));
        /**
         * Taken from System.nanoTime when the image object is made, not from a sensor timestamp as
         * on a real camera.
         */
        private final long timestamp = System.nanoTime();

        @Override
        public int getFormat() {
            return ImageFormat.JPEG;
        }

        @Override
        public int getWidth() {
            return WIDTH;
        }

        @Override
        public int getHeight() {
            return HEIGHT;
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        // Hidden abstract members of android.media.Image (no @Override, so the SDK stubs compile too).
        public int getTransform() {
            return 0;
        }

        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return new Plane[] {
                new Plane() {
                    @Override
                    public int getRowStride() {
                        return 0;
                    }

                    @Override
                    public int getPixelStride() {
                        return 0;
                    }

                    @Override
                    public ByteBuffer getBuffer() {
                        return bytes;
                    }
                }
            };
        }

        @Override
        public void close() {
        }
    }
}
