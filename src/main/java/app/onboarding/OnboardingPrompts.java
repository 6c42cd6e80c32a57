/*
 * Shows onboarding prompts anchored to given views, each guarded by a pending check in
 * OnboardingState and drawn through one of the TapTargetPrompts builders. Every method returns
 * without drawing when its check is false. The launch, form, ready-to-sync and saved-as-draft
 * prompts then write false to their own preference, so their checks fail on later calls. The app
 * sync and fill form prompts leave their preferences unchanged.
 */
package app.onboarding;

import android.app.Activity;
import android.view.View;

import com.cysavex.R;

public class OnboardingPrompts {

    /**
     * Launch app onboarding prompt
     * @param activity
     * @param menuView {@link View}
     */
    public static void showLaunchAppPrompt(final Activity activity,
                                           final View menuView) {
        // Both the global onboarding preference and the launch-app preference must be true,
        // otherwise nothing is shown.
        if (!OnboardingState.isLaunchAppPending(activity)) {
            return;
        }
        TapTargetPrompts.showFocalPrompt(activity,
                R.string.onboarding_launch_app_primary_text,
                R.string.onboarding_launch_app_secondary_text,
                menuView);
        // Writing false is what retires the prompt: isLaunchAppPending reads this same preference
        // as still enabled, so the prompt appears once until onboarding is reset.
        OnboardingState.setLaunchAppShown(activity, false);
    }

    /**
     * App sync onboarding prompt
     * @param activity
     * @param syncButtonView {@link View}
     */
    public static void showAppSyncPrompt(final Activity activity, final View syncButtonView) {
        if (!OnboardingState.isAppSyncPending(activity)) {
            return;
        }
        // No preference is written in this method, so this prompt is drawn on every call while the
        // global and sync onboarding preferences both stay true.
        TapTargetPrompts.showPromptWithIcon(activity,
                R.string.onboarding_app_sync_primary_text,
                R.string.onboarding_app_sync_secondary_text,
                R.drawable.ic_sync_white_48dp,
                syncButtonView);

    }

    /**
     * show prompt to create form
     * @param activity
     * @param menuView {@link View}
     */
    public static void showFormPrompt(final Activity activity, final View menuView) {
        if (!OnboardingState.isFormPending(activity)) {
            return;
        }
        TapTargetPrompts.showPrompt(activity,
                R.string.onboarding_form_primary_text,
                R.string.onboarding_form_secondary_text,
                menuView);
        OnboardingState.setFormShown(activity, false);
    }

    /**
     * onboarding for sync and save form
     * @param activity
     * @param menuView
     */
    public static void showFillFormPrompt(final Activity activity, final View menuView) {
        // This reads the fill-and-save-form preference, which setSyncShown in OnboardingState
        // writes, and nothing in this method clears it.
        if (!OnboardingState.isSyncReady(activity)) {
            return;
        }
        TapTargetPrompts.showPromptWithIcon(activity,
                R.string.onboarding_fill_form_primary_text,
                R.string.onboarding_fill_form_secondary_text,
                R.drawable.ic_add_black_24dp,
                menuView);

    }

    /**
     * Display onboarding for ready to sync.
     * @param activity
     * @param menuView
     */
    public static void showReadyToSyncPrompt(final Activity activity, final View menuView) {
        if (!OnboardingState.isReadyToSyncPending(activity)) {
            return;
        }
        // The 5000 is passed on as milli_seconds, so showFor is used instead of show and the
        // prompt is given a fixed display time.
        TapTargetPrompts.showFocalPromptFor(activity,
                R.string.onboarding_form_ready_to_sync_primary_text,
                R.string.onboarding_form_ready_to_sync_secondary_text,
                menuView, 5000);

        OnboardingState.setReadyToSyncShown(activity, false);
    }

    /**
     * onboarding state of forms saved as draft
     * @param activity
     * @param menuView
     */
    public static void showSavedAsDraftPrompt(final Activity activity, final View menuView){
        if(!OnboardingState.isDraftSavedPending(activity)){
            return;
        }
        TapTargetPrompts.showFocalPrompt(activity,
                R.string.onboarding_form_saved_as_draft_primary_text,
                R.string.onboarding_form_saved_as_draft_secondary_text,
                menuView);
        OnboardingState.setDraftSavedShown(activity, false);
    }
}
