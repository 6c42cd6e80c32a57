// Stand-in for io.fotoapparat.parameter.ScaleType (Fotoapparat, not served here).
package io.fotoapparat.parameter;

public enum ScaleType {
    CenterCrop, CenterInside
}
