// Stand-in for io.fotoapparat.selector.FlashSelectorsKt (Fotoapparat, not served here).
package io.fotoapparat.selector;

import io.fotoapparat.parameter.Flash;

import java.util.function.Function;

public final class FlashSelectorsKt {

    private FlashSelectorsKt() {
    }

    public static Function<Iterable<Flash>, Flash> autoFlash() {
        return SelectorsKt.single(Flash.Auto);
    }

    public static Function<Iterable<Flash>, Flash> autoRedEye() {
        return SelectorsKt.single(Flash.AutoRedEye);
    }

    public static Function<Iterable<Flash>, Flash> off() {
        return SelectorsKt.single(Flash.Off);
    }

    public static Function<Iterable<Flash>, Flash> torch() {
        return SelectorsKt.single(Flash.Torch);
    }
}
