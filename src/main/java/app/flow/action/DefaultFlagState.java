/*
 * Plain FlagState backed by two booleans, both false at start; reset clears both.
 */
package app.flow.action;

public class DefaultFlagState implements FlagState {
    boolean pending = false;
    boolean active = false;

    @Override
    public void reset() {
        active = false;
        pending = false;
    }

    @Override
    public void setActive(boolean flag) {
        this.active = flag;
    }

    /**
     * True only when neither active nor pending is set, which is also the state reset returns to.
     */
    @Override
    public boolean isIdle() {
        return !active && !pending;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void setPending(boolean flag) {
        this.pending = flag;
    }
}
