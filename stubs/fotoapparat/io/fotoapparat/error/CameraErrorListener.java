// Stand-in for io.fotoapparat.error.CameraErrorListener (Fotoapparat, not served here). The
// stand-in camera never fails, so it is never called.
package io.fotoapparat.error;

import io.fotoapparat.exception.camera.CameraException;

public interface CameraErrorListener {

    void onError(CameraException e);
}
