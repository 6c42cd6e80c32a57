// Stand-in for io.fotoapparat.selector.LensPositionSelectorsKt (Fotoapparat, not served here).
package io.fotoapparat.selector;

import io.fotoapparat.parameter.LensPosition;

import java.util.function.Function;

public final class LensPositionSelectorsKt {

    private LensPositionSelectorsKt() {
    }

    public static Function<Iterable<LensPosition>, LensPosition> back() {
        return SelectorsKt.single(LensPosition.Back);
    }

    public static Function<Iterable<LensPosition>, LensPosition> front() {
        return SelectorsKt.single(LensPosition.Front);
    }
}
