// Stand-in for io.fotoapparat.exception.camera.CameraException (Fotoapparat, not served here).
package io.fotoapparat.exception.camera;

public class CameraException extends Exception {

    private static final long serialVersionUID = 1L;

    public CameraException(String message, Throwable cause) {
        super(message, cause);
    }
}
