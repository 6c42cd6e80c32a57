/*
 * Section header row in the settings list; it shows only the setting's title and handles no
 * clicks.
 */
package app.settings;

import android.view.View;
import android.widget.TextView;

import com.cysavex.R;

public class HeaderSettingViewHolder extends SettingViewHolder {
    private TextView titleView;

    public HeaderSettingViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.appSettingHeader);
    }

    @Override public void bindSetting(AppSetting setting) {
        super.bindSetting(setting);
        titleView.setText(setting.getSettingTitle());
    }
}
