/*
 * Holds one app's metadata. Jackson can fill it from short JSON keys, or it can be filled by hand
 * from an org.json object through fromJsonInto, fromJson or the JSON constructor, which differ in
 * which keys they require and which fields they set. Under Jackson, the nested values mv, ath,
 * widget_shortcuts and ham are kept as raw JSON text by RawJsonDeserializer. Static lookups open a
 * data manager on the application-wide context to check whether an app or app version is stored
 * locally. buildCombinedVersion merges version and minimum version into one three-decimal string,
 * and Theme parses a JSON theme string with fallback values.
 */
package com.cysavex.Models;

import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import app.database.AndromedaDataManager;
import app.logging.Logger;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON keys with no matching property are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppInfo implements Serializable {

    private int index;
    @JsonProperty("a")
    private int appId;
    @JsonProperty("n")
    private String name;
    @JsonProperty("desc")
    private String description;
    @JsonProperty("i")
    private String iconUrl;
    @JsonProperty("iac")
    private boolean installable;
    @JsonProperty("avs")
    private String availability;
    @JsonProperty("fau")
    private boolean forceUpdate;
    @JsonProperty("ptc")
    private int pageCount;
    @JsonProperty("mv")
    @JsonDeserialize(using = RawJsonDeserializer.class)
    private String mainVersions;
    /**
     * Under Jackson this stays -1 when the key is absent, because the initializer runs in the
     * no-arg constructor; fromJson and the JSON constructor store 0 instead for a missing key.
     */
    @JsonProperty(value = "total_form_count", defaultValue = "-1")
    private int totalFormCount = -1;
    /**
     * Bound to JSON key pc and written by setPendingCount, which is how fromJson and the JSON
     * constructor fill it.
     */
    @JsonProperty(value = "pc", defaultValue = "0")
    private int widgetPageCount;
    private Theme theme;
    private boolean published;
    @JsonProperty("mu")
    private boolean multiUser;
    @JsonProperty("fids")
    private List<Integer> formIds = new ArrayList<>();
    @JsonProperty("amv")
    private String appMinVersion;
    /**
     * Keeps the value not_downloaded until setDownloadStatus replaces it.
     */
    private String downloadStatus = "not_downloaded";
    @JsonProperty("o")
    private String owner;
    @JsonProperty("acid")
    private int accountId;
    @JsonProperty("vu")
    private String versionUrl;
    @JsonProperty("v")
    private String version;
    @JsonProperty("ath")
    @JsonDeserialize(using = RawJsonDeserializer.class)
    private String authentication;
    @JsonProperty("widget_shortcuts")
    @JsonDeserialize(using = RawJsonDeserializer.class)
    private String widgetShortcuts;
    private FormShortcut settings;
    /**
     * Java serialization skips this field, so it is null on an AppInfo restored that way.
     */
    @JsonProperty("ham")
    @JsonDeserialize(using = RawJsonDeserializer.class)
    private transient String hostAppMetadata;

    /**
     * Copies fields from json into appInfo, or into a new instance when appInfo is null, and
     * returns that instance. Missing keys become 0, an empty string or false through the opt
     * calls, except owner, versionUrl and authentication, which keep their old values when o, vu
     * or ath is absent. totalFormCount and widgetPageCount are not touched, so a reused object
     * keeps its counts.
     */
    public static AppInfo fromJsonInto(AppInfo appInfo, JSONObject json) {
        if (appInfo == null)
            appInfo = new AppInfo();
        appInfo.setAppId(json.optInt("a"));
        appInfo.setName(json.optString("n"));
        appInfo.setVersion(json.optString("v"));
        appInfo.setDescription(json.optString("desc"));
        appInfo.setIconUrl(json.optString("i"));

        // The has check keeps the previous owner on a reused instance, where optString would
        // otherwise overwrite it with an empty string.
        if (json.has("o")) {
            appInfo.setOwner(json.optString("o"));
        }

        if (json.has("vu")) {
            appInfo.setVersionUrl(json.optString("vu"));
        }

        appInfo.setInstallable(json.optBoolean("iac"));
        appInfo.setAvailability(json.optString("avs"));
        appInfo.setPageCount(json.optInt("ptc", 0));
        appInfo.setMainVersions(json.optString("mv", ""));
        appInfo.setHostAppMetadata(json.optString("ham", ""));
        appInfo.setAppMinVersion(json.optString("amv", ""));
        appInfo.setMultiUser(json.optBoolean("mu", false));
        appInfo.setWidgetShortcuts(json.optString("widget_shortcuts", ""));
        appInfo.setForceUpdate(json.optBoolean("fau", false));

        if (json.has("ath")) {
            appInfo.setAuthentication(json.optString("ath"));
        }
        return appInfo;
    }

    /**
     * Builds a fresh instance as fromJsonInto does, but also reads total_form_count and pc (both
     * default to 0) and never reads ath, so authentication stays null.
     */
    public static AppInfo fromJson(JSONObject json) {
        AppInfo appInfo = new AppInfo();
        appInfo.setAppId(json.optInt("a"));
        appInfo.setName(json.optString("n"));
        appInfo.setVersion(json.optString("v"));
        appInfo.setDescription(json.optString("desc"));
        appInfo.setIconUrl(json.optString("i"));

        if (json.has("o")) {
            appInfo.setOwner(json.optString("o"));
        }

        if (json.has("vu")) {
            appInfo.setVersionUrl(json.optString("vu"));
        }

        appInfo.setInstallable(json.optBoolean("iac"));
        appInfo.setAvailability(json.optString("avs"));
        appInfo.setPageCount(json.optInt("ptc", 0));
        appInfo.setMainVersions(json.optString("mv", ""));
        appInfo.setHostAppMetadata(json.optString("ham", ""));
        appInfo.setAppMinVersion(json.optString("amv", ""));
        appInfo.setMultiUser(json.optBoolean("mu", false));
        appInfo.setWidgetShortcuts(json.optString("widget_shortcuts", ""));

        // Defaults to 0 here, unlike the -1 that the field keeps under Jackson.
        appInfo.setTotalFormCount(json.optInt("total_form_count", 0));
        appInfo.setPendingCount(json.optInt("pc", 0));
        appInfo.setForceUpdate(json.optBoolean("fau", false));
        return appInfo;
    }

    /**
     * Uses the application-wide context, so this is callable without a Context argument; same
     * init/query/close() order as elsewhere.
     */
    public static boolean isStoredById(int appId) {
        AndromedaDataManager dataSource = new AndromedaDataManager(Cysavex.getContext());
        dataSource.initCacheHelper();
        boolean exists = dataSource.hasStoredApp(appId);
        dataSource.close();
        return exists;
    }

    /**
     * Asks the local store whether a version identified by key and tag exists, opening and closing
     * its own data manager around the single query.
     */
    public static boolean isStoredByKey(long key, String tag) {
        AndromedaDataManager dataSource = new AndromedaDataManager(Cysavex.getContext());
        dataSource.initCacheHelper();
        boolean exists = dataSource.hasAppVersion(key, tag);
        dataSource.close();
        return exists;
    }

    public String getWidgetShortcuts() {
        return widgetShortcuts;
    }

    public boolean isInstallable() {
        return installable;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public boolean isPublished() {
        return published;
    }

    public boolean isMultiUser() {
        return multiUser;
    }

    /**
     * Only the code T counts as available. availability must be non-null; the manual parsers
     * ensure this, because optString yields an empty string for a missing avs key.
     */
    public boolean isAvailable() {
        return availability.equals("T");
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVersionUrl(String versionUrl) {
        this.versionUrl = versionUrl;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public void setDownloadStatus(String downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getIndex() {
        return index;
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
    }

    public String getDescription() {
        return description;
    }

    public void setAvailability(String availability) {
        this.availability = availability;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setInstallable(boolean installable) {
        this.installable = installable;
    }

    public int getAppId() {
        return appId;
    }

    public String getOwner() {
        return owner;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String getName() {
        return name;
    }

    public void setSettings(FormShortcut settings) {
        this.settings = settings;
    }

    public String getVersion() {
        return version;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public String getVersionUrl() {
        return versionUrl;
    }

    public void setHostAppMetadata(String hostAppMetadata) {
        this.hostAppMetadata = hostAppMetadata;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setMainVersions(String versions) {
        mainVersions = versions;
    }

    public String getDownloadStatus() {
        return downloadStatus;
    }

    public void setMultiUser(boolean multiUser) {
        this.multiUser = multiUser;
    }

    public List<Integer> getFormIds() {
        return formIds;
    }

    public void setAppMinVersion(String appMinVersion) {
        this.appMinVersion = appMinVersion;
    }

    /**
     * Writes widgetPageCount, the field bound to JSON key pc.
     */
    public void setPendingCount(int pendingCount) {
        this.widgetPageCount = pendingCount;
    }

    public Theme getTheme() {
        return theme;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * Adds version to appMinVersion divided by 1000, rounding up to three decimals. For example,
     * version 2.1 and appMinVersion 5 give 2.1 + 0.005 = 2.105, and appMinVersion 0.5 gives
     * 2.1005, which CEILING rounds to 2.101. Both strings must parse as numbers: an empty
     * appMinVersion throws NumberFormatException and a null one throws NullPointerException.
     */
    public String buildCombinedVersion() {
        double versionDbl = Double.parseDouble(getVersion());
        double versionDcml = Double.parseDouble(getAppMinVersion()) / 1000;
        // Adding as BigDecimal keeps binary rounding error out of the sum, e.g. 2.1 plus 0.005
        // prints as 2.105.
        String appVersion = String.valueOf(BigDecimal.valueOf(versionDbl).add(BigDecimal.valueOf(versionDcml)).setScale(3, RoundingMode.CEILING));
        Logger.error("AppVersionCombined", appVersion);
        return appVersion;
    }

    public void setAuthentication(String authentication) {
        this.authentication = authentication;
    }

    public String getAvailability() {
        return availability;
    }

    public void setTotalFormCount(int formCount) {
        this.totalFormCount = formCount;
    }

    public void setWidgetShortcuts(String widgetShortcuts) {
        this.widgetShortcuts = widgetShortcuts;
    }

    /**
     * Maps installable to 1 for true and 0 for false.
     */
    public int getInstallableCode() {
        return installable ? 1 : 0;
    }

    public FormShortcut getSettings() {
        return settings;
    }

    public String getHostAppMetadata() {
        return hostAppMetadata;
    }

    public String getMainVersions() {
        return mainVersions;
    }

    public String getAppMinVersion() {
        return appMinVersion;
    }

    public int getWidgetPageCount() {
        return widgetPageCount;
    }

    public int getPageCount() {
        return pageCount;
    }

    public String getAuthentication() {
        return authentication;
    }

    public int getTotalFormCount() {
        return totalFormCount;
    }

    /**
     * Strict parse: a, n, v, desc, i, o and vu go through getInt or getString, so a missing or
     * wrongly typed key throws JSONException and no object is produced. The remaining keys fall
     * back to defaults. Unlike the static parsers, it sets authentication to an empty string when
     * ath is absent and never sets multiUser.
     */
    public AppInfo(JSONObject app) throws JSONException {
        setAppId(app.getInt("a"));
        setName(app.getString("n"));
        setVersion(app.getString("v"));
        setDescription(app.getString("desc"));
        setIconUrl(app.getString("i"));
        setOwner(app.getString("o"));
        setVersionUrl(app.getString("vu"));
        setInstallable(app.optBoolean("iac"));
        setAuthentication(app.optString("ath"));
        setAvailability(app.optString("avs"));
        setPageCount(app.optInt("ptc", 0));
        setMainVersions(app.optString("mv", ""));
        setHostAppMetadata(app.optString("ham", ""));
        setAppMinVersion(app.optString("amv", ""));
        setWidgetShortcuts(app.optString("widget_shortcuts", ""));
        setTotalFormCount(app.optInt("total_form_count", 0));
        setPendingCount(app.optInt("pc", 0));
        setForceUpdate(app.optBoolean("fau", false));
    }

    public AppInfo() {
    }

    /**
     * Background type, cover and two colours. They default to type G, no cover and two fixed hex
     * colours, and the string constructor overrides each one from its matching JSON key.
     */
    public static class Theme implements Serializable {
        private String cover = "";
        private String color1 = "#94a0bb";
        private String color2 = "#20278f";
        private String backgroundType = "G";

        public Theme(String themeStr) {
            // A null string keeps every default.
            if (themeStr == null) return;
            try {
                // Only this parse can throw, so invalid JSON leaves all four fields at their
                // defaults once the stack trace is printed.
                JSONObject theme = new JSONObject(themeStr);
                backgroundType = theme.optString("background_type", "G");
                cover = theme.optString("cover", "");
                color1 = theme.optString("color1", "#94a0bb");
                color2 = theme.optString("color2", "#20278f");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public String getBackgroundType() {
            return backgroundType;
        }

        public String getColor1() {
            return color1;
        }

        public String getColor2() {
            return color2;
        }

        public String getCover() {
            return cover;
        }
    }
}
