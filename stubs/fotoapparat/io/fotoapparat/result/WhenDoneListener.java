// Stand-in for io.fotoapparat.result.WhenDoneListener (Fotoapparat, not served here).
package io.fotoapparat.result;

public interface WhenDoneListener<T> {

    /** Null when the work failed. */
    void whenDone(T result);
}
