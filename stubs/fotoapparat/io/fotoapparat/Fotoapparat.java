// Stand-in for io.fotoapparat.Fotoapparat (Fotoapparat, not served here). It offers a back and a
// front camera that exist only here: each photo taken is a small blank (white, 64x48) JPEG. What
// it does goes to the builder's logger.
package io.fotoapparat;

import android.content.Context;

import io.fotoapparat.configuration.CameraConfiguration;
import io.fotoapparat.configuration.UpdateConfiguration;
import io.fotoapparat.log.Logger;
import io.fotoapparat.parameter.LensPosition;
import io.fotoapparat.result.PhotoResult;

import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.function.Function;

public class Fotoapparat {

    private static final List<LensPosition> LENSES = Arrays.asList(LensPosition.Back, LensPosition.Front);

    /** A white 64x48 JPEG. */
    private static final String BLANK_JPEG =
            "/9j/4AAQSkZJRgABAgAAAQABAAD/2wBDAAgGBgcGBQgHBwcJCQgKDBQNDAsLDBkSEw8UHRofHh0aHBwgJC4nICIsIxwcKDcpLDAxNDQ0Hyc5PTgyPC4zNDL/2wBDAQkJCQwLDBgNDRgyIRwhMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjL/wAARCAAwAEADASIAAhEBAxEB/8QAHwAAAQUBAQEBAQEAAAAAAAAAAAECAwQFBgcICQoL/8QAtRAAAgEDAwIEAwUFBAQAAAF9AQIDAAQRBRIhMUEGE1FhByJxFDKBkaEII0KxwRVS0fAkM2JyggkKFhcYGRolJicoKSo0NTY3ODk6Q0RFRkdISUpTVFVWV1hZWmNkZWZnaGlqc3R1dnd4eXqDhIWGh4iJipKTlJWWl5iZmqKjpKWmp6ipqrKztLW2t7i5usLDxMXGx8jJytLT1NXW19jZ2uHi4+Tl5ufo6erx8vP09fb3+Pn6/8QAHwEAAwEBAQEBAQEBAQAAAAAAAAECAwQFBgcICQoL/8QAtREAAgECBAQDBAcFBAQAAQJ3AAECAxEEBSExBhJBUQdhcRMiMoEIFEKRobHBCSMzUvAVYnLRChYkNOEl8RcYGRomJygpKjU2Nzg5OkNERUZHSElKU1RVVldYWVpjZGVmZ2hpanN0dXZ3eHl6goOEhYaHiImKkpOUlZaXmJmaoqOkpaanqKmqsrO0tba3uLm6wsPExcbHyMnK0tPU1dbX2Nna4uPk5ebn6Onq8vP09fb3+Pn6/9oADAMBAAIRAxEAPwD3+iiigAooooAKKKKACiiigAooooAKKKKACiiigAooooAKKKKACiiigAooooAKKKKAP//Z";

    private final Logger logger;
    private LensPosition lens;
    private boolean started;

    Fotoapparat(FotoapparatBuilder builder) {
        this.logger = builder.logger;
        this.lens = builder.lensPosition.apply(LENSES);
    }

    public static FotoapparatBuilder with(Context context) {
        return new FotoapparatBuilder(context);
    }

    /**
     * Only sets a flag and logs; unlike the real start, no camera is opened and no preview begins.
     */
    public void start() {
        started = true;
        logger.log("start: lens " + lens);
    }

    public void stop() {
        started = false;
        logger.log("stop");
    }

    public boolean isAvailable(Function<Iterable<LensPosition>, LensPosition> selector) {
        return selector.apply(LENSES) != null;
    }

    /**
     * The camera configuration is ignored here; the real switchTo applies it to the camera it
     * opens.
     */
    public void switchTo(Function<Iterable<LensPosition>, LensPosition> lensPosition, CameraConfiguration cameraConfiguration) {
        LensPosition chosen = lensPosition.apply(LENSES);
        if (chosen != null) {
            lens = chosen;
        }
        logger.log("switchTo: lens " + lens);
    }

    /**
     * Only logged; the real library applies the new settings to the open camera.
     */
    public void updateConfiguration(UpdateConfiguration newConfiguration) {
        logger.log("updateConfiguration");
    }

    /** 0 is no zoom and 1 the most. */
    public void setZoom(float zoomLevel) {
        if (!(zoomLevel >= 0f && zoomLevel <= 1f)) {
            throw new IllegalArgumentException("Zoom level must be in [0, 1], was " + zoomLevel);
        }
        logger.log("setZoom: " + zoomLevel);
    }

    public PhotoResult takePicture() {
        logger.log("takePicture: lens " + lens + (started ? "" : " (not started)"));
        // The rotation is always 0 here; a real camera reports the rotation each photo needs.
        return new PhotoResult(Base64.getDecoder().decode(BLANK_JPEG), 0);
    }
}
