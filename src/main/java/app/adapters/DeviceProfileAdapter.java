/*
 * Shows each FieldInfo entry as one button in a RecyclerView and passes button taps to a single
 * registered listener, along with the tapped entry and its position. A visible entry's caption
 * comes from its value when it is required and from its key otherwise, with a scan label when that
 * field is blank. The list is the public devices field, which is read directly on every bind and
 * count.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.R;

import app.form.widget.FieldInfo;
import app.util.CommonUtils;

import java.util.ArrayList;

public class DeviceProfileAdapter extends RecyclerView.Adapter<DeviceProfileAdapter.DeviceProfileViewHolder> {
    public ArrayList<FieldInfo> devices;
    private OnItemClickListener itemClickListener;

    public DeviceProfileAdapter(ArrayList<FieldInfo> devices) {
        this.devices = devices;
    }

    /**
     * Linear search that compares labels with equals and returns the first matching index. A null
     * or empty list, or no match, gives -1. The argument and every label in the list must be
     * non-null.
     */
    public int indexOfDevice(FieldInfo device) {
        if (devices != null && devices.size() > 0) {
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i).getLabel().equals(device.getLabel())) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(DeviceProfileViewHolder holder, int position) {
        // Hidden entries get an empty caption and no click handler, so a recycled view does not
        // keep what it last had.
        if (devices.get(position).isVisible()) {
            String timeStamp = "";
            // The seconds suffix is added only for a positive timestamp: 12 becomes " 12 s", and
            // zero or a negative value adds nothing.
            if (devices.get(position).getTimestamp() > 0) {
                timeStamp = " " + String.valueOf(devices.get(position).getTimestamp()) + " s";
            }
            holder.button.setText(devices.get(position).getHint() + timeStamp);
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // Position is the one captured when this row was last bound.
                        itemClickListener.onItemClick(devices.get(position), position);
                    }
                }
            });

            // Sets the final caption. A required entry shows its value and any other entry shows
            // its key. A blank field shows "Stop Scan" or "Start Scan" without the timestamp,
            // while a key "AB" with timestamp 5 shows "AB 5 s".
            if (devices.get(position).isRequired()) {
                holder.button.setText(CommonUtils.isBlank(devices.get(position).getValue()) ? "Stop Scan" : devices.get(position).getValue() + timeStamp);
            } else {
                holder.button.setText(CommonUtils.isBlank(devices.get(position).getKey()) ? "Start Scan" : devices.get(position).getKey() + timeStamp);
            }
        } else {
            holder.button.setText("");
            holder.button.setOnClickListener(null);
        }
    }

    @Override
    public DeviceProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_profile, null);
        return new DeviceProfileViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return devices != null ? devices.size() : 0;
    }

    class DeviceProfileViewHolder extends RecyclerView.ViewHolder {
        Button button;

        public DeviceProfileViewHolder(View view) {
            super(view);
            button = view.findViewById(R.id.btnDeviceProfile);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(FieldInfo fieldInfo, int position);
    }
}
