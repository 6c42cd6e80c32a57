// Stand-in for androidx.camera.core.ImageCaptureException (CameraX, not served here).
package androidx.camera.core;

public class ImageCaptureException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int imageCaptureError;

    public ImageCaptureException(int imageCaptureError, String message, Throwable cause) {
        super(message, cause);
        this.imageCaptureError = imageCaptureError;
    }

    public int getImageCaptureError() {
        return imageCaptureError;
    }
}
