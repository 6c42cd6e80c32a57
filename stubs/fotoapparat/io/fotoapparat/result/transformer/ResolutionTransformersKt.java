// Stand-in for io.fotoapparat.result.transformer.ResolutionTransformersKt (Fotoapparat, not
// served here).
package io.fotoapparat.result.transformer;

import io.fotoapparat.parameter.Resolution;

import java.util.function.Function;

public final class ResolutionTransformersKt {

    private ResolutionTransformersKt() {
    }

    /** Both sides times the factor: 0.25 turns 4000x3000 into 1000x750. */
    public static Function<Resolution, Resolution> scaled(final float scaleFactor) {
        return input -> new Resolution((int) (input.width * scaleFactor), (int) (input.height * scaleFactor));
    }
}
