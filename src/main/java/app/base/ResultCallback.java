/*
 * Generic callback that delivers a single result of type T to onResult.
 */
package app.base;

public interface ResultCallback<T> {
    public void onResult(T result);
}
