// Stand-in for io.fotoapparat.parameter.FpsRange (Fotoapparat, not served here); frames per
// second times 1000, as the camera reports them.
package io.fotoapparat.parameter;

public final class FpsRange {

    public final int min;
    public final int max;

    public FpsRange(int min, int max) {
        this.min = min;
        this.max = max;
    }
}
