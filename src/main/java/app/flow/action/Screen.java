/*
 * View contract that actions drive: step display, visibility, busy state, labels and refresh.
 */
package app.flow.action;

public interface Screen {
    String getNextLabel();
    String getDescription();

    void refresh();
    void dismiss();
    void hide();
    void showFirstStep();
    void setBusy(boolean flag);
    void setVisible(boolean visibility);
    void showSecondStep();
}
