/*
 * Base for activity log entries, holding the user, form and app fields that LogEntryBuilder copies
 * into every row it builds, whatever the subtype.
 */
package app.activitylog;

public abstract class LogEntry {
    /**
     * Copied into hint text by LogEntryBuilder; ASSET_CREATED also puts it in front of the asset
     * name in the title.
     */
    private String userName;
    private String formName;
    private String appVersion;
    private int userId;
    private int appId;
    /**
     * Holds either the app version status or, after setAccountId, the account id. Both setters
     * write here, so the last call wins, and LogEntryBuilder stores the value as the column count.
     */
    private int appVersionStatus;

    public int getAppVersionStatus() {
        return appVersionStatus;
    }

    public int getAppId() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getFormName() {
        return formName;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setAppVersionStatus(int appVersionStatus) {
        this.appVersionStatus = appVersionStatus;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * The account id is packed and sent in appVersionStatus's place (LogEntryBuilder), as the
     * stores and the sync parser set it.
     */
    public void setAccountId(int accountId) {
        this.appVersionStatus = accountId;
    }
}
