// Stand-in for io.fotoapparat.selector.PreviewFpsRangeSelectorsKt (Fotoapparat, not served here).
package io.fotoapparat.selector;

import io.fotoapparat.parameter.FpsRange;

import java.util.function.Function;

public final class PreviewFpsRangeSelectorsKt {

    private PreviewFpsRangeSelectorsKt() {
    }

    /** The range with the highest maximum, then the highest minimum. */
    public static Function<Iterable<FpsRange>, FpsRange> highestFps() {
        return SelectorsKt.highest(range -> range.max * 1_000_000L + range.min);
    }
}
