// Stand-in for io.fotoapparat.preview.Frame (Fotoapparat, not served here). The stand-in camera
// shows no preview, so no frame is ever made.
package io.fotoapparat.preview;

/**
 * Unlike the real Frame, it holds no size, image bytes or rotation.
 */
public final class Frame {

    private Frame() {
    }
}
