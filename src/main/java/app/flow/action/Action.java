/*
 * Contract for one step of a screen flow, applied to a Screen.
 */
package app.flow.action;

public interface Action {
    void apply(Screen screen);
}
