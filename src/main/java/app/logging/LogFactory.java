package app.logging;

public class LogFactory {
    // 0 selects the Android logger, 1 the no-op logger
    public static LogPrinter create(int type) {
        // Any type other than 0 or 1 also falls back to the Android logger.
        switch (type) {
            case 0:
                return new AndroidLogger();
            case 1:
                return new NoOpLogger();
        }

        return new AndroidLogger();
    }
}
