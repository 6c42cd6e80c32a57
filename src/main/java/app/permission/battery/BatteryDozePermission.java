/*
 * Supplies the two battery doze message strings used by BatteryOptimizationPermission, which does
 * all the requesting and shows the Snackbars.
 */
package app.permission.battery;

import android.content.Context;
import android.view.View;

import com.cysavex.R;

public class BatteryDozePermission extends BatteryOptimizationPermission {
    public BatteryDozePermission(Context context, View view, int requestCode) {
        super(context, view, requestCode);
    }

    @Override
    protected int getExplanationMessageRes() {
        return R.string.permission_feature_battery_doze_explanation_snackbar_message;
    }

    @Override
    protected int getTitleRes() {
        return R.string.permission_feature_battery_doze_never_ask_snackbar_title;
    }

}
