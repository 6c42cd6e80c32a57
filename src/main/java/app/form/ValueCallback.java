/*
 * Single-method listener that receives a new value as a string.
 */
package app.form;

public interface ValueCallback {
    void onValueChanged(String value);
}
