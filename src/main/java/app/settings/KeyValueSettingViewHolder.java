/*
 * Read-only settings row showing a setting's title and value; it registers no click handler, so
 * taps on it report nothing.
 */
package app.settings;

import android.view.View;
import android.widget.TextView;

import com.cysavex.R;

public class KeyValueSettingViewHolder extends SettingViewHolder {
    private TextView titleView;
    private TextView valueView;

    public KeyValueSettingViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.appSettingTitle);
        valueView = (TextView) itemView.findViewById(R.id.appSettingValue);
    }

    @Override public void bindSetting(AppSetting setting) {
        super.bindSetting(setting);
        titleView.setText(setting.getSettingTitle());
        valueView.setText(setting.getSettingValue());
    }

}
