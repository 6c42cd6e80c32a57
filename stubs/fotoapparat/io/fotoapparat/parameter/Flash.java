// Stand-in for io.fotoapparat.parameter.Flash (Fotoapparat, not served here).
package io.fotoapparat.parameter;

public enum Flash {
    Off, On, Auto, AutoRedEye, Torch
}
