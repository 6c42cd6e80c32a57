// Stand-in for io.fotoapparat.selector.FocusModeSelectorsKt (Fotoapparat, not served here).
package io.fotoapparat.selector;

import io.fotoapparat.parameter.FocusMode;

import java.util.function.Function;

public final class FocusModeSelectorsKt {

    private FocusModeSelectorsKt() {
    }

    public static Function<Iterable<FocusMode>, FocusMode> autoFocus() {
        return SelectorsKt.single(FocusMode.Auto);
    }

    public static Function<Iterable<FocusMode>, FocusMode> continuousFocusPicture() {
        return SelectorsKt.single(FocusMode.ContinuousFocusPicture);
    }

    public static Function<Iterable<FocusMode>, FocusMode> fixed() {
        return SelectorsKt.single(FocusMode.Fixed);
    }
}
