/*
 * Adapter for the settings list: each setting's cacheValues code picks both the row layout and the
 * holder class, and clickable rows route taps back through this adapter to an outside listener. A
 * tap travels from the holder's onClick to onSettingClicked here, then to onSettingRowSelected on
 * the listener set through setOnSettingClickListener, carrying the row's code.
 */
package app.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.R;

import java.util.ArrayList;

public class SettingsAdapter extends RecyclerView.Adapter<SettingViewHolder> implements SettingViewHolder.SettingClickListener {

    private ArrayList<AppSetting> settings;
    private OnSettingClickListener listener;

    public SettingsAdapter(ArrayList<AppSetting> settings) {
        this.settings = settings;
    }

    @Override public void onBindViewHolder(SettingViewHolder holder, int position) {
        holder.bindSetting(settings.get(position));
        // Only offline, alerts and clickable key/value rows get this adapter as their listener;
        // header and plain key/value rows keep none.
        if (holder instanceof OfflineSettingViewHolder || holder instanceof AlertsSettingViewHolder) {
            holder.setClickListener(this);
        } else if (holder instanceof ClickableKeyValueViewHolder) {
            holder.setClickListener(this);
        }
    }

    @Override public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SettingViewHolder holder;
        View view;
        // Codes: 0 header, 1 key/value, 2 offline, 3 alerts, 4 clickable key/value sharing the
        // key/value layout; any other code yields a null holder.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_app_setting_header, null);
                holder = new HeaderSettingViewHolder(view);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_app_setting_key_value, null);
                holder = new KeyValueSettingViewHolder(view);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_app_setting_app_offline, null);
                holder = new OfflineSettingViewHolder(view);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_app_setting_alerts, null);
                holder = new AlertsSettingViewHolder(view);
                break;
            case 4: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_app_setting_key_value, null);
                holder = new ClickableKeyValueViewHolder(view);
                break;
            }
            default:
                holder = null;
        }
        return holder;
    }

    public void setOnSettingClickListener(OnSettingClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only swaps the reference; the caller must call a notify method for the list to redraw.
     */
    public void setSettings(ArrayList<AppSetting> localSettings) {
        settings = localSettings;
    }

    @Override public int getItemCount() {
        return settings.size();
    }

    /**
     * The code returned here is the same one a click reports, for example tapping the alerts row
     * sends 3.
     */
    @Override public int getItemViewType(int position) {
        return settings.get(position).cacheValues();
    }

    @Override public void onSettingClicked(int type) {
        // Taps arriving while no outside listener is set are dropped.
        if (listener != null) {
            listener.onSettingRowSelected(type);
        }
    }

    /**
     * Client which implements the listener, must respond according to row clicked.
     */
    public interface OnSettingClickListener {
        void onSettingRowSelected(int type);
    }

}
