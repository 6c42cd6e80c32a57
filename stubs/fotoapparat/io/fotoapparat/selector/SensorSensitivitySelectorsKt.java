// Stand-in for io.fotoapparat.selector.SensorSensitivitySelectorsKt (Fotoapparat, not served here).
package io.fotoapparat.selector;

import java.util.function.Function;

public final class SensorSensitivitySelectorsKt {

    private SensorSensitivitySelectorsKt() {
    }

    public static Function<Iterable<Integer>, Integer> highestSensorSensitivity() {
        return SelectorsKt.highest(iso -> (long) iso);
    }
}
