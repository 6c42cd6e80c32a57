/*
 * QR scanner settings with a square 300 by 300 scan area.
 */
package app.scanner;

import java.io.Serializable;

public class QrScannerConfig extends ScannerConfig implements Serializable {
    @Override
    public int getWidth() {
        return 300;
    }

    @Override
    public int getHeight() {
        return 300;
    }
}
