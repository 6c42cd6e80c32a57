/*
 * Settings row for the offline option: it shows the setting's title as a header together with its
 * value and, on tap, reports the setting's type code to the adapter's listener.
 */
package app.settings;

import android.view.View;
import android.widget.TextView;

import com.cysavex.R;

public class OfflineSettingViewHolder extends SettingViewHolder implements View.OnClickListener {
    private TextView headerView;
    private TextView valueView;
    private AppSetting setting;

    public OfflineSettingViewHolder(View itemView) {
        super(itemView);
        headerView = (TextView) itemView.findViewById(R.id.appSettingHeader);
        valueView = (TextView) itemView.findViewById(R.id.appSettingValue);
        itemView.setOnClickListener(this);
    }

    @Override public void bindSetting(AppSetting setting) {
        super.bindSetting(setting);
        this.setting = setting;
        headerView.setText(setting.getSettingTitle());
        valueView.setText(setting.getSettingValue());
    }

    @Override public void onClick(View v) {
        // The code comes from the setting stored by the latest bindSetting, so a recycled row
        // reports its current setting.
        if (clickListener != null) {
            clickListener.onSettingClicked(setting.cacheValues());
        }
    }
}
