/*
 * Key/value settings row that, unlike the plain key/value row, reports clicks: it shows the
 * setting's title and value and passes the setting's type code to the listener when tapped.
 */
package app.settings;

import android.view.View;
import android.widget.TextView;

import com.cysavex.R;

public class ClickableKeyValueViewHolder extends SettingViewHolder implements View.OnClickListener {
    private TextView titleView;
    private TextView valueView;
    private AppSetting setting;

    public ClickableKeyValueViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
        titleView = (TextView) itemView.findViewById(R.id.appSettingTitle);
        valueView = (TextView) itemView.findViewById(R.id.appSettingValue);
    }

    @Override public void bindSetting(AppSetting setting) {
        super.bindSetting(setting);
        this.setting = setting;
        titleView.setText(setting.getSettingTitle());
        valueView.setText(setting.getSettingValue());
    }

    @Override public void onClick(View view) {
        // No click is reported until the adapter has set a listener.
        if (clickListener != null) {
            clickListener.onSettingClicked(setting.cacheValues());
        }
    }
}
