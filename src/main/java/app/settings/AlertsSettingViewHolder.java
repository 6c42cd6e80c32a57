/*
 * Settings row holding a header and a count badge; the badge shows the setting's value when it is
 * not blank and is hidden otherwise, and a click reports the setting's type code to the listener
 * the adapter set.
 */
package app.settings;

import android.view.View;
import android.widget.TextView;

import com.cysavex.R;
import com.cysavex.badgemanager.BadgeView;

import app.util.CommonUtils;

public class AlertsSettingViewHolder extends SettingViewHolder implements View.OnClickListener {
    private BadgeView badgeView;
    private AppSetting setting;
    private TextView headerView;

    public AlertsSettingViewHolder(View itemView) {
        super(itemView);
        headerView = (TextView) itemView.findViewById(R.id.appSettingHeader);
        badgeView = (BadgeView) itemView.findViewById(R.id.settings_badgeCount_alerts);
        itemView.setOnClickListener(this);
    }

    @Override public void bindSetting(AppSetting setting) {
        super.bindSetting(setting);
        this.setting = setting;
        headerView.setText(setting.getSettingTitle());
        if (!CommonUtils.isBlank(setting.getSettingValue())) {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText(String.valueOf(setting.getSettingValue()));
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }

    @Override public void onClick(View v) {
        if (clickListener != null) {
            // cacheValues is the same code SettingsAdapter uses as the view type, 3 for this row.
            clickListener.onSettingClicked(setting.cacheValues());
        }
    }
}
