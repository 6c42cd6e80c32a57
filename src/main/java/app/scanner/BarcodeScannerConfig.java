/*
 * Barcode scanner settings with a scan area 100 wide by 300 high.
 */
package app.scanner;

public class BarcodeScannerConfig extends ScannerConfig {
    @Override
    public int getWidth() {
        return 100;
    }

    @Override
    public int getHeight() {
        return 300;
    }
}
