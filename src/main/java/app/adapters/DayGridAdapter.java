/*
 * Shows one date button per FormSection in a RecyclerView grid. The section's due date serves as
 * its id, and the flags active, required, done, visible and pinned set the dot, colours and
 * enabled state. selectItemById marks the first section with a matching due date active. It also
 * shifts the selected and previous positions and redraws that cell only. A cell tap sends its
 * bound position to the DeleteListener.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.Models.FormSection;
import com.cysavex.R;

import app.base.DeleteListener;

import java.util.ArrayList;
import java.util.List;

public class DayGridAdapter extends RecyclerView.Adapter {
    private int selectedPosition = -1;
    private int previousPosition = -1;
    private DeleteListener listener;
    private List<FormSection> items;
    /**
     * Taken from the parent in onCreateViewHolder. bind uses it for the pinned colour, which works
     * because a holder is always created before it is bound.
     */
    private Context context;

    public DayGridAdapter(List<FormSection> items) {
        this.items = items;
    }

    public List<FormSection> getItems() {
        return items;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Reads the eighth item's due date, so the list must hold at least eight items.
     */
    public long getItemIdAt7() {
        return getItem(7).getDueDate();
    }

    public FormSection getItem(int position) {
        return items.get(position);
    }

    public long getLastItemId() {
        // Reads the last item's due date and fails on an empty list.
        return getItem(getItemCount() - 1).getDueDate();
    }

    public int getPreviousSelectedPosition() {
        return previousPosition;
    }

    public void setItems(ArrayList<FormSection> items) {
        // Refills the existing list, which is the constructor's list and the one getItems returns.
        // Passing that same list object leaves it empty, because clear runs first.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void selectItemById(long id) {
        for (int i = 0; i < items.size(); i++) {
            FormSection item = getItem(i);
            // Stops at the first match. The previously active item's flag is not touched here.
            if (item.getDueDate() == id) {
                item.setActive(true);
                setSelectedPosition(i);
                notifyItemChanged(i);
                break;

            }
        }
    }

    public void setSelectedPosition(int position) {
        // Example: selecting 3 and then 5 leaves previousPosition 3 and selectedPosition 5. Both
        // start at -1.
        previousPosition = selectedPosition;
        selectedPosition = position;
    }

    public void setListener(DeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (items == null) return 0;
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 int position) {
        ((DayViewHolder) holder).bind(getItem(position), position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_grid_month, parent, false);
        return new DayViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for every position. The due-date ids used by selectItemById are separate from
        // this.
        return 0;
    }

    class DayViewHolder extends RecyclerView.ViewHolder {
        Button dateButton;
        View dotView;

        public DayViewHolder(@NonNull View itemView) {
            super(itemView);
            dateButton = itemView.findViewById(R.id.button_date);
            dotView = itemView.findViewById(R.id.view_dot);
        }

        public void bind(FormSection item, int position) {
            dateButton.setText(item.getName());
            // The done check below sets the dot in every case. The net result is that the dot
            // shows only for a done item that is neither active nor required.
            if (item.isVisible() || item.isActive()) {
                dotView.setVisibility(View.INVISIBLE);
            }
            if (item.isDone()) {
                if (item.isActive() || item.isRequired()) {
                    dotView.setVisibility(View.INVISIBLE);
                } else {
                    dotView.setVisibility(View.VISIBLE);
                }
            } else {
                dotView.setVisibility(View.INVISIBLE);
            }

            // Active is white on a purple circle. Required is black text on a black circle.
            // Anything else is black text on a transparent background.
            if (item.isActive()) {
                dateButton.setTextColor(Color.WHITE);
                dateButton.setBackgroundResource(R.drawable.circle_background_purple);
            } else {
                if (item.isRequired()) {
                    dateButton.setBackgroundResource(R.drawable.circle_background_black);
                    dateButton.setTextColor(Color.BLACK);
                } else {
                    dateButton.setTextColor(Color.BLACK);
                    dateButton.setBackgroundResource(R.color.transparent);
                }
            }

            // Pinned comes last so its grey text wins over the colours set above; enabled is reset
            // on every bind, so a recycled holder matches its new item.
            dateButton.setEnabled(true);
            if (item.isPinned()) {
                dateButton.setTextColor(context.getResources().getColor(R.color.TextLightGray));
                dateButton.setEnabled(false);
            }

            // Keeps this bind's position, so the listener is renewed on each bind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onDeleted(position);
                    }
                }
            });
        }
    }
}
