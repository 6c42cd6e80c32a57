// Stand-in for io.fotoapparat.parameter.LensPosition (Fotoapparat, not served here).
package io.fotoapparat.parameter;

public enum LensPosition {
    Back, Front, External
}
