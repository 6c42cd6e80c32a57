package app.flow.action;

/**
 * Used when there is no click, so apply can be called without any null check.
 */
public class NoOpAction implements Action {

    @Override
    public void apply(Screen screen) {
        // This action does not do anything
    }
}
