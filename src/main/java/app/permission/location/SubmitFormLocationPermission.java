/*
 * Supplies the form-submission explanation and never-ask messages to LocationPermission, which
 * handles the request, the Snackbars and the link to settings.
 */
package app.permission.location;

import android.content.Context;
import android.view.View;

import com.cysavex.R;

public class SubmitFormLocationPermission extends LocationPermission {
    public SubmitFormLocationPermission(Context context, View view, int requestCode) {
        super(context, view, requestCode);
    }


    @Override
    protected int getExplanationMessageRes() {
        return R.string.permission_feature_location_on_submit_form_never_explanation_dialog_message;
    }

    @Override
    protected int getNeverAskMessageRes() {
        return R.string.permission_feature_location_on_submit_form_never_ask_snackbar_message;
    }
}
