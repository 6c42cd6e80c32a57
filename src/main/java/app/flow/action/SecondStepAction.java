/*
 * Action that tells the Screen to show its second step.
 */
package app.flow.action;

public class SecondStepAction implements Action {
    @Override
    public void apply(Screen screen) {
        screen.showSecondStep();
    }
}
