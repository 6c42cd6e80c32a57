// Stand-in for androidx.camera.core.Preview (CameraX, not served here). There is no camera, so
// nothing is ever drawn into the surface provider.
package androidx.camera.core;

public final class Preview extends UseCase {

    private SurfaceProvider surfaceProvider;

    private Preview() {
    }

    /**
     * Only stores the provider; CameraX would ask it for a surface through onSurfaceRequested.
     */
    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    /** Where the preview would draw; PreviewView hands one out. */
    public interface SurfaceProvider {
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
