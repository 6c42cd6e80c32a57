// Stand-in for io.fotoapparat.selector.ResolutionSelectorsKt (Fotoapparat, not served here).
package io.fotoapparat.selector;

import io.fotoapparat.parameter.Resolution;

import java.util.function.Function;

public final class ResolutionSelectorsKt {

    private ResolutionSelectorsKt() {
    }

    public static Function<Iterable<Resolution>, Resolution> highestResolution() {
        return SelectorsKt.highest(resolution -> (long) resolution.getArea());
    }
}
