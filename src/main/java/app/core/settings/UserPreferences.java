/*
 * Holds per-user flags and values in "user_prefs": onboarding switches for several screens, login
 * and migration state, sync paging, a log upload flag, identifiers, and a date-time format spec.
 * The boolean getters fall into two groups. Those using getBooleanWithDefault with true treat an
 * unset key as enabled, and those using getBoolean treat it as false. Some keys are written by one
 * method and read by a method with a different name, so the key strings, not the method names,
 * decide which setter feeds which getter.
 */
package app.core.settings;

import android.content.Context;

import com.cysavex.Models.FormatSpec;

public class UserPreferences extends BasePreferences {


    public UserPreferences(Context context) {
        super(context);
    }

    @Override
    protected String getPreferencesName() {
        return "user_prefs";
    }

    public boolean isCreateNewFormOnboardingEnabled() {
        return getBooleanWithDefault("isCreateNewFormOnboardingEnabled", true);
    }

    /**
     * Reads "isdeleteAppsOnLogout", the key that setClearData writes. It returns true until that
     * setter stores false.
     */
    public boolean isDeleteAppsOnLogout() {
        return getBooleanWithDefault("isdeleteAppsOnLogout", true);
    }

    public boolean isFillAndSaveFormOnboardingEnabled() {
        return getBooleanWithDefault("isFillAndSaveFormOnboardingEnabled", true);
    }

    /**
     * The key is spelled "isFormCachingEnable", without a trailing "d", and reads as true when
     * unset.
     */
    public boolean isFormCachingEnabled() {
        return getBooleanWithDefault("isFormCachingEnable", true);
    }

    public boolean isFormReadyToSyncOnboardingEnabled() {
        return getBooleanWithDefault("isFormReadyToSyncOnboardingEnabled", true);
    }

    public boolean isFormSavedAsDraftOnboardingEnabled() {
        return getBooleanWithDefault("isFormSavedAsDraftOnboardingEnabled", true);
    }

    public boolean isFormSettingEnabled() {
        return getBooleanWithDefault("isFormSettingEnabled", true);
    }

    /**
     * A missing key reads as false. This key is separate from the tracking flag kept in
     * LocationTrackingPreferences.
     */
    public boolean isLocationTrackingEnabled() {
        return getBoolean("location_tracking_enabled");
    }

    public boolean isMigrationDone() {
        return getBoolean("is_migration_done");
    }

    /**
     * Unlike most onboarding getters, this one reads false when unset, so onboarding stays off
     * until setOnboardingEnabled(true) writes the key.
     */
    public boolean isOnboardingEnabled() {
        return getBoolean("isOnboardingEnabled");
    }

    public boolean isSyncOnboardingEnabled() {
        return getBooleanWithDefault("isSyncOnboardingEnabled", true);
    }

    public boolean isTaskUserAvailable() {
        return getBooleanWithDefault("isTaskUserAvailable", true);
    }

    public boolean isUploadingLogs() {
        return getBooleanWithDefault("isUploadingLogs", false);
    }

    /**
     * Writes 0 instead of removing the key. getSyncPageCount also defaults to 0, so a reset count
     * and a never-set count read the same.
     */
    public void resetSyncPageCount() {
        putInt("syncPageCount", 0);
    }

    /**
     * Pairs with isAppOnboardingEnabled, which returns true until this stores false.
     */
    public void setAppOnboardingEnabled(boolean value) {
        putBoolean("isAppOnboardingEnabled", value);
    }

    public void setCreateNewFormOnboardingEnabled(boolean value) {
        putBoolean("isCreateNewFormOnboardingEnabled", value);
    }

    public void setFillAndSaveFormOnboardingEnabled(boolean value) {
        putBoolean("isFillAndSaveFormOnboardingEnabled", value);
    }

    public void setForceOldDb(boolean value) {
        putBoolean("force_old_db", value);
    }

    public void setFormOnboardingEnabled(boolean value) {
        putBoolean("isFormOnboardingEnabled", value);
    }

    public void setFormReadyToSyncOnboardingEnabled(boolean value) {
        putBoolean("isFormReadyToSyncOnboardingEnabled", value);
    }

    public void setFormSavedAsDraftOnboardingEnabled(boolean value) {
        putBoolean("isFormSavedAsDraftOnboardingEnabled", value);
    }

    public void setUploadingLogs(boolean value) {
        putBoolean("isUploadingLogs", value);
    }

    public void setLoggedIn(boolean value) {
        putBoolean("isLoggedIn", value);
    }

    public void setOnboardingEnabled(boolean value) {
        putBoolean("isOnboardingEnabled", value);
    }

    public void setMigrationDone(boolean value) {
        putBoolean("is_migration_done", value);
    }

    public void setReleaseNote(boolean value) {
        putBoolean("isReleaseNote", value);
    }

    public void setSyncOnboardingEnabled(boolean value) {
        putBoolean("isSyncOnboardingEnabled", value);
    }

    public void setUserStatus(String value) {
        putString("userStatus", value);
    }

    public String getAccId() {
        return getStringWithDefault("accId", "");
    }

    /**
     * Reads false until setForceOldDb stores true.
     */
    public boolean isForceOldDb() {
        return getBoolean("force_old_db");
    }

    /**
     * Builds a new FormatSpec on every call from the stored "humanize_date_time" string. An unset
     * key passes an empty string, not null.
     */
    public FormatSpec getHumanizeDateTime() {
        return new FormatSpec(getString("humanize_date_time"));
    }

    public boolean isLoggedIn() {
        return getBoolean("isLoggedIn");
    }

    public String getOud() {
        return getStringWithDefault("oud", "");
    }

    /**
     * Reads false until setReleaseNote stores true.
     */
    public boolean isReleaseNote() {
        return getBoolean("isReleaseNote");
    }

    public int getSyncPageCount() {
        return getIntWithDefault("syncPageCount", 0);
    }

    public String getUserStatus() {
        // An unset status reads as "available", the same value a caller would see after storing it
        // explicitly.
        return getStringWithDefault("userStatus", "available");
    }

    public String getUud() {
        return getStringWithDefault("uud", "");
    }

    public boolean isAdhocTaskCreationEnabled() {
        return getBooleanWithDefault("isAdhocTaskCreationEnable", false);
    }

    public boolean isAppOnboardingEnabled() {
        return getBooleanWithDefault("isAppOnboardingEnabled", true);
    }

    public String getUserEmail() {
        return getStringWithDefault("email", "");
    }

    /**
     * Writes "isdeleteAppsOnLogout", so this is the setter behind isDeleteAppsOnLogout.
     */
    public void setClearData(boolean value) {
        putBoolean("isdeleteAppsOnLogout", value);
    }

    public void setRefreshRequired(boolean value) {
        putBoolean("isRefreshRequired", value);
    }


}
