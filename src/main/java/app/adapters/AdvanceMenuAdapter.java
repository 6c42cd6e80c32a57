/*
 * Displays a list of menu configuration entries as either header rows or child rows.
 * getItemViewType maps each entry's type string to a view type, and onCreateViewHolder inflates
 * the matching layout and holder for it. onBindViewHolder then hands the entry to that holder. The
 * one OptionSelectedListener passed to the constructor is given to every holder that is created.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.R;
import com.cysavex.Models.config.BaseConfig;

import app.base.OptionSelectedListener;
import app.ui.holders.menu.BaseMenuViewHolder;
import app.ui.holders.menu.ChildMenuViewHolder;
import app.ui.holders.menu.HeaderMenuViewHolder;

import java.util.ArrayList;

public class AdvanceMenuAdapter extends RecyclerView.Adapter<BaseMenuViewHolder> {

    private OptionSelectedListener listener;
    public ArrayList<BaseConfig> items = new ArrayList<>();

    public AdvanceMenuAdapter(ArrayList<BaseConfig> moduleConfigs, OptionSelectedListener listener) {
        // The list is kept by reference, so changes the caller makes to it show up after a notify
        // call.
        this.items = moduleConfigs;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public BaseConfig getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseMenuViewHolder holder, int position) {
        BaseConfig item = getItem(position);
        int type = getItemViewType(position);
        // Every view type is bound the same way; the holder class chosen in onCreateViewHolder
        // decides how the entry is drawn.
        switch (type) {
            case 0:
                holder.bind(item);
                break;
            case 1:
                holder.bind(item);
                break;
            default:
                holder.bind(item);
                break;
        }
    }

    @NonNull
    @Override
    public BaseMenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        BaseMenuViewHolder holder;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_advance_menu_module, null);
                holder = new HeaderMenuViewHolder(view);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_advance_menu_child_module, null);
                holder = new ChildMenuViewHolder(view);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_advance_menu_child_module, null);
                holder = new ChildMenuViewHolder(view);
                break;
        }
        // The listener is set when the holder is created rather than at bind time, so a recycled
        // holder keeps the listener it was given.
        holder.setListener(listener);
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Only "module" gives view type 0 (header); "child_module", any other type and a null list
        // all give 1, so unknown entries are drawn as child rows.
        if (items != null) {
            String type = getItem(position).getType();
            switch (type) {
                case "module":
                    return 0;
                case "child_module":
                    return 1;
                default:
                    return 1;
            }
        } else {
            return 1;
        }
    }
}
