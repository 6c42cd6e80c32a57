// Stand-in for androidx.camera.core.CameraSelector (CameraX, not served here).
package androidx.camera.core;

/**
 * Has no DEFAULT_BACK_CAMERA or DEFAULT_FRONT_CAMERA constants here, unlike CameraX.
 */
public final class CameraSelector {

    public static final int LENS_FACING_FRONT = 0;
    public static final int LENS_FACING_BACK = 1;

    private final Integer lensFacing;

    private CameraSelector(Integer lensFacing) {
        this.lensFacing = lensFacing;
    }

    /** The lens asked for, or null when any lens will do. */
    public Integer getLensFacing() {
        return lensFacing;
    }

    public static final class Builder {
        private Integer lensFacing;

        public Builder requireLensFacing(int lensFacing) {
            this.lensFacing = lensFacing;
            return this;
        }

        public CameraSelector build() {
            return new CameraSelector(lensFacing);
        }
    }
}
