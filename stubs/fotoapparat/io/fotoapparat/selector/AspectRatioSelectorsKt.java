// Stand-in for io.fotoapparat.selector.AspectRatioSelectorsKt (Fotoapparat, not served here).
package io.fotoapparat.selector;

import io.fotoapparat.parameter.Resolution;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class AspectRatioSelectorsKt {

    private AspectRatioSelectorsKt() {
    }

    /** Applies the selector to the 4:3 resolutions only. */
    public static Function<Iterable<Resolution>, Resolution> standardRatio(
            final Function<Iterable<Resolution>, Resolution> selector) {
        return available -> {
            List<Resolution> standard = new ArrayList<>();
            for (Resolution resolution : available) {
                if (Math.abs(resolution.width * 3 - resolution.height * 4) <= resolution.width * 3 / 100) {
                    standard.add(resolution);
                }
            }
            return selector.apply(standard);
        };
    }
}
