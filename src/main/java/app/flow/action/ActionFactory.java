/*
 * Picks an action: no-op unless clicked, then the first or second step by isFirstLongClick.
 */
package app.flow.action;

public class ActionFactory {
    // @formatter:off
    public static Action chooseAction(boolean isClick, boolean isFirstLongClick) {return (isClick) ? isFirstLongClick ? new FirstStepAction() : new SecondStepAction() : new NoOpAction();}
    // @formatter:on
}
