// Stand-in for androidx.camera.core.UseCase (CameraX, not served here): the common base of
// Preview, ImageCapture and ImageAnalysis.
package androidx.camera.core;

public abstract class UseCase {

    UseCase() {
    }
}
