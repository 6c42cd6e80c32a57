// Stand-in for io.fotoapparat.log.Logger (Fotoapparat, not served here).
package io.fotoapparat.log;

public interface Logger {

    void log(String message);
}
