/*
 * Represents one form entry that is either filled from a JSON object or bound by Jackson using the
 * same short keys. It derives its display title and description from client title, form type, task
 * value, target and recipient. Saving writes the item through AndromedaDataManager and then, in
 * gross mode, reads rawText as a JSON array of file URLs. It enqueues a download into the report
 * resource directory through DownloadManagerHelper when a file needs one. areFilesDownloaded
 * checks the same file names without starting anything.
 */
package com.cysavex.Models;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.downloader.DownloadConfig;
import com.cysavex.Utilities.downloader.DownloadManagerHelper;
import com.cysavex.Utilities.downloader.DownloadStatus;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import app.database.AndromedaDataManager;
import app.logging.Logger;

import java.io.File;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unknown JSON keys are skipped during Jackson binding instead of making it fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FormItem implements Serializable {
    @JsonProperty("fclt")
    private String clientTitle;
    @JsonProperty("fclst")
    private String clientSubtitle;
    @JsonProperty("fid")
    private int formId;
    @JsonProperty("fn")
    private String formName;
    @JsonProperty("ft")
    private String formType;
    /**
     * assetFormId and taskAccess start at 0; the JSON constructor sets taskAccess to 0 for types
     * "A" and "S" and reads it from fta for type "T".
     */
    @JsonProperty("faid")
    private int assetFormId = 0;
    @JsonProperty("fta")
    private int taskAccess = 0;
    @JsonProperty("tav")
    private String taskValue;
    @JsonProperty("fi")
    private String formImage;
    @JsonProperty("ff")
    private String formFile;
    /**
     * pendingCount and sortOrder carry no key annotation; the JSON constructor resets pendingCount
     * to 0 and replaces the initial sortOrder of 1 with the session's default.
     */
    private int pendingCount = 0;
    private int sortOrder =1;
    @JsonProperty("hf")
    private boolean hidden = false;
    @JsonProperty("fp")
    private long formPoints;
    @JsonProperty("form_script")
    private String formScript;
    @JsonProperty("fh")
    private String formHeader = "";
    @JsonProperty("frt")
    public String formText;


    private String recipient;
    private String target;
    /**
     * grossMode turns on the file handling in startDownloads; getGrossModeFlag reports it as 1 or
     * 0.
     */
    @JsonProperty("fgros")
    public boolean grossMode;
    /**
     * rawText goes through RawJsonDeserializer and, in gross mode, holds a JSON array of file
     * URLs. Being transient, it and formMeta are left out of Java serialization of this
     * Serializable class.
     */
    @JsonProperty("frtr")
    @JsonDeserialize(using = RawJsonDeserializer.class)
    public transient String rawText;
    @JsonProperty("fm")
    @JsonDeserialize(using = RawJsonDeserializer.class)
    private transient String formMeta;
    @JsonProperty("lvt")
    private String lastVisitTime;
    @JsonProperty("lvst")
    private String lastVisitStatus;
    @JsonProperty("lvsf")
    private String lastVisitSubmission;
    @JsonProperty("lvs")
    private String lastValues;
    @JsonProperty("lvp")
    private String lastVisitPrompt;
    @JsonProperty("lvd")
    private String lastVisitDate;
    @JsonProperty("iso")
    private boolean offline;
    private PromptList.Prompt shortcutSetting;
    private boolean locked;

    /**
     * Leaves every field at its declared default, so sortOrder is 1 and formHeader is empty until
     * set.
     */
    public FormItem() {

    }

    /**
     * Falls back to "taskVal formName" when name is null or empty. For example, (null, "12",
     * "Pump") gives "12 Pump". A null taskVal gives the form name alone.
     */
    public static String nameOrJoin(String name, String taskVal, String formName) {
        if (name == null || name.equals("")) {
            // A non-null but empty taskVal still joins, so (null, "", "Pump") gives " Pump" with a
            // leading space.
            return taskVal == null ? formName : taskVal + " " + formName;
        }
        return name;
    }

    public String getLastVisitSubmission() {
        return this.lastVisitSubmission;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public String getLastVisitTime() {
        return this.lastVisitTime;
    }

    public void setFormMeta(String formMeta) {
        this.formMeta = formMeta;
    }

    public long getFormPoints() {
        return this.formPoints;
    }

    public String getFormText() {
        return this.formText;
    }

    public void setTaskAccess(int taskAccess) {
        this.taskAccess = taskAccess;
    }

    public String getRawText() {
        return this.rawText;
    }

    public void setFormType(String formType) {
        this.formType = formType;
    }

    public String getFormScript() {
        return this.formScript;
    }

    public String getFormMeta() {
        return this.formMeta;
    }

    public int getTaskAccess() {
        return this.taskAccess;
    }

    public String getFormType() {
        return this.formType;
    }

    public PromptList.Prompt getShortcutSetting() {
        return this.shortcutSetting;
    }

    public boolean isLocked() {
        return this.locked;
    }

    /**
     * startDownloads compares this value against 1 to decide whether to handle files at all.
     */
    public int getGrossModeFlag() {
        return this.grossMode ? 1 : 0;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public boolean isOffline() {
        return this.offline;
    }

    /**
     * Opens the store with the given context, writes this item and closes it before calling
     * startDownloads, so the record is stored even when no download starts or rawText cannot be
     * parsed.
     */
    public void save(Context context) {
        AndromedaDataManager andromedaDataManager = new AndromedaDataManager(context);
        andromedaDataManager.initCacheHelper();
        andromedaDataManager.saveFormItem(this);
        andromedaDataManager.close();
        startDownloads();

    }

    public void setTaskValue(String taskValue) {
        this.taskValue = taskValue;
    }

    public void setAssetFormId(int assetFormId) {
        this.assetFormId = assetFormId;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setPendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
    }

    /**
     * Returns true only when every URL in rawText maps to an existing file in the report resource
     * directory, named by the text after its last slash.
     */
    public boolean areFilesDownloaded() {
        String dirPath = Cysavex.getReportResourceStorageDirectory();
        try {
            // An empty or non-array rawText throws JSONException here, which makes the method
            // return false; a valid empty array "[]" skips the loop and returns true.
            JSONArray fileJsonArray = new JSONArray(this.getRawText());
            if (fileJsonArray.length() > 0) {
                for (int i = 0; i < fileJsonArray.length(); i++) {
                    String fileUrl = fileJsonArray.getString(i);
                    // For "media/2/guide.pdf" lastIndexOf gives 7, so the file name is
                    // "guide.pdf"; a URL with no slash gives -1 + 1 = 0 and keeps the whole
                    // string.
                    String fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
                    File myFile = new File(dirPath, fileName);
                    if (!myFile.exists()) {
                        return false;
                    }
                }
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Does nothing unless grossMode is on. For each URL in the rawText array it looks up an
     * existing download by file name and checks the local file, then either enqueues a download
     * from DownloadConfig.baseUrl plus the URL or only logs the state. A JSONException stops the
     * loop and is printed; entries handled before it keep their effect.
     */
    public void startDownloads() {
        if (getGrossModeFlag() == 1) {
            try {
                JSONArray fileJsonArray = new JSONArray(this.getRawText());
                if (fileJsonArray.length() > 0) {
                    for (int i = 0; i < fileJsonArray.length(); i++) {
                        String fileUrl = fileJsonArray.getString(i);
                        String fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
                        String dirPath = Cysavex.getReportResourceStorageDirectory();
                        // The lookup is by file name, so two URLs ending in the same name share
                        // one download entry and one local file.
                        long refID = DownloadManagerHelper.findDownloadIdByUri(fileName);
                        File myFile = new File(dirPath, fileName);
                        DownloadStatus downloadStatus;

                        // A fresh download starts only when the lookup returned -1 and the file is
                        // absent; every other combination goes to the status checks below.
                        if (refID == -1 && !myFile.exists()) {

                            Logger.debug("Form", "(Download Not found and File Not Found) Starting Download");

                            DownloadManagerHelper.enqueueDownload(
                                    Uri.parse(DownloadConfig.baseUrl + fileUrl),
                                    dirPath, fileName
                            );
                        } else {

                            DownloadStatus status = DownloadManagerHelper.queryDownloadStatus(refID);

                            // A download reported as successful whose file is gone is removed from
                            // the download manager before a new one is enqueued under the same
                            // name.
                            if(status.status == DownloadManager.STATUS_SUCCESSFUL && !myFile.exists()){

                                Logger.debug("Form", "(Download found with=SUCCESS and File Not Found) Starting Download");
                                DownloadManagerHelper.removeDownload(refID);


                                DownloadManagerHelper.enqueueDownload(
                                        Uri.parse(DownloadConfig.baseUrl + fileUrl),
                                        dirPath, fileName
                                );
                            } else if(myFile.exists() && status.status == DownloadManager.STATUS_RUNNING){
                                Logger.debug("Form", "(Download found and File Found) Query existing download");
                            } else {
                                Logger.debug("Form", "Query existing download");
                            }
                        }

                        // Status is read again using the refID found before any enqueue; the
                        // branches below only log and change no files or downloads.
                        downloadStatus = DownloadManagerHelper.queryDownloadStatus(refID);
                        if(refID == -1 && myFile.exists()){
                            Logger.debug("Form", "(Download NOT found and File Found) hide overlay");
                            // This file is already present, so the loop moves on to the next URL.
                            continue;
                        } else if(downloadStatus.status == DownloadManager.STATUS_SUCCESSFUL && myFile.exists()){
                            Logger.debug("Form", "(Download found with=SUCCESS and File Found) hide overlay and notify complete");
                        } else {
                            Logger.debug("Form", "Download Running");
                        }

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setClientSubtitle(String clientSubtitle) {
        this.clientSubtitle = clientSubtitle;
    }

    public String getTaskValue() {
        return this.taskValue;
    }

    public void setClientTitle(String clientTitle) {
        this.clientTitle = clientTitle;
    }

    public int getAssetFormId() {
        return this.assetFormId;
    }

    public String getRecipient() {
        return this.recipient;
    }

    public void setFormFile(String formFile) {
        this.formFile = formFile;
    }

    public String getTarget() {
        return this.target;
    }

    public void setFormHeader(String formHeader) {
        this.formHeader = formHeader;
    }

    public int getPendingCount() {
        return this.pendingCount;
    }

    public void setGrossMode(boolean grossMode) {
        this.grossMode = grossMode;
    }

    public String getClientSubtitle() {
        return this.clientSubtitle;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getClientTitle() {
        return this.clientTitle;
    }

    public void setFormImage(String formImage) {
        this.formImage = formImage;
    }

    public void setFormId(int formId) {
        this.formId = formId;
    }

    /**
     * A non-empty client title wins. Otherwise type "A" shows "Select <name>", and other types use
     * getTitle(). A null formType also uses getTitle().
     */
    public String getDisplayName() {
        if (getClientTitle() != null && !getClientTitle().equals("")) {
            return getClientTitle();
        }else {

            if ("A".equals(getFormType())) {
                return "Select " + getFormName();
            } else
            return getTitle();
        }
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public String getFormFile() {
        return this.formFile;
    }

    public void setLastValues(String lastValues) {
        this.lastValues = lastValues;
    }

    public String getFormHeader() {
        return this.formHeader;
    }

    public void setLastVisitDate(String lastVisitDate) {
        this.lastVisitDate = lastVisitDate;
    }

    /**
     * With a non-empty client title the subtitle is returned as is, even when empty. Otherwise
     * type "A" gives "To <target>." only for a non-empty target, type "T" gives "For
     * <recipient>.", and any other type, including null, gives null. Example: type "A" with target
     * "Bay 4" gives "To Bay 4.".
     */
    public String getDescription() {
        if (getClientTitle() != null && !getClientTitle().equals("")) {
            return getClientSubtitle();
        }
        if ("A".equals(getFormType()))
        {
            if (getTarget()!=null && !getTarget().equals(""))
                return "To "+getTarget()+".";
            else
                return null;

        }else if ("T".equals(getFormType())) {
            return "For " + getRecipient() + ".";
        }else {
            return  null;
        }

    }

    public void setLastVisitPrompt(String lastVisitPrompt) {
        this.lastVisitPrompt = lastVisitPrompt;
    }

    public void setLastVisitStatus(String lastVisitStatus) {
        this.lastVisitStatus = lastVisitStatus;
    }

    /**
     * Passes clientTitle as the name, so a non-empty client title comes back unchanged; otherwise
     * taskValue "12" and formName "Pump" give "12 Pump".
     */
    public String getTitle() {
        return nameOrJoin(getClientTitle(), getTaskValue(), getFormName());
    }

    public void setLastVisitSubmission(String lastVisitSubmission) {
        this.lastVisitSubmission = lastVisitSubmission;
    }

    public String getFormImage() {
        return this.formImage;
    }

    public int getFormId() {
        return this.formId;
    }

    public void setLastVisitTime(String lastVisitTime) {
        this.lastVisitTime = lastVisitTime;
    }

    public int getSortOrder() {
        return this.sortOrder;
    }

    public void setFormPoints(long formPoints) {
        this.formPoints = formPoints;
    }

    public String getFormName() {
        return this.formName;
    }

    public void setFormText(String formText) {
        this.formText = formText;
    }

    public String getLastValues() {
        return this.lastValues;
    }

    public void setRawText(String rawText) {
        this.rawText = rawText;
    }

    public String getLastVisitDate() {
        return this.lastVisitDate;
    }

    public void setFormScript(String formScript) {
        this.formScript = formScript;
    }

    public String getLastVisitPrompt() {
        return this.lastVisitPrompt;
    }

    public String getLastVisitStatus() {
        return this.lastVisitStatus;
    }

    /**
     * Reads the short keys used by the Jackson annotations. Keys read with getInt or getString are
     * required: a missing one throws JSONException, which is caught and printed, so fields set
     * before it keep their values and all later ones stay at their defaults. Keys read with opt
     * methods fall back to the values given.
     */
    public FormItem(JSONObject jsonObject) {
        try {
            setFormId(jsonObject.getInt("fid"));
            setFormName(jsonObject.getString("fn"));
            // Only "A", "T" and "S" set formType. Any other value leaves it null, which
            // getDisplayName and getDescription accept.
            String type = jsonObject.optString("ft");
            if ("A".equals(type)) {
                setFormType("A");
                setTaskAccess(0);
            } else if ("T".equals(type)) {
                setFormType("T");
                setTaskAccess(jsonObject.getInt("fta"));
                setTaskValue(jsonObject.getString("tav"));
            } else if ("S".equals(type)) {
                setFormType("S");
                setTaskAccess(0);
            }
            // faid, fi, ff, lvt, lvst, lvsf, lvp and lvd are required for every type.
            setAssetFormId(jsonObject.getInt("faid"));
            setFormImage(jsonObject.getString("fi"));
            setFormFile(jsonObject.getString("ff"));
            setPendingCount(0);
            setLastVisitTime(jsonObject.getString("lvt"));
            setLastVisitStatus(jsonObject.getString("lvst"));
            setLastVisitSubmission(jsonObject.getString("lvsf"));
            setLastValues(jsonObject.optString("lvs", ""));
            setLastVisitPrompt(jsonObject.getString("lvp"));
            setLastVisitDate(jsonObject.getString("lvd"));
            setHidden(jsonObject.optBoolean("hf", false));
            setFormScript(jsonObject.optString("form_script", ""));
            // optString without a fallback yields an empty string for a missing frt or frtr, and
            // an empty rawText makes areFilesDownloaded return false.
            setFormText(jsonObject.optString("frt"));
            setGrossMode(jsonObject.optBoolean("fgros"));
            setRawText(jsonObject.optString("frtr"));
            // formPoints is assigned only when fp is present, staying 0 otherwise; a present but
            // non-numeric fp also gives 0 through optLong's fallback.
            if (jsonObject.has("fp")) {
                setFormPoints(jsonObject.optLong("fp", 0));
            }
            setHidden(jsonObject.optBoolean("hf", false));
            setClientTitle(jsonObject.optString("fclt", ""));
            setClientSubtitle(jsonObject.optString("fclst", ""));
            setFormMeta(jsonObject.optString("fm", ""));
            setFormHeader(jsonObject.optString("fh", ""));
            setOffline(jsonObject.optBoolean("iso", false));
            // Runs last, so a missing required key above skips it and sortOrder stays 1; otherwise
            // the session's default replaces it.
            setSortOrder(UserSession.loadSession(Cysavex.getContext()).getDefaultFormInline());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
