/*
 * Action that tells the Screen to show its first step.
 */
package app.flow.action;

public class FirstStepAction implements Action {
    @Override
    public void apply(Screen screen) {
        screen.showFirstStep();
    }
}
