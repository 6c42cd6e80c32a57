/*
 * Functional callback that receives a single value of type T through deliver.
 */
package app.util2;

@FunctionalInterface
public interface ValueCallback<T> {
    void deliver(T value);
}
