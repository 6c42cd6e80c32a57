// Stand-in for io.fotoapparat.parameter.Resolution (Fotoapparat, not served here).
package io.fotoapparat.parameter;

public final class Resolution {

    public final int width;
    public final int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getArea() {
        return width * height;
    }
}
