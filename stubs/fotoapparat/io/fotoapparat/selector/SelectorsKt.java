// Stand-in for io.fotoapparat.selector.SelectorsKt (Fotoapparat, not served here). A selector
// picks one value out of those a camera offers, or null when none fits.
package io.fotoapparat.selector;

import java.util.function.Function;

public final class SelectorsKt {

    private SelectorsKt() {
    }

    /** The first selector that finds something wins. */
    @SafeVarargs
    public static <T> Function<Iterable<T>, T> firstAvailable(final Function<Iterable<T>, T>... functions) {
        return available -> {
            for (Function<Iterable<T>, T> function : functions) {
                T value = function.apply(available);
                if (value != null) {
                    return value;
                }
            }
            return null;
        };
    }

    /** Picks the given value when the camera offers it. */
    static <T> Function<Iterable<T>, T> single(final T wanted) {
        return available -> {
            for (T value : available) {
                if (value.equals(wanted)) {
                    return value;
                }
            }
            return null;
        };
    }

    /** Picks the largest value by the given measure. */
    static <T> Function<Iterable<T>, T> highest(final Function<T, Long> measure) {
        return available -> {
            T best = null;
            for (T value : available) {
                if (best == null || measure.apply(value) > measure.apply(best)) {
                    best = value;
                }
            }
            return best;
        };
    }
}
