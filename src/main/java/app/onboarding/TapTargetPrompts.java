/*
 * Builds and shows MaterialTapTargetPrompt overlays for the onboarding code in this package, all
 * using the onboarding background colour read from resources. The four methods differ only in
 * extras: an icon, or a rectangle focal with a fullscreen background, and whether show or showFor
 * is called at the end. Each attaches a state listener that calls finish on the prompt when the
 * reported state is 3. The methods are package-private, so only classes in this package can call
 * them.
 */
package app.onboarding;

import android.app.Activity;
import android.view.View;

import com.cysavex.R;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.FullscreenPromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

public class TapTargetPrompts {
    /**
     * create prompts with icon
     * @param activity
     * @param primaryTextStringId
     * @param secondaryTextStringId
     * @param iconDrawableId
     * @param targetView
     */
    static void showPromptWithIcon(final Activity activity,
                                   int primaryTextStringId,
                                   int secondaryTextStringId,
                                   int iconDrawableId,
                                   View targetView) {
        // Same setup as showPrompt plus setIcon with the given drawable resource; no focal or
        // background is set, so the library defaults apply.
        new MaterialTapTargetPrompt.Builder(activity)
                .setPrimaryText(primaryTextStringId)
                .setSecondaryText(secondaryTextStringId)
                .setIcon(iconDrawableId)
                .setBackgroundColour(activity.getResources().getColor(
                        R.color.onboarding_prompt_background_color))
                .setTarget(targetView)
                .setPromptStateChangeListener(
                        new MaterialTapTargetPrompt.PromptStateChangeListener() {
                            @Override
                            public void onPromptStateChanged(
                                    MaterialTapTargetPrompt prompt, int state) {
                                // State 3 is the only one handled: the prompt is finished then,
                                // and every other reported state is ignored.
                                if (state == 3) {
                                    prompt.finish();
                                }
                            }
                        })
                .show();
    }

    /**
     * Create onboarding prompts
     * @param activity
     * @param primaryTextStringId
     * @param secondaryTextStringId
     * @param targetView
     */
    static void showPrompt(
            final Activity activity,
            int primaryTextStringId,
            int secondaryTextStringId,
            View targetView) {

        // Plain variant with text, colour and target only, and no icon, focal or background set.
        new MaterialTapTargetPrompt.Builder(activity)
                .setPrimaryText(primaryTextStringId)
                .setSecondaryText(secondaryTextStringId)
                .setBackgroundColour(activity.getResources().getColor(
                        R.color.onboarding_prompt_background_color))
                .setTarget(targetView)
                .setPromptStateChangeListener(
                        new MaterialTapTargetPrompt.PromptStateChangeListener() {
                            @Override
                            public void onPromptStateChanged(
                                    MaterialTapTargetPrompt prompt, int state) {
                                if (state == 3) {
                                    prompt.finish();
                                }
                            }
                        })
                .show();
    }


    /**
     * Onboarding prompt
     * @param activity
     * @param primaryTextStringId
     * @param secondaryTextStringId
     * @param targetView
     */
    static void showFocalPrompt(final Activity activity,
                                int primaryTextStringId,
                                int secondaryTextStringId,
                                View targetView){
        // Sets a rectangle focal around the target and a background that fills the screen; fresh
        // instances are made on every call, so no focal or background object is shared between
        // prompts.
        new MaterialTapTargetPrompt.Builder(activity)
                .setPrimaryText(primaryTextStringId)
                .setSecondaryText(secondaryTextStringId)
                .setBackgroundColour(activity.getResources().getColor(
                        R.color.onboarding_prompt_background_color))
                .setPromptFocal(new RectanglePromptFocal())
                .setPromptBackground(new FullscreenPromptBackground())
                .setTarget(targetView)
                .setPromptStateChangeListener(
                        new MaterialTapTargetPrompt.PromptStateChangeListener() {
                            @Override
                            public void onPromptStateChanged(
                                    MaterialTapTargetPrompt prompt, int state) {
                                if (state == 3) {
                                    prompt.finish();
                                }
                            }
                        })
                .show();
    }

    /**
     * @param activity
     * @param primaryTextStringId
     * @param secondaryTextStringId
     * @param targetView
     * @param milli_seconds how long the prompt stays shown
     */
    static void showFocalPromptFor(final Activity activity,
                                   int primaryTextStringId,
                                   int secondaryTextStringId,
                                   View targetView,
                                   long milli_seconds){
        // Same setup as showFocalPrompt, but showFor receives milli_seconds in place of show;
        // OnboardingPrompts passes 5000 for the ready-to-sync prompt.
        new MaterialTapTargetPrompt.Builder(activity)
                .setPrimaryText(primaryTextStringId)
                .setSecondaryText(secondaryTextStringId)
                .setBackgroundColour(activity.getResources().getColor(
                        R.color.onboarding_prompt_background_color))
                .setPromptFocal(new RectanglePromptFocal())
                .setPromptBackground(new FullscreenPromptBackground())
                .setTarget(targetView)
                .setPromptStateChangeListener(
                        new MaterialTapTargetPrompt.PromptStateChangeListener() {
                            @Override
                            public void onPromptStateChanged(
                                    MaterialTapTargetPrompt prompt, int state) {
                                // The state 3 check is kept here too, alongside the timed display.
                                if (state == 3) {
                                    prompt.finish();
                                }
                            }
                        })
                .showFor(milli_seconds);
    }
}
