/*
 * Shows a list of Location entries and tracks which of them are selected, keyed by name in
 * selectedById. The rows drawn come from items, while filteredItems is a separate list built by
 * setFilteredItems and trimmed by refreshSelected. selectedById holds the same Location objects
 * that setItems put into items, so changing their visible flag or fields through the map changes
 * what the rows show. Row clicks go to the DeleteListener by position. The edit button of draft or
 * saved entries reports the entry's name to the ChoiceListener.
 */
package app.adapters;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.R;

import app.base.DeleteListener;
import app.image.ImageLoader;
import app.model.Location;
import app.util.AppHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter class with ViewHolder implementation
 * for rendering list of items of type {@link Location}.
 */

public class ChoiceAdapter extends RecyclerView.Adapter<ChoiceAdapter.ChoiceHolder> {

    public interface ChoiceListener {
        void onChoiceSelected(String id);
    }

    private List<Location> items, filteredItems;
    private DeleteListener listener;
    private ChoiceListener choiceListener;

    /**
     * Keyed by getName, so two locations with the same name share one entry and the later one
     * wins.
     */
    private Map<String, Location> selectedById = new HashMap<>();

    public ChoiceAdapter(List<Location> items, boolean showSelect) {
        this.items = items;
    }

    private void clearSelection() {
        // Hides the select button on every drawn row by clearing each row's visible flag.
        if (items != null) {
            for (Location item : items) {
                item.setVisible(false);
            }
        }
    }

    public void select(Location item) {
        selectedById.put(item.getName(), item);
    }

    public List<Location> getItems() {
        return items;
    }

    /**
     * Keeps only the filtered entries that are selected, using the instances from the map and
     * marking each visible. For example, filtered A, B and C with only B selected leaves just B.
     * Does nothing until setFilteredItems has run.
     */
    public void refreshSelected() {
        if (filteredItems == null) return;
        List<Location> selectedItems = new ArrayList<>();
        for (Location item : filteredItems) {
            if (selectedById.containsKey(item.getName())) {
                Location selected = selectedById.get(item.getName());
                selected.setVisible(true);
                selectedItems.add(selected);
            }
        }
        filteredItems.clear();
        filteredItems.addAll(selectedItems);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ChoiceHolder holder, final int position) {
        Location reference = items.get(position);
        holder.bind(reference);
        // The select button follows the entry's visible flag, which refreshSelected sets and
        // setFilteredItems clears.
        if (reference.isVisible()) {
            holder.getSelectButton().setVisibility(View.VISIBLE);
        } else {
            holder.getSelectButton().setVisibility(View.GONE);
        }
        // DRAFT shows an edit icon and SAVED an open-in-form icon. Any other status hides the
        // button and drops its click listener, so a recycled row cannot report an old entry.
        if ("DRAFT".equals(reference.getStatus()) || "SAVED".equals(reference.getStatus())) {
            holder.setEditVisibility(View.VISIBLE);
            if ("DRAFT".equals(reference.getStatus())) {
                holder.setEditIcon(R.drawable.ic_edit);
            } else if ("SAVED".equals(reference.getStatus())) {
                holder.setEditIcon(R.drawable.ic_open_in_form);
            }
            holder.setEditClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (choiceListener != null) {
                        // The position is read at click time, so the name matches the row even if
                        // rows have moved since binding.
                        Location clicked = items.get(holder.getAdapterPosition());
                        choiceListener.onChoiceSelected(clicked.getName());
                    }
                }
            });
        } else {
            holder.setEditVisibility(View.GONE);
            holder.setEditClickListener(null);
        }

        // The row and both text fields all route to onRowClick, so tapping a field acts like
        // tapping the row.
        holder.getRowView().setOnClickListener((v) -> {
            onRowClick(holder);
        });
        holder.subtitleField.setOnClickListener((v) -> {
            onRowClick(holder);
        });
        holder.titleField.setOnClickListener((v) -> {
            onRowClick(holder);
        });
    }


    @NonNull
    @Override
    public ChoiceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_choice_list_reference, null);
        return new ChoiceHolder(view);
    }

    public void onRowClick(ChoiceHolder holder) {
        if (listener != null) {
            // Reports the clicked row's current adapter position through onDeleted.
            listener.onDeleted(holder.getAdapterPosition());
        }
    }

    /**
     * Removes the selected instance from the map and from both lists. Nothing happens when the
     * name is not selected, and the view is not refreshed here.
     */
    public void deselect(Location item) {
        Location selectedLocation = selectedById.get(item.getName());
        if (selectedLocation != null) {
            selectedById.remove(item.getName());
            filteredItems.remove(selectedLocation);
            items.remove(selectedLocation);
        }
    }

    public void setChoiceListener(ChoiceListener choiceListener) {
        this.choiceListener = choiceListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setClickListener(DeleteListener listener) {
        this.listener = listener;
    }

    public void setItems(List<Location> items) {
        // Copies into the existing list rather than replacing it, then marks every new entry as
        // selected by name. Entries already in the map from earlier calls are kept.
        this.items.clear();
        this.items.addAll(items);
        for (Location item : this.items) {
            selectedById.put(item.getName(), item);
        }
    }

    public void setFilteredItems(List<Location> items) {
        clearSelection();
        List<Location> filtered = new ArrayList<>();
        if (items != null) {
            for (Location item : items) {
                // Selected entries are swapped for the map's instances, so later flag changes
                // reach the same objects that items holds.
                if (selectedById.containsKey(item.getName())) {
                    filtered.add(selectedById.get(item.getName()));
                } else {
                    filtered.add(item);
                }
            }
        }
        this.filteredItems = filtered;
    }

    public void updateItem(Location update) {
        // Only entries already in the map are updated, in place; the change shows once the row is
        // rebound.
        Location selectedLocation = selectedById.get(update.getName());
        if (selectedLocation != null) {
            selectedLocation.setStatus(update.getStatus());
            selectedLocation.setTitle(update.getTitle());
            selectedLocation.setAddress(update.getAddress());
        }
    }

    static class ChoiceHolder extends RecyclerView.ViewHolder {

        private EditText titleField;
        private ImageView image;
        private EditText subtitleField;
        private View rowView;
        private Button selectButton;
        private Button editButton;
        private TextView statusText;

        ChoiceHolder(View itemView) {
            super(itemView);
            this.rowView = itemView;
            this.titleField = itemView.findViewById(R.id.tvTitle);
            this.image = itemView.findViewById(R.id.ivAssetObjectImage);
            this.subtitleField = (EditText) itemView.findViewById(R.id.tvSubTitle);
            statusText = (TextView) itemView.findViewById(R.id.tvRepositoryStatus);
            selectButton = (Button) itemView.findViewById(R.id.ivSelected);
            TextView editTitle = itemView.findViewById(R.id.txttime);
            TextView editSubtitle = itemView.findViewById(R.id.txtdateandtime);
            editButton = itemView.findViewById(R.id.ivPencil);
            // The status line is always visible; bind shows an empty string when the status is
            // null.
            statusText.setVisibility(View.VISIBLE);
        }

        public Button getSelectButton() {
            return selectButton;
        }

        public View getRowView() {
            return rowView;
        }

        public void bind(final Location item) {
            titleField.setText(item.getTitle());
            subtitleField.setText(item.getAddress());
            statusText.setText(item.getStatus() == null ? "" : item.getStatus());
            ImageLoader.getInstance().loadUrlInto(AppHelpers.API_BASE + item.getDisplayPath(), R.drawable.ic_default_form, image);
        }

        public void setEditClickListener(View.OnClickListener onClickListener) {
            editButton.setOnClickListener(onClickListener);
        }

        public void setEditIcon(int resIcon) {
            // The icon is drawn above the button text at the drawable's own size.
            Drawable drawableTop = editButton.getContext().getResources().getDrawable(resIcon);
            editButton.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
        }

        public void setEditVisibility(int visibility) {
            editButton.setVisibility(visibility);
        }
    }
}
