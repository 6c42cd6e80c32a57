package app.activitylog;

/**
 * Must be passed for TASK_ASSIGNED, or the cast in LogEntryBuilder throws ClassCastException.
 */
public class TaskAssignLogEntry extends TaskLogEntry {
    private String assignee;

    public String getAssignee() {
        return assignee;
    }

    public void setAssignee(String assignee) {
        this.assignee = assignee;
    }
}
