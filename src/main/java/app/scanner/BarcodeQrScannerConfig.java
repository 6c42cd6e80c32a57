/*
 * Settings for the combined QR and barcode scanner, with a 300 by 300 area equal to the base
 * defaults.
 */
package app.scanner;

import java.io.Serializable;

public class BarcodeQrScannerConfig extends ScannerConfig implements Serializable {

    @Override
    public int getWidth() {
        return 300;
    }

    @Override
    public int getHeight() {
        return 300;
    }
}
