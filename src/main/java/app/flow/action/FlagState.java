/*
 * Contract for active and pending flags, with an idle check and a reset.
 */
package app.flow.action;

public interface FlagState {
    void reset();
    void setActive(boolean flag);

    boolean isIdle();
    boolean isActive();
    void setPending(boolean flag);

}
