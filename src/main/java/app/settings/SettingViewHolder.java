/*
 * Base for settings rows: subclasses override bindSetting to fill their views, and clickable ones
 * forward taps through clickListener, which stays null unless the adapter sets it.
 */
package app.settings;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SettingViewHolder<SettingModel extends AppSetting> extends RecyclerView.ViewHolder {
    protected SettingClickListener clickListener;

    public SettingViewHolder(View itemView) {
        super(itemView);
    }

    public void setClickListener(SettingClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void bindSetting(SettingModel setting) {

    }

    public interface SettingClickListener {
        void onSettingClicked(int type);
    }
}
