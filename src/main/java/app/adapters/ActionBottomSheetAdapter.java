/*
 * Shows key/value action rows in a bottom sheet and reports taps on them. The parent
 * BottomSheetAdapter inflates each row. This class wraps the row in a FormItemViewHolder, binds
 * the KeyValuePair at its position, and passes taps on the row's title button to the
 * ValueSetListener. This class and its parent hold the same list reference, so the count and
 * binding always read that list's current contents.
 */
package app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.cysavex.Models.KeyValuePair;
import com.cysavex.R;

import app.base.ValueSetListener;

import java.util.ArrayList;
import java.util.List;

public class ActionBottomSheetAdapter extends BottomSheetAdapter {


    /**
     * Replaced by the constructor's list; the parent gets the same reference.
     */
    private List<KeyValuePair> items = new ArrayList<>();
    private Context context;
    /**
     * May stay null, in which case taps do nothing. It can be set after rows are bound, because
     * the click handler reads the field when the tap happens.
     */
    private ValueSetListener listener;

    public ActionBottomSheetAdapter(Context context, List<KeyValuePair> items) {
        super(context, items);
        this.context = context;
        this.items = items;
    }


    @Override
    public FormItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = super.createItemView(parent, viewType);
        return new FormItemViewHolder(view, context);

    }

    private KeyValuePair getItemAtOrNull(int position) {
        // -1 (NO_POSITION) gives null, so a tap during a layout change does not throw.
        if (position == -1) return null;
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull BottomSheetTitleHolder holder, int position) {
        if (holder == null) return;
        holder.bind(getItemAtOrNull(position));
        // Each bind installs a new click listener over the previous one, so a recycled holder
        // never keeps reporting the row it showed before.
        holder.titleButton.setOnClickListener(view -> {
            if (listener != null) {
                // The position is read when the tap happens, not the one captured at bind, so rows
                // that moved still report correctly.
                listener.onRowClicked(
                        holder.getBindingAdapterPosition(),
                        getItemAtOrNull(holder.getBindingAdapterPosition())
                );
            }
        });
    }

    public void setListener(ValueSetListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_action_bottom_sheet;
    }
}
