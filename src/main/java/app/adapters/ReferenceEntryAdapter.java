/*
 * Keeps an editable list of chosen Location entries for a RecyclerView; single-select additions
 * first clear the list, and multi-select replacements match entries by name. The adapter changes
 * the list passed in and hands back that same list, so callers share it. Each bind shows title,
 * address, status and image, a remove button in multi-select mode that reports its position to a
 * DeleteListener, and for DRAFT or SAVED entries an edit button that reports the entry name to the
 * ReferenceActionListener. Unverified entries get an error background.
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.R;

import app.base.DeleteListener;
import app.model.Location;
import app.util.AppHelpers;
import app.image.ImageLoader;

import java.util.List;

public class ReferenceEntryAdapter extends RecyclerView.Adapter<ReferenceEntryAdapter.ReferenceEntryViewHolder> {

    private List<Location> entries;

    /**
     * Affects only binding; addEntry and replaceEntry take their own multiSelect argument instead
     * of reading this field.
     */
    private boolean multiSelect;
    private DeleteListener actionHandler;
    private ReferenceActionListener listener;

    public ReferenceEntryAdapter(List<Location> entries) {
        this.entries = entries;
    }

    /**
     * Sets verified on every entry, which clears every error background on the next bind.
     */
    private void markAllSelected() {
        for (Location item : entries) {
            item.setVerified(true);
        }
    }

    public void addEntry(Location entry, boolean multiSelect) {
        // Single-select replaces the whole list, so it ends with just this entry.
        if (!multiSelect) {
            entries.clear();
        }
        entries.add(entry);
        notifyDataSetChanged();
    }

    public List<Location> getEntries() {
        return entries;
    }

    @Override
    public void onBindViewHolder(ReferenceEntryViewHolder holder, int position) {
        Location entry = entries.get(position);
        holder.bind(entry, actionHandler, listener, multiSelect);
    }

    @Override
    public ReferenceEntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_choice_list_selected_reference, null);
        return new ReferenceEntryViewHolder(view);
    }

    /**
     * position must be within the list or remove throws IndexOutOfBoundsException.
     */
    public void removeItem(int position) {
        entries.remove(position);
        notifyItemRemoved(position);
    }

    public void removeEntry(Location entry) {
        // Uses indexOf, so the match follows Location.equals; an absent entry changes nothing.
        int index = entries.indexOf(entry);
        if (index >= 0) {
            removeItem(index);
        }
    }

    public void setListener(ReferenceActionListener listener) {
        this.listener = listener;
    }

    /**
     * Leaves every entry verified except the one at position, whose row then gets the error
     * background; -1 leaves all verified. Nothing is redrawn here.
     */
    public void selectOnly(int position) {
        markAllSelected();
        if (position != -1 && entries.size() > 0) {
            entries.get(position).setVerified(false);
        }
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setActionHandler(DeleteListener actionHandler) {
        this.actionHandler = actionHandler;
    }

    /**
     * In multi-select an entry named like an existing one replaces it in place, e.g. [A, B] with a
     * new B swaps index 1 and refreshes only that row; with no match, or in single-select after
     * clearing, it appends and redraws everything.
     */
    public void replaceEntry(Location entry, boolean multiSelect) {
        int positionToReplace;
        positionToReplace = -1;
        // Check if it already exists
        // Find by id
        if (multiSelect) {
            for (int pos = 0; pos < getItemCount(); pos++) {
                // Calls getName on stored entries, so each must have a non-null name.
                if (entries.get(pos).getName().equals(entry.getName())) {
                    positionToReplace = pos;
                    break;
                }
            }
        } else {
            entries.clear();
        }

        if (positionToReplace != -1) {
            entries.remove(positionToReplace);
            entries.add(positionToReplace, entry);
            notifyItemChanged(positionToReplace);
        } else {
            entries.add(entry);
            notifyDataSetChanged();
        }
    }

    /**
     * Swaps in the list without notifying the adapter.
     */
    public void setEntries(List<Location> entries) {
        this.entries = entries;
    }

    public static interface ReferenceActionListener {
        void onEntryActionSelected(String action);
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    static class ReferenceEntryViewHolder extends RecyclerView.ViewHolder {

        private EditText titleEdit;
        private ImageView imageView;
        private EditText subtitleEdit;
        private TextView statusView;
        private Button removeButton;
        private Button editButton;
        private View itemView;

        public ReferenceEntryViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleEdit = itemView.findViewById(R.id.tvTitle);
            imageView = itemView.findViewById(R.id.ivAssetObjectImage);
            subtitleEdit = itemView.findViewById(R.id.tvSubTitle);
            statusView = itemView.findViewById(R.id.tvRepositoryStatus);
            removeButton = itemView.findViewById(R.id.remove_selected_reference);
            editButton = itemView.findViewById(R.id.edit_selected_reference);
            TextView txt = itemView.findViewById(R.id.txttime);
            TextView txtime = itemView.findViewById(R.id.txtdateandtime);
            // Forced visible on creation; bind shows an empty string when the entry has no status.
            statusView.setVisibility(View.VISIBLE);
        }

        public void bind(final Location entry,
                         final DeleteListener deleteListener,
                         final ReferenceActionListener listener,
                         boolean multiSelect) {

            titleEdit.setText(entry.getTitle());
            subtitleEdit.setText(entry.getAddress());
            statusView.setText(entry.getStatus() == null ? "" : entry.getStatus());
            ImageLoader.getInstance().loadUrlInto(AppHelpers.API_BASE + entry.getDisplayPath(),
                    R.drawable.ic_default_form, imageView);
            if (multiSelect) {
                // Reads the position at click time, so the reported index follows moves and
                // removals after this bind.
                removeButton.setOnClickListener(v -> {
                    if (deleteListener != null) {
                        deleteListener.onDeleted(getBindingAdapterPosition());
                    }
                });
                removeButton.setVisibility(View.VISIBLE);
            } else {
                // Clearing the listener matters because a holder may be recycled from a
                // multi-select row.
                removeButton.setVisibility(View.INVISIBLE);
                removeButton.setOnClickListener(null);
            }

            if (entry.isVerified()) {
                itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
            } else {
                itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.red_error_bg));
            }

            // Only DRAFT and SAVED entries get an edit button, with the ic_edit or ic_open_in_form
            // icon above its text.
            if ("DRAFT".equals(entry.getStatus()) || "SAVED".equals(entry.getStatus())) {
                editButton.setVisibility(View.VISIBLE);
                if ("DRAFT".equals(entry.getStatus())) {
                    Drawable img = editButton.getContext().getResources().getDrawable(R.drawable.ic_edit);
                    editButton.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
                }else if ("SAVED".equals(entry.getStatus())) {
                    Drawable img = editButton.getContext().getResources().getDrawable(R.drawable.ic_open_in_form);
                    editButton.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
                }
                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // listener is used without a null check, so it must be set whenever DRAFT
                        // or SAVED entries are shown.
                        listener.onEntryActionSelected(entry.getName());
                    }
                });
            } else {
                editButton.setVisibility(View.GONE);
                editButton.setOnClickListener(null);
            }
        }
    }
}
