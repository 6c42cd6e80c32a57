/*
 * Single-method listener that hands one result of type T to its implementer.
 */
package app.callback;

public interface Callback<T> {
    void onResult(T data);
}
