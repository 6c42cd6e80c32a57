/*
 * Builds a form's settings from a JSON string, falling back to an empty object when the string is
 * null or malformed so every setting takes its default. Nested settings are handed on as JSON text
 * to FontSetting, HelpSetting, SearchBarSetting, PollingConfig and PromptList, which parse them
 * again, while formSelection must be a nested object. Two defaults come from outside the JSON: the
 * ad hoc flag from UserPreferences and the attendance timer message from a string resource, both
 * reached through Cysavex.getContext().
 */
package com.cysavex.Models;

import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.core.settings.UserPreferences;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FormSettings implements Serializable {
    /**
     * The constructor only ever assigns "landscape" or "potrait", spelled exactly as here, so
     * comparisons must use this spelling.
     */
    private String orientation = "potrait";
    private boolean kiosk = false;
    private boolean feedback = false;
    private boolean openFirstField = true;
    boolean adHocEnabled = false;
    private PromptList widgetShortcuts;
    private String formEntryMode = "";
    private FontSetting promptFont;
    private HelpSetting helpSetting;
    private PollingConfig polling;
    private SearchBarSetting searchBarSetting;
    private String taskListSetting = "";
    private boolean askConfirmation = false;
    /**
     * canCreateNewAfoDirectly and allowAdding hold -1 when their key is absent.
     */
    private int canCreateNewAfoDirectly = -1;
    private FormSelection formSelection;
    private int allowAdding=-1;
    /**
     * The constructor stores allowAdHoc as 1 or 2 rather than as a boolean.
     */
    private int allowAdHoc;
    private int allowViewObject;
    private boolean taskTabVisible=true;
    private boolean csvExportEnable=false;
    private boolean readOnly;
    private boolean autoAttendance=false;
    /**
     * Stays 10 seconds unless auto_attendance_time_in_sec is present.
     */
    private long autoAttendanceTimeInSec=10;
    private String autoAttendanceTimerMessage="";
    public FormSettings(String formSettings) {
        JSONObject jsonObject = null;
        if (formSettings != null) {
            try {
                jsonObject = new JSONObject(formSettings);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Also covers text that is not a JSON object, since the failed parse above leaves
        // jsonObject null.
        if (jsonObject == null) jsonObject = new JSONObject();

        // readOnly changes only when is_read_only is present; otherwise it stays false.
        if(jsonObject.has("is_read_only")){
            setReadOnly(jsonObject.optBoolean("is_read_only", false));
        }

        if (jsonObject.has("adhoc_enable")) {
            setAdHocEnabled(jsonObject.optBoolean("adhoc_enable", false));
        } else {
            setAdHocEnabled(new UserPreferences(Cysavex.getContext()).isAdhocTaskCreationEnabled());
        }
        // behaviors is matched by substring, so "kiosk,landscape" sets kiosk and landscape but not
        // feedback; without the key, orientation keeps "potrait" and both flags stay false.
        String behaviors = jsonObject.optString("behaviors", null);
        if (behaviors != null) {
            this.kiosk = behaviors.contains("kiosk");
            this.feedback = behaviors.contains("feedback");
            this.orientation = behaviors.contains("landscape") ? "landscape" : "potrait";
        }
        // askConfirmation ends up true unless the JSON sets it false, replacing the field's
        // initial false.
        setAskConfirmation(jsonObject.optBoolean("ask_confirmation", true));
        setFormEntryMode(jsonObject.optString("form_entry_mode", ""));
        // optString turns a nested object value into its JSON text, which each setting class
        // parses; a missing key gives an empty string and that class's defaults.
        setPromptFont(new FontSetting(jsonObject.optString("android_prompt_font", "")));
        setHelpSetting(new HelpSetting(jsonObject.optString("android_help_setting", "")));
        setTaskListSetting(jsonObject.optString("task_list_setting", ""));
        setSearchBarSetting(new SearchBarSetting(jsonObject.optString("searchBarSetting", "")));
        setCanCreateNewAfoDirectly(jsonObject.optInt("canCreateNewAFODirectly", -1));
        setTaskTabVisible(jsonObject.optBoolean("isTaskTabVisible", true));
        setCsvExportEnable(jsonObject.optBoolean("isCSVExportEnable", false));
        setOpenFirstField(jsonObject.optBoolean("open_first_field", true));
        autoAttendance = jsonObject.optBoolean("isAutoAttendance",false);
        if (jsonObject.has("widget_shortcuts")) {
            setWidgetShortcuts(new PromptList(jsonObject.optString("widget_shortcuts")));
        }
        // formSelection stays null when the key is absent or its value is not a JSON object.
        if (jsonObject.has("formSelection")) {
            JSONObject formSelectionJO;
            try {
                // A non-object value throws ClassCastException, which is caught here.
                formSelectionJO = (JSONObject) jsonObject.get("formSelection");
                formSelection = new FormSelection(formSelectionJO);
            } catch (JSONException | ClassCastException e) {
                e.printStackTrace();
            }

        }

        setAllowAdding(jsonObject.optInt("allow_adding", -1));
        // Example: allow_ad_hoc false stores 2, while true or an absent key stores 1.
        setAllowAdHoc(jsonObject.optBoolean("allow_ad_hoc", true)?1:2);
        setAllowViewObject(jsonObject.optInt("allow_view_object", 1));

        if (jsonObject.has("auto_attendance_time_in_sec")) {
            setAutoAttendanceTimeInSec(jsonObject.optLong("auto_attendance_time_in_sec",10));
        }
        if (jsonObject.has("auto_attendance_timer_message")) {
            // Both branches end with a message: the JSON value when the key is present, otherwise
            // the msg_attendance_timer_message resource.
            setAutoAttendanceTimerMessage(jsonObject.optString("auto_attendance_timer_message",Cysavex.getContext().getString(R.string.msg_attendance_timer_message)));
        }else{
            setAutoAttendanceTimerMessage(Cysavex.getContext().getString(R.string.msg_attendance_timer_message));
        }
        // PollingConfig receives an empty string when polling_settings is missing.
        setPolling(new PollingConfig(jsonObject.optString("polling_settings","")));

    }

    private void setAskConfirmation(boolean askConfirmation) {
        this.askConfirmation = askConfirmation;
    }

    /**
     * True only when shortcuts were parsed and hold at least one prompt; an absent
     * widget_shortcuts key leaves the field null and gives false.
     */
    public boolean hasWidgetShortcuts() {
        return widgetShortcuts != null && widgetShortcuts.getPrompts() != null && widgetShortcuts.getPrompts().size() > 0;
    }

    public boolean isTaskTabVisible(){
        return taskTabVisible;
    }
    public void setAdHocEnabled(boolean adHocEnabled) {
        this.adHocEnabled = adHocEnabled;
    }

    public void setAllowAdding(int allowAdding) {
        this.allowAdding = allowAdding;
    }
    public void setAllowAdHoc(int allowAdHoc) {
        this.allowAdHoc = allowAdHoc;
    }
    public void setAllowViewObject(int allowViewObject) {
        this.allowViewObject = allowViewObject;
    }

    public void setAutoAttendanceTimeInSec(long autoAttendanceTimeInSec) {
        this.autoAttendanceTimeInSec = autoAttendanceTimeInSec;
    }

    public void setAutoAttendanceTimerMessage(String autoAttendanceTimerMessage) {
        this.autoAttendanceTimerMessage = autoAttendanceTimerMessage;
    }

    public void setCsvExportEnable(boolean csvExportEnable) {
        this.csvExportEnable = csvExportEnable;
    }

    public void setCanCreateNewAfoDirectly(int canCreateNewAfoDirectly) {
        this.canCreateNewAfoDirectly = canCreateNewAfoDirectly;
    }

    public void setFormEntryMode(String formEntryMode) {
        this.formEntryMode = formEntryMode;
    }

    public void setHelpSetting(HelpSetting helpSetting) {
        this.helpSetting = helpSetting;
    }

    public void setOpenFirstField(boolean openFirstField) {
        this.openFirstField = openFirstField;
    }

    public void setPolling(PollingConfig polling) {
        this.polling = polling;
    }

    public void setPromptFont(FontSetting promptFont) {
        this.promptFont = promptFont;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setSearchBarSetting(SearchBarSetting searchBarSetting) {
        this.searchBarSetting = searchBarSetting;
    }

    public void setTaskListSetting(String taskListSetting) {
        this.taskListSetting = taskListSetting;
    }

    public void setTaskTabVisible(boolean taskTabVisible) {
        this.taskTabVisible = taskTabVisible;
    }

    public int getAllowAdding() {
        return allowAdding;
    }
    public void setWidgetShortcuts(PromptList widgetShortcuts) {
        this.widgetShortcuts = widgetShortcuts;
    }

    public int getAllowAdHoc() {
        return allowAdHoc;
    }


    public int getAllowViewObject() {
        return allowViewObject;
    }

    public long getAutoAttendanceTimeInSec() {
        return autoAttendanceTimeInSec;
    }

    public String getAutoAttendanceTimerMessage() {
        return autoAttendanceTimerMessage;
    }

    public String getFormEntryMode() {
        return formEntryMode;
    }

    public FormSelection getFormSelection() {
        return formSelection;
    }

    public HelpSetting getHelpSetting() {
        return helpSetting;
    }

    public PollingConfig getPolling() {
        return polling;
    }

    public FontSetting getPromptFont() {
        return promptFont;
    }

    public String getOrientation() {
        return orientation;
    }

    public SearchBarSetting getSearchBarSetting() {
        return searchBarSetting;
    }

    public String getTaskListSetting() {
        return taskListSetting;
    }

    public PromptList getWidgetShortcuts() {
        return widgetShortcuts;
    }

    public boolean isAdHocEnabled() {
        return adHocEnabled;
    }

    public boolean isAutoAttendance() {
        return autoAttendance;
    }

    public boolean isCsvExportEnable() {
        return csvExportEnable;
    }

    public int getCanCreateNewAfoDirectly() {
        return canCreateNewAfoDirectly;
    }

    public boolean isFeedback() {
        return feedback;
    }

    public boolean isAskConfirmation() {
        return askConfirmation;
    }

    public boolean isKiosk() {
        return kiosk;
    }

    public boolean isOpenFirstField() {
        return openFirstField;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * Reads type from a formSelection object; a missing type gives an empty string through
     * optString.
     */
    public static class FormSelection {
        private String type;

        public FormSelection(JSONObject formSelectionJO) {
            try {
                setType(formSelectionJO.optString("type"));
                setLevel(formSelectionJO.optString("level"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public String getType() {
            return type;
        }

        public void setLevel(String level) {
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
