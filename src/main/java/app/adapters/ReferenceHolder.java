/*
 * Holds the views of one reference row and fills them from a Location in bind. The row background
 * shows whether the entry is verified. An edit button appears for saved entries or for ones whose
 * name is in the listener's selected ids, and tapping it passes the entry to the listener.
 */
package app.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.R;

import app.model.Location;

import java.util.List;

/**
 * ViewHolder for usage in RecyclerView's Adapter
 * to render reference objects.
 */

public class ReferenceHolder extends RecyclerView.ViewHolder {

    private EditText title;
    private ImageView image;
    private EditText subtitle;
    private View rowView;
    private Button editButton;
    /**
     * Required, because bind asks it for the selected ids on every row.
     */
    ReferenceActions listener;


    public interface ReferenceActions {
        void onItemRemove(Location item);

        void onItemClick(Location item);

        List<String> getSelectedIds();
    }

    public ReferenceHolder(View itemView, ReferenceActions listener) {
        super(itemView);
        this.rowView = itemView;
        this.title = itemView.findViewById(R.id.tvTitle);
        this.image = itemView.findViewById(R.id.ivAssetObjectImage);
        this.subtitle = itemView.findViewById(R.id.tvSubTitle);
        editButton = itemView.findViewById(R.id.edit_selected_reference);
        this.listener = listener;
    }

    public ImageView getImage() {
        return this.image;
    }

    public TextView getSubtitle() {
        return this.subtitle;
    }

    public TextView getTitle() {
        return this.title;
    }

    public View getRowView() {
        return rowView;
    }

    public void bind(final Location item) {
        title.setText(item.getTitle());
        subtitle.setText(item.getAddress());
        // Verified entries get a white background; all others get the error background.
        if (item.isVerified()) {
            rowView.setBackgroundColor(ContextCompat.getColor(rowView.getContext(), R.color.white));
        } else {
            rowView.setBackgroundColor(ContextCompat.getColor(rowView.getContext(), R.color.red_error_bg));
        }
        // Selection is matched by name, and a null list of selected ids counts as no selection.
        // For example, an unsaved entry "B" with selected ids ["A","B"] still shows the button.
        if (item.isSaved() || (listener.getSelectedIds() != null && listener.getSelectedIds().contains(item.getName()))) {
            editButton.setVisibility(View.VISIBLE);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        } else {
            // Only the visibility changes here; the button's earlier click listener stays in place
            // while it is hidden.
            editButton.setVisibility(View.GONE);
        }
    }
}
