// Stand-in for io.fotoapparat.configuration.CameraConfiguration (Fotoapparat, not served here).
// The stand-in camera keeps the configuration but has no settings to apply it to.
package io.fotoapparat.configuration;

import io.fotoapparat.parameter.Flash;
import io.fotoapparat.parameter.FocusMode;
import io.fotoapparat.parameter.FpsRange;
import io.fotoapparat.parameter.Resolution;
import io.fotoapparat.preview.FrameProcessor;

import java.util.function.Function;

public final class CameraConfiguration {

    private final Function<Iterable<Resolution>, Resolution> photoResolution;
    private final Function<Iterable<FocusMode>, FocusMode> focusMode;
    private final Function<Iterable<Flash>, Flash> flash;
    private final Function<Iterable<FpsRange>, FpsRange> previewFpsRange;
    private final Function<Iterable<Integer>, Integer> sensorSensitivity;
    private final FrameProcessor frameProcessor;

    private CameraConfiguration(Builder builder) {
        photoResolution = builder.photoResolution;
        focusMode = builder.focusMode;
        flash = builder.flash;
        previewFpsRange = builder.previewFpsRange;
        sensorSensitivity = builder.sensorSensitivity;
        frameProcessor = builder.frameProcessor;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Function<Iterable<Resolution>, Resolution> photoResolution;
        private Function<Iterable<FocusMode>, FocusMode> focusMode;
        private Function<Iterable<Flash>, Flash> flash;
        private Function<Iterable<FpsRange>, FpsRange> previewFpsRange;
        private Function<Iterable<Integer>, Integer> sensorSensitivity;
        private FrameProcessor frameProcessor;

        public Builder photoResolution(Function<Iterable<Resolution>, Resolution> selector) {
            photoResolution = selector;
            return this;
        }

        public Builder focusMode(Function<Iterable<FocusMode>, FocusMode> selector) {
            focusMode = selector;
            return this;
        }

        public Builder flash(Function<Iterable<Flash>, Flash> selector) {
            flash = selector;
            return this;
        }

        public Builder previewFpsRange(Function<Iterable<FpsRange>, FpsRange> selector) {
            previewFpsRange = selector;
            return this;
        }

        public Builder sensorSensitivity(Function<Iterable<Integer>, Integer> selector) {
            sensorSensitivity = selector;
            return this;
        }

        public Builder frameProcessor(FrameProcessor processor) {
            frameProcessor = processor;
            return this;
        }

        /**
         * Selectors that were not set stay null here, while the real builder starts from a default
         * selector for each setting.
         */
        public CameraConfiguration build() {
            return new CameraConfiguration(this);
        }
    }
}
