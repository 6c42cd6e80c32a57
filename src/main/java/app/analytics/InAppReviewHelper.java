package app.analytics;

import android.app.Activity;

import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.google.android.play.core.review.b;
import com.google.android.play.core.review.e.a;

import app.core.settings.LastLoginPreferences;
import app.logging.Logger;
import app.util.AppInfo;

/**
 * Starts the in-app review flow and records whether it worked.
 */
public class InAppReviewHelper {

    public static b createReviewManager(Activity activity) {
        // Release builds use the real review manager, and all other build types use the other one.
        if (AppInfo.getBuildType().equals("release")) {
            return com.google.android.play.core.review.c.a(activity);
        } else {
            return new a(activity);
        }
    }

    public static void requestInAppReview(Activity activity) {
        try {
            Cysavex.saveLog("InAppReview: Review flow started.");
            final b reviewManager = createReviewManager(activity);
            // Asks for review info first; the review flow can only start once that request has
            // succeeded.
            reviewManager.b().a(request -> {
                if (request.g()) {
                    // We can get the review info object
                    reviewManager.a(activity, request.e()).a(task -> {
                        // The flow has finished.
                        Logger.error("InAppReview", "Review completed");
                        Cysavex.saveLog("Review flow completed.");
                        // Reports success once the flow finishes, even though the user may not
                        // have rated the app.
                        AnalyticsTracker.getInstance().trackPlayStoreRatingPrompt(AnalyticsKeys.success, "");
                        // Setting the rated flag here applies whether or not a rating was
                        // submitted.
                        new LastLoginPreferences(Cysavex.getContext()).setUserRatedAppOnPlayStore(true);
                        Cysavex.saveLog("InAppReview: Set user rating flag to TRUE, as user may have been shown a rating dialog, this does not guarantee that user have submitted the rating.");
                    });
                } else {
                    // There was some problem, log the error code.
                    f.c.a.d.a.d.d_2 reviewApiException = (f.c.a.d.a.d.d_2) request.d();
                    int errorCode = reviewApiException.a();
                    Logger.error("InAppReview", "" + errorCode);
                    Cysavex.saveLog("InAppReview: Review flow has error: Code - " + errorCode + ", Description - " + reviewApiException.getLocalizedMessage() + ", Cause - " + reviewApiException.getCause());
                    AnalyticsTracker.getInstance().trackPlayStoreRatingPrompt(AnalyticsKeys.failed, "InAppReview: Review flow has error: Code - " + errorCode + ", Description - " + reviewApiException.getLocalizedMessage() + ", Cause - " + reviewApiException.getCause());
                }
            });
        } catch (Exception e) {
            // Only errors raised before the listener is attached reach this catch.
            e.printStackTrace();
        }
    }
}
