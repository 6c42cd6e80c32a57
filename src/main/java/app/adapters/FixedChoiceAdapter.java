/*
 * Backs a RecyclerView of CheckedTextView rows built from plain strings, with a check state per
 * string in a map. setItems loads the list and marks every string false. selectItems can then set
 * chosen strings true. onBindViewHolder colours and checks each row from the map. A row click
 * flips its string's entry and reports the position and string to OnChoiceSelectedListener. The
 * configuration setters only store flags, which holders read when they are created or clicked.
 */
package app.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.R;

import app.form.widget.BaseWidget;
import app.form.widget.TextSizeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shows a list of text choices whose selection state is kept per item string, so two equal strings
 * share one entry in the selections map.
 */
public class FixedChoiceAdapter extends RecyclerView.Adapter<FixedChoiceAdapter.ChoiceViewHolder> {
    private List<String> items = new ArrayList<>();
    /**
     * Keyed by item string, with the value as the check state. setItems gives every listed item a
     * key, so lookups for listed items are never null.
     */
    private Map<String, Boolean> selections = new HashMap<>();
    private boolean selectable;
    private boolean singleSelect;
    /**
     * Read only in onCreateViewHolder, so changing it later affects only holders created
     * afterwards.
     */
    private boolean oneLineLayout = false;

    private OnChoiceSelectedListener listener;
    private BaseWidget styleConfig;

    public boolean isSelectable() {
        return selectable;
    }
    /**
     * Returns only the checked items; order follows the HashMap's iteration order, not the list
     * order.
     */
    public Set<String> getSelectedItems() {
        // The LinkedHashSet keeps the map's iteration order. Example: items a, b, c with a and c
        // checked give a set of a and c, in whatever order the HashMap yields them.
        Set<String> selectedItems = new LinkedHashSet<>();
        for (Map.Entry<String, Boolean> selection : selections.entrySet()) {
            if (selection.getValue()) {

                selectedItems.add(selection.getKey());
            }
        }
        return selectedItems;
    }

    @Override
    public void onBindViewHolder(ChoiceViewHolder holder, int position) {
        String item = items.get(position);
        // Set on every bind, so a recycled holder that moves away from the first row gets its
        // divider back.
        holder.setDividerVisibility(position);
        // Unboxes the map value, so this throws if selectItems added a key that is not in the list
        // and that key is later bound.
        if (selections.get(item)) {
            holder.textView.setTextColor(Color.WHITE);
        } else {
            holder.textView.setTextColor(Color.BLACK);
        }
        // Selected rows get white text; the colour must be set on every bind because views are
        // recycled.
        holder.bind(item, selections.get(item));
    }

    @Override
    public ChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (oneLineLayout) {
             // Inflated with a null parent, so layout params from the row's root are not applied.
             view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_inline_choice_list_widget_item_oneline, null);
        } else {
             view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_inline_choice_list_widget_item, null);
        }
        return new ChoiceViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces the list and resets every item to unselected; any earlier selection is dropped.
     */
    public void setItems(List<String> items) {
        // The strings are copied into this adapter's own list, so later changes to the caller's
        // list are not seen. Duplicate strings still become separate rows.
        this.items.clear();
        selections.clear();
        this.items.addAll(items);
        for (String item : this.items) {
            // Every item gets an explicit false so the unboxing in onBindViewHolder and onClick
            // never sees null.
            selections.put(item, false);
        }
        notifyDataSetChanged();
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }
    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }


    public class ChoiceViewHolder extends RecyclerView.ViewHolder {
        private CheckedTextView textView;
        private View divider;

        /**
         * Set in bind and read by the click handler, which finds the map entry by this string
         * rather than by position.
         */
        private String boundItem;

        public ChoiceViewHolder(View itemView) {
            super(itemView);
            this.textView = (CheckedTextView) itemView.findViewById(R.id.choiceListItem);
            this.divider = itemView.findViewById(R.id.choice_divider);

            this.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks do nothing until setSelectable(true) has been called.
                    if (isSelectable()) {
                        // The new state is read before clearing, so clicking the only selected
                        // item turns it off.
                        boolean selected = !selections.get(boundItem);
                        // Selections are cleared only when singleSelect is false, so a false flag
                        // gives one-at-a-time behaviour and true keeps earlier picks.
                        if (!singleSelect) {
                            clearSelections();
                        }
                        // The map is updated after clearSelections, whose notifyDataSetChanged
                        // redraws the rows; when clearing is skipped the row is not redrawn here.
                        selections.put(boundItem, selected);
                        if (listener != null) {
                            // getAdapterPosition can be -1 (NO_POSITION) while the row is
                            // changing, but the string passed along is still the one last bound.
                            listener.onItemSelected(getAdapterPosition(), boundItem);
                        }

                    }
                }
            });

            // Runs once per holder, so styleConfig must be set before the first rows are created.
            TextSizeUtils.applyHintSize(this.textView, styleConfig);
        }

        private void clearSelections() {
            // Only listed items are reset; keys added solely by selectItems keep their value.
            for (String item : items) {
                selections.put(item, false);
            }
            notifyDataSetChanged();
        }

        private View getDivider() {
            return this.divider;
        }

        public void setDividerVisibility(int position) {
            // The first row has no divider above it; INVISIBLE keeps its space so rows stay the
            // same height.
            if (position == 0) {
                getDivider().setVisibility(View.INVISIBLE);
            } else getDivider().setVisibility(View.VISIBLE);
        }

        public void bind(String choiceItem, boolean selected) {
            this.boundItem = choiceItem;
            this.textView.setText(choiceItem);
            this.textView.setSelected(selected);
        }


    }

    public void setListener(OnChoiceSelectedListener listener) {
        this.listener = listener;
    }

    public void setOneLineLayout(boolean oneLineLayout) {
        this.oneLineLayout = oneLineLayout;
    }

    public interface OnChoiceSelectedListener {
        void onItemSelected(int position, String selectedItem);
    }

    /**
     * Marks the given values as selected without clearing others; values not in the list are still
     * added to the map.
     */
    public void selectItems(Set<String> selectedValues) {
        for (String selectedValue : selectedValues) {
            // Nothing is unset here, so calling this twice with different sets accumulates both
            // sets of picks.
            selections.put(selectedValue, true);
        }
        notifyDataSetChanged();
    }

    public void setStyleConfig(BaseWidget styleConfig) {
        this.styleConfig = styleConfig;
    }
}
