/*
 * Callback interface with one no-argument, void method for implementers to run.
 */
package app.base;

public interface ActionListener {
    public void onAction();
}
