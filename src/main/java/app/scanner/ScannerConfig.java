/*
 * Base scanner settings: a 300 by 300 area, one scan and one retry. The class is serializable, so
 * the settings can travel inside an Intent bundle.
 */
package app.scanner;

import java.io.Serializable;

public class ScannerConfig implements Serializable {
    int height = 300;
    int width = 300;
    int scanCount = 1;
    int retryCount = 1;

    public int getScanCount() {
        return scanCount;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRetryCount() {
        return retryCount;
    }
}
