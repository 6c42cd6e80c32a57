/*
 * Holds the options for one image pick: host widget position, annotate and watermark flags, source
 * type, compression quality, camera choice and camera side. Its Factory turns the type into a
 * source, with "B" giving BrowseAction and "C" giving CameraAction.
 */
package app.imagesource;

import app.form.state.WidgetPosition;

public class PickerConfig {

    private WidgetPosition host;
    private boolean annotate = false;
    private String type;
    /**
     * Both sources pass this to the compressor as it is; no range check is made here.
     */
    private int quality = 75;
    private boolean useCameraX = false;
    private String cameraSide;
    private boolean watermark = false;

    public String getCameraSide() {
        return cameraSide;
    }

    public int getQuality() {
        return quality;
    }

    public WidgetPosition getHost() {
        return host;
    }

    public boolean isWatermark() {
        return watermark;
    }

    public boolean isAnnotate() {
        return annotate;
    }

    public boolean isUseCameraX() {
        return useCameraX;
    }

    public void setWatermark(boolean watermark) {
        this.watermark = watermark;
    }

    public void setCameraSide(String cameraSide) {
        this.cameraSide = cameraSide;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setUseCameraX(boolean useCameraX) {
        this.useCameraX = useCameraX;
    }

    public PickerConfig(WidgetPosition host, boolean annotate, String type) {
        this.host = host;
        this.annotate = annotate;
        this.type = type;
    }

    /**
     * Extends the three-argument form with camera options. Watermark stays false and quality stays
     * 75 unless set afterwards.
     */
    public PickerConfig(WidgetPosition host, boolean annotate, String type, boolean useCameraX, String cameraSide) {
        this(host, annotate, type);
        this.setUseCameraX(useCameraX);
        this.cameraSide = cameraSide;
    }

    public static class Factory {
        private PickerConfig config;

        public Factory(PickerConfig config) {
            this.config = config;
        }

        public ImageSource create() {
            // Any other type, including null, makes create return null, so callers must check the
            // result.
            if ("B".equals(config.type)) {
                return new BrowseAction(config);
            } else if ("C".equals(config.type)) {
                return new CameraAction(config);
            }
            return null;
        }
    }

}
