// Stand-in for androidx.camera.core.Camera (CameraX, not served here): what
// ProcessCameraProvider.bindToLifecycle returns.
package androidx.camera.core;

/**
 * Declares no methods here, unlike CameraX, whose Camera offers getCameraControl and
 * getCameraInfo.
 */
public interface Camera {
}
