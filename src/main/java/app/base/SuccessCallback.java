/*
 * Single no-argument callback, onSuccess, with no result or error value.
 */
package app.base;

public interface SuccessCallback {
    public void onSuccess();
}
