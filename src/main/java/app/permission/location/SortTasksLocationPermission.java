/*
 * Supplies the task-sorting explanation and never-ask messages to LocationPermission, which
 * handles the request, the Snackbars and the link to settings.
 */
package app.permission.location;

import android.content.Context;
import android.view.View;

import com.cysavex.R;

public class SortTasksLocationPermission extends LocationPermission {
    public SortTasksLocationPermission(Context context, View view, int requestCode) {
        super(context, view, requestCode);
    }


    @Override
    protected int getExplanationMessageRes() {
        return R.string.permission_feature_location_sort_tasks_never_explanation_dialog_message;
    }

    @Override
    protected int getNeverAskMessageRes() {
        return R.string.permission_feature_location_sort_tasks_never_ask_snackbar_message;
    }

}
