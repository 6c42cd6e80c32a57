/*
 * Wraps UserPreferences to answer whether each onboarding prompt is still pending and to retire or
 * re-enable prompts. Each pending check needs both the global onboarding preference and that
 * prompt's own preference to be true, so turning off the global one suppresses every prompt at
 * once while keeping per-prompt values. A new UserPreferences is built on every call, so nothing
 * is cached here and each answer reflects what is stored at call time.
 */
package app.onboarding;

import android.content.Context;

import app.core.settings.UserPreferences;

public class OnboardingState {

    public static boolean isLaunchAppPending(Context context) {
        UserPreferences prefs = new UserPreferences(context);
        return prefs.isOnboardingEnabled() && prefs.isAppOnboardingEnabled();
    }

    public static boolean isFormPending(Context context) {
        UserPreferences prefs = new UserPreferences(context);
        return prefs.isOnboardingEnabled() && prefs.isCreateNewFormOnboardingEnabled();
    }

    public static boolean isSyncReady(Context context){
        UserPreferences prefs = new UserPreferences(context);
        return prefs.isOnboardingEnabled() && prefs.isFillAndSaveFormOnboardingEnabled();
    }

    public static boolean isReadyToSyncPending(Context context) {
        UserPreferences prefs = new UserPreferences(context);
        return prefs.isOnboardingEnabled() && prefs.isFormReadyToSyncOnboardingEnabled();
    }

    public static boolean isDraftSavedPending(Context context) {
        UserPreferences prefs = new UserPreferences(context);
        return prefs.isOnboardingEnabled() && prefs.isFormSavedAsDraftOnboardingEnabled();
    }

    /**
     * Returns only the global onboarding preference; no per-prompt preference and no login data is
     * read.
     */
    public static boolean isLoggedIn(Context context){
        UserPreferences prefs = new UserPreferences(context);
        return prefs.isOnboardingEnabled();
    }

    public static boolean isAppSyncPending(Context context){
        UserPreferences prefs = new UserPreferences(context);
        return prefs.isOnboardingEnabled() && prefs.isSyncOnboardingEnabled();
    }

    /**
     * Writes one value to six per-prompt preferences but leaves the global preference and the
     * fill-and-save-form preference as they are; passing true makes those prompts pending again
     * once the global preference is true.
     */
    public static void resetOnboarding(Context context, boolean onboarding) {
        UserPreferences prefs = new UserPreferences(context);
        prefs.setSyncOnboardingEnabled(onboarding);
        prefs.setAppOnboardingEnabled(onboarding);
        prefs.setFormOnboardingEnabled(onboarding);
        prefs.setCreateNewFormOnboardingEnabled(onboarding);
        prefs.setFormSavedAsDraftOnboardingEnabled(onboarding);
        prefs.setFormReadyToSyncOnboardingEnabled(onboarding);
    }

    /**
     * The shown argument is stored as the enabled preference, so passing false retires the launch
     * prompt and passing true makes it pending again.
     */
    public static void setLaunchAppShown(Context context, boolean shown) {
        UserPreferences prefs = new UserPreferences(context);
        prefs.setAppOnboardingEnabled(shown);
    }

    public static void setFormShown(Context context, boolean shown) {
        UserPreferences prefs = new UserPreferences(context);
        prefs.setCreateNewFormOnboardingEnabled(shown);
    }

    public static void setSyncShown(Context context, boolean shown){
        UserPreferences prefs = new UserPreferences(context);
        prefs.setFillAndSaveFormOnboardingEnabled(shown);
    }

    public static void setReadyToSyncShown(Context context, boolean shown){
        UserPreferences prefs = new UserPreferences(context);
        prefs.setFormReadyToSyncOnboardingEnabled(shown);
    }

    public static void setDraftSavedShown(Context context, boolean shown){
        UserPreferences prefs = new UserPreferences(context);
        prefs.setFormSavedAsDraftOnboardingEnabled(shown);
    }

    public static void resetOnboardingProgress(Context context, boolean onboarding){
        UserPreferences prefs = new UserPreferences(context);
        // The global preference is written first, then the six per-prompt ones, so passing true
        // here makes those prompts pending in one call; the fill-and-save-form preference is still
        // not written.
        prefs.setOnboardingEnabled(onboarding);
        resetOnboarding(context, onboarding);
    }


}
