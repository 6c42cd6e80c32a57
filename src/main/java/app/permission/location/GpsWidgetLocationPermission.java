/*
 * Supplies the GPS widget's explanation and never-ask messages to LocationPermission, which
 * handles the request, the Snackbars and the link to settings.
 */
package app.permission.location;

import android.content.Context;
import android.view.View;

import com.cysavex.R;

public class GpsWidgetLocationPermission extends LocationPermission {
    public GpsWidgetLocationPermission(Context context, View view, int requestCode) {
        super(context, view, requestCode);
    }

    @Override
    protected int getExplanationMessageRes() {
        return R.string.permission_feature_gps_widget_never_explanation_dialog_message;
    }

    @Override
    protected int getNeverAskMessageRes() {
        return R.string.permission_feature_gps_widget_never_ask_snackbar_message;
    }
}
