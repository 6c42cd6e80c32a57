/*
 * Log entry for a task event. Its status picks the log type in LocalLogStore.saveTaskLog, and its
 * id, title and detail fill the related entity and title in LogEntryBuilder.
 */
package app.activitylog;

public class TaskLogEntry extends LogEntry {
    private String taskId;
    private String taskTitle;
    private String taskDetail;
    private String taskStatus;

    public String getTaskTitle() {
        return taskTitle;
    }

    public String getTaskDetail() {
        return taskDetail;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskTitle(String taskTitle) {
        this.taskTitle = taskTitle;
    }

    public void setTaskDetail(String taskDetail) {
        this.taskDetail =taskDetail;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

    private int formId;
    private String assetName;
    private String actionName;

    public void setFormId(int formId) {
        this.formId = formId;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }
}
