// Stand-in for io.fotoapparat.parameter.FocusMode (Fotoapparat, not served here).
package io.fotoapparat.parameter;

public enum FocusMode {
    Fixed, Auto, ContinuousFocusPicture
}
