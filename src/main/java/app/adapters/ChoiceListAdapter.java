/*
 * Shows Route rows in a RecyclerView, plus an optional load-more row that is stored as a null
 * entry. The select mark on a row follows Route.isEnabled. cacheItemsByKey indexes routes by name,
 * and filterItems clears the enabled flag on the listed items and records which names to select.
 * refreshSelections then enables the cached routes with those names and redraws. selectedIndex is
 * set only by addLoadMoreItem and holds the index of the null row, which removeSelected takes out
 * again. A row tap reports its bound position to the DeleteListener.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.R;

import app.base.DeleteListener;
import app.model.Route;
import app.util.AppHelpers;
import app.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChoiceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private DeleteListener listener;
    private int selectedIndex = -1;
    private List<Route> items;
    private List<Route> sourceItems;
    /**
     * Keyed by getName(). A duplicate name keeps whichever route was cached last.
     */
    private Map<String, Route> itemsByKey = new HashMap<>();

    public ChoiceListAdapter(List<Route> sectionsItems,
                             boolean setAllReadOnly) {
        this.items = sectionsItems;
    }

    public void setListener(DeleteListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the flag only on routes currently in items. The null load-more entry is skipped.
     */
    private void resetSelections() {
        if (this.items != null) {
            for (Route task : this.items) {
                if (task == null) continue;
                task.setEnabled(false);
            }
        }
    }

    public List<Route> getItems() {
        return items;
    }

    public void removeSelected() {
        // Example: with the load-more null at index 4 of five entries, index 4 is removed, the
        // removal is notified and selectedIndex goes back to -1.
        if (selectedIndex != -1 && hasValidSelection()) {
            items.remove(selectedIndex);
            notifyItemRemoved(selectedIndex);
            selectedIndex = -1;
        }
    }

    public void cacheItemsByKey(List<Route> items) {
        for (Route task : items) {
            itemsByKey.put(task.getName(), task);
        }
    }

    public void filterItems(List<Route> items) {
        resetSelections();
        List<Route> filteredItems = new ArrayList<>();
        if (items != null) {
            for (Route task : items) {
                // A name found in the cache yields the cached Route object. Any other route is
                // kept as given.
                if (itemsByKey.containsKey(task.getName())) {
                    filteredItems.add(itemsByKey.get(task.getName()));
                } else {
                    filteredItems.add(task);
                }
            }
        }
        // Replaced even when items is null, in which case it becomes empty and a later
        // refreshSelections enables nothing.
        sourceItems = filteredItems;
    }

    public void addLoadMoreItem() {
        // Adds at most one pending load-more row. Example: with ten routes and none pending, a
        // null goes in at index 10 and selectedIndex becomes 10. A second call then does nothing
        // until removeSelected runs.
        if (selectedIndex == -1 || items.size() == 0) {
            items.add(null);
            notifyItemInserted(items.size() - 1);
            selectedIndex = items.size() - 1;
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the load-more row (LOAD_MORE_TYPE). Every other entry is a normal row
        // (LIST_ITEM_TYPE).
        return (items.get(position) == null) ? 2 : 1;
    }

    private boolean hasValidSelection() {
        // Checks only the upper bound. removeSelected already rules out -1 before calling this.
        return selectedIndex <= items.size() - 1;
    }

    static class ChoiceViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView titleText;
        private TextView subtitleText;
        private ImageView imageView;
        private Button selectButton;
        private Button pencilButton;

        ChoiceViewHolder(View view) {
            super(view);
            itemView = view;
            titleText = itemView.findViewById(R.id.tvTitle);
            imageView = itemView.findViewById(R.id.ivAssetObjectImage);
            subtitleText = itemView.findViewById(R.id.tvSubTitle);
            selectButton = itemView.findViewById(R.id.ivSelected);
            pencilButton = itemView.findViewById(R.id.ivPencil);
            TextView timeText = itemView.findViewById(R.id.txttime);
            TextView dateTimeText = itemView.findViewById(R.id.txtdateandtime);
            pencilButton.setVisibility(View.GONE);
        }

        public Button getSelectButton() {
            return selectButton;
        }

        public View getItemView() {
            return itemView;
        }

        public void bind(Route item) {
            titleText.setText(item.getTitle());
            subtitleText.setText(item.getDescription());
            ImageLoader.getInstance().loadUrlInto(
                    AppHelpers.API_BASE + item.getImagePath(),
                    R.drawable.ic_default_form,
                    imageView
            );
        }
    }


    static class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        public LoadMoreViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 int position) {
        if (holder == null) return;
        // Load-more rows bind nothing.
        if (LIST_ITEM_TYPE == getItemViewType(position)) {
            ChoiceViewHolder viewHolder = (ChoiceViewHolder) holder;
            final Route item = items.get(position);
            viewHolder.bind(item);
            // Both states are set, so a recycled holder does not keep the previous route's mark.
            if (item.isEnabled()) {
                viewHolder.getSelectButton().setVisibility(View.VISIBLE);
            } else {
                viewHolder.getSelectButton().setVisibility(View.GONE);
            }
            viewHolder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onDeleted(position);
                    }


                }
            });
        }
    }

    public void refreshSelections() {
        if (sourceItems == null) return;
        // Only turns flags on; turning them off is done by filterItems. The marks appear only for
        // cached instances that are also in items.
        for (Route item : sourceItems) {
            if (itemsByKey.containsKey(item.getName())) {
                itemsByKey.get(item.getName())
                        .setEnabled(true);
            }
        }
        // A full redraw, because any number of rows may have changed.
        notifyDataSetChanged();

    }

    private static final int LIST_ITEM_TYPE = 1;
    private static final int LOAD_MORE_TYPE = 2;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == LIST_ITEM_TYPE) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.row_choice_list_reference, null);
            return new ChoiceViewHolder(view);
        } else if (viewType == LOAD_MORE_TYPE) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_recycler_view_load_more, null);
            return new LoadMoreViewHolder(view);
        }


        return null;
    }


}
