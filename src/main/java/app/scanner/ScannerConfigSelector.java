/*
 * Maps a widget type string to a fresh scanner settings object.
 */
package app.scanner;

public class ScannerConfigSelector {
    private static ScannerConfigSelector current = null;
    private String widgetType;

    public ScannerConfigSelector(String widgetType) {
        this.widgetType = widgetType;
    }

    public static ScannerConfigSelector create(String widgetType) {
        current = new ScannerConfigSelector(widgetType);
        return current;
    }

    /**
     * Only "barcodescanner-widget" gets the barcode settings. Null and every other type, including
     * the combined barcode-QR type, get QrScannerConfig.
     */
    public ScannerConfig selectConfig() {
        if (widgetType != null && widgetType.equals("barcodescanner-widget")) {
            return new BarcodeScannerConfig();
        }
        return new QrScannerConfig();
    }
}
