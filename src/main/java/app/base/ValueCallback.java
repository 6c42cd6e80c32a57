/*
 * Generic callback with separate methods for a T value and a String error message.
 */
package app.base;

public interface ValueCallback<T> {
    void onValueResult(T field);

    void onValueError(String message);
}
