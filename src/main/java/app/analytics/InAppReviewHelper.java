/*
 * Asks Google Play to show its in-app review dialog and records the outcome through
 * AnalyticsTracker, a saved log and a stored preference. requestInAppReview builds a manager with
 * createReviewManager, requests review info, and launches the flow only when that request
 * succeeds. Both steps finish later, in completion listeners.
 */
package app.analytics;

import android.app.Activity;

import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.testing.FakeReviewManager;

import app.core.settings.LastLoginPreferences;
import app.logging.Logger;
import app.util.AppEnvironment;

public class InAppReviewHelper {

    /**
     * Only the exact build type release gets the real Play manager; any other value gets
     * FakeReviewManager, which completes the flow without showing Play's dialog.
     */
    public static ReviewManager createReviewManager(Activity activity) {
        if (AppEnvironment.getBuildType().equals("release")) {
            return com.google.android.play.core.review.ReviewManagerFactory.create(activity);
        } else {
            return new FakeReviewManager(activity);
        }
    }

    public static void requestInAppReview(Activity activity) {
        try {
            Cysavex.saveLog("InAppReview: Review flow started.");
            final ReviewManager reviewManager = createReviewManager(activity);
            reviewManager.requestReviewFlow().addOnCompleteListener(request -> {
                // Launching needs the ReviewInfo from a successful request, so the launch happens
                // only in this branch.
                if (request.isSuccessful()) {
                    // We can get the review info object
                    reviewManager.launchReviewFlow(activity, request.getResult()).addOnCompleteListener(task -> {
                        // The flow has finished.
                        Logger.error("InAppReview", "Review completed");
                        Cysavex.saveLog("Review flow completed.");
                        AnalyticsTracker.getInstance().trackPlayStoreRatingPrompt(AnalyticsKeys.success, "");
                        // The flag is set whenever the launch task completes, since completion
                        // does not reveal whether a rating was submitted.
                        new LastLoginPreferences(Cysavex.getContext()).setUserRatedAppOnPlayStore(true);
                        Cysavex.saveLog("InAppReview: Set user rating flag to TRUE, as user may have been shown a rating dialog, this does not guarantee that user have submitted the rating.");
                    });
                } else {
                    // There was some problem, log the error code.
                    com.google.android.play.core.review.ReviewException reviewApiException = (com.google.android.play.core.review.ReviewException) request.getException();
                    int errorCode = reviewApiException.getErrorCode();
                    Logger.error("InAppReview", "" + errorCode);
                    Cysavex.saveLog("InAppReview: Review flow has error: Code - " + errorCode + ", Description - " + reviewApiException.getLocalizedMessage() + ", Cause - " + reviewApiException.getCause());
                    // The failed event repeats the text just saved to the log: error code,
                    // localized message and cause.
                    AnalyticsTracker.getInstance().trackPlayStoreRatingPrompt(AnalyticsKeys.failed, "InAppReview: Review flow has error: Code - " + errorCode + ", Description - " + reviewApiException.getLocalizedMessage() + ", Cause - " + reviewApiException.getCause());
                }
            });
        } catch (Exception e) {
            // Covers building the manager and starting the request; the listener bodies run later,
            // when each task completes.
            e.printStackTrace();
        }
    }
}
