package com.cysavex.camera.facedetection;

import androidx.camera.core.ImageProxy;

import com.google.mlkit.common.MlKitException;

/**
 * Processes camera frames and draws its findings on a GraphicOverlay.
 */
public interface VisionImageProcessor {

    /** Takes over the frame: it is closed once processed. */
    void processImageProxy(ImageProxy image, GraphicOverlay graphicOverlay) throws MlKitException;

    /** Stops processing and releases the detector. */
    void stop();
}
