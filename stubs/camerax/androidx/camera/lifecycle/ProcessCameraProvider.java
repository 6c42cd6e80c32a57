// Stand-in for androidx.camera.lifecycle.ProcessCameraProvider (CameraX, not served here). It
// offers a back and a front camera that exist only here: binding, unbinding and the lookups
// succeed, and no camera hardware is opened.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public final class ProcessCameraProvider {

    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private ProcessCameraProvider() {
    }

    /** Already done: the stand-in needs no start-up. */
    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(INSTANCE);
    }

    /**
     * Ignores the lifecycle owner and the use cases, and each call returns a new empty Camera;
     * CameraX attaches the use cases and opens the camera while the lifecycle is active.
     */
    public Camera bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector, UseCase... useCases) {
        if (!offers(cameraSelector)) {
            throw new IllegalArgumentException("No camera with lens facing " + cameraSelector.getLensFacing());
        }
        return new Camera() {
        };
    }

    public void unbind(UseCase... useCases) {
    }

    public void unbindAll() {
    }

    /** True for the back and the front lens, and for a selector that names no lens. */
    public boolean hasCamera(CameraSelector cameraSelector) throws CameraInfoUnavailableException {
        // Never throws CameraInfoUnavailableException here.
        return offers(cameraSelector);
    }

    private static boolean offers(CameraSelector cameraSelector) {
        Integer lensFacing = cameraSelector.getLensFacing();
        return lensFacing == null
                || lensFacing == CameraSelector.LENS_FACING_BACK
                || lensFacing == CameraSelector.LENS_FACING_FRONT;
    }
}
