// Stand-in for io.fotoapparat.FotoapparatBuilder (Fotoapparat, not served here).
package io.fotoapparat;

import android.content.Context;

import io.fotoapparat.error.CameraErrorListener;
import io.fotoapparat.log.Logger;
import io.fotoapparat.parameter.LensPosition;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.selector.LensPositionSelectorsKt;
import io.fotoapparat.selector.SelectorsKt;
import io.fotoapparat.view.CameraView;
import io.fotoapparat.view.FocusView;

import java.util.function.Function;

public class FotoapparatBuilder {

    final Context context;
    CameraView cameraView;
    FocusView focusView;
    ScaleType scaleType = ScaleType.CenterCrop;
    Function<Iterable<LensPosition>, LensPosition> lensPosition =
            SelectorsKt.firstAvailable(LensPositionSelectorsKt.back(), LensPositionSelectorsKt.front());
    Logger logger = message -> { };
    CameraErrorListener cameraErrorCallback = e -> { };

    FotoapparatBuilder(Context context) {
        this.context = context;
    }

    public FotoapparatBuilder into(CameraView cameraView) {
        this.cameraView = cameraView;
        return this;
    }

    public FotoapparatBuilder focusView(FocusView focusView) {
        this.focusView = focusView;
        return this;
    }

    public FotoapparatBuilder previewScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public FotoapparatBuilder lensPosition(Function<Iterable<LensPosition>, LensPosition> selector) {
        this.lensPosition = selector;
        return this;
    }

    public FotoapparatBuilder logger(Logger logger) {
        this.logger = logger;
        return this;
    }

    public FotoapparatBuilder cameraErrorCallback(CameraErrorListener callback) {
        this.cameraErrorCallback = callback;
        return this;
    }

    public Fotoapparat build() {
        // Unlike Fotoapparat, whose build() throws IllegalStateException when no CameraView was
        // given, this stub builds even if into() was never called, leaving cameraView null.
        return new Fotoapparat(this);
    }
}
