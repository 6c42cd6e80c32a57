/*
 * Lists chosen Route items in a RecyclerView, each row showing title, description and image, with
 * a remove button in multi-select mode. The adapter changes the list it was given and returns that
 * same list from both getters. Remove clicks only report the holder's current position to the
 * DeleteListener; the list shrinks through removeItem, and replaceItem updates a route with the
 * same name or appends a new one.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.R;

import app.base.DeleteListener;
import app.model.Route;
import app.util.AppHelpers;
import app.image.ImageLoader;

import java.util.List;

public class SelectedReferenceAdapter extends RecyclerView.Adapter<SelectedReferenceAdapter.SelectedReferenceViewHolder> {

    private List<Route> items;
    private SelectedReferenceListener selectionListener;
    private DeleteListener actionHandler;
    /**
     * Set only in the constructor, so the remove-button mode stays fixed for this adapter.
     */
    private boolean multiSelect;

    public SelectedReferenceAdapter(List<Route> items, boolean multiSelect) {
        this.items = items;
        this.multiSelect = multiSelect;
    }

    /**
     * Appends without checking for a route of the same name; replaceItem is the variant that
     * avoids duplicates.
     */
    public void addItem(Route item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public List<Route> getItems() {
        return items;
    }

    /**
     * Returns the full list: every held route counts as selected.
     */
    public List<Route> getSelectedItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(SelectedReferenceViewHolder holder, int position) {
        Route item = items.get(position);
        holder.bind(item, actionHandler, selectionListener, multiSelect);
    }

    @Override
    public SelectedReferenceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_choice_list_selected_reference, null);
        return new SelectedReferenceViewHolder(view);
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void setSelectionListener(SelectedReferenceListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setActionHandler(DeleteListener actionHandler) {
        this.actionHandler = actionHandler;
    }

    /**
     * Unlike ReferenceEntryAdapter.replaceEntry there is no single-select branch: a route named
     * like an existing one replaces it in place with a single-row refresh, otherwise it is
     * appended and all rows redraw.
     */
    public void replaceItem(Route route) {
        int positionToReplace = -1;
        // Check if it already exists
        // Find by id
        for (int pos = 0; pos < getItemCount(); pos++) {
            if (items.get(pos).getName().equals(route.getName())) {
                positionToReplace = pos;
                break;
            }
        }

        if (positionToReplace != -1) {
            items.remove(positionToReplace);
            items.add(positionToReplace, route);
            notifyItemChanged(positionToReplace);
        } else {
            items.add(route);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the list reference without notifying the adapter.
     */
    public void setItems(List<Route> items) {
        this.items = items;
    }

    public static interface SelectedReferenceListener {

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class SelectedReferenceViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private ImageView imageView;
        private TextView subtitleView;
        private Button removeButton;

        public SelectedReferenceViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvTitle);
            imageView = itemView.findViewById(R.id.ivAssetObjectImage);
            subtitleView = itemView.findViewById(R.id.tvSubTitle);
            removeButton = itemView.findViewById(R.id.remove_selected_reference);
            Button bt = itemView.findViewById(R.id.edit_selected_reference);
            TextView txt = itemView.findViewById(R.id.txttime);
            TextView txtime = itemView.findViewById(R.id.txtdateandtime);
        }

        public void bind(final Route route,
                         final DeleteListener deleteListener,
                         final SelectedReferenceListener selListener,
                         boolean multiSelect) {

            titleView.setText(route.getTitle());
            subtitleView.setText(route.getDescription());
            ImageLoader.getInstance().loadUrlInto(AppHelpers.API_BASE + route.getImagePath(),
                    R.drawable.ic_default_form, imageView);
            // Single-select uses GONE, freeing the button's space, and clears the listener so a
            // recycled holder does not keep one from a multi-select row.
            if (multiSelect) {
                removeButton.setVisibility(View.VISIBLE);
                removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (deleteListener != null) {
                            // The position is read at click time, so it follows moves after this
                            // bind; RecyclerView returns NO_POSITION (-1) while an update is
                            // pending.
                            deleteListener.onDeleted(getAdapterPosition());
                        }
                    }
                });
            } else {
                removeButton.setVisibility(View.GONE);
                removeButton.setOnClickListener(null);
            }
        }
    }
}
