/*
 * Gets the CameraX ProcessCameraProvider in the background and publishes it through LiveData. The
 * camera screen observes getProcessCameraProvider() and binds its use cases once a value arrives.
 */
package com.cysavex.camera.facedetection;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;

/**
 * Holds the CameraX provider for the camera screen; it is delivered on the main thread once
 * CameraX is ready and survives configuration changes.
 */
public final class CameraXViewModel extends AndroidViewModel {

    private static final String TAG = "CameraXViewModel";
    private MutableLiveData<ProcessCameraProvider> cameraProviderLiveData;

    public CameraXViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<ProcessCameraProvider> getProcessCameraProvider() {
        // The LiveData is created on the first call only. Later calls, including those after a
        // configuration change, get the same instance and never request the provider again.
        if (cameraProviderLiveData == null) {
            cameraProviderLiveData = new MutableLiveData<>();
            ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(getApplication());
            cameraProviderFuture.addListener(() -> {
                try {
                    // The listener runs on the main executor, which setValue requires. get()
                    // returns at once because the future is already complete.
                    cameraProviderLiveData.setValue(cameraProviderFuture.get());
                } catch (ExecutionException | InterruptedException e) {
                    // On failure no value is ever set, so observers are never called.
                    Log.e(TAG, "Unhandled exception", e);
                }
            }, ContextCompat.getMainExecutor(getApplication()));
        }
        return cameraProviderLiveData;
    }
}
