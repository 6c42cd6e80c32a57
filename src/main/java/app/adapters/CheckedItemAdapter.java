/*
 * Shows a list of TextChoice rows as checkable text that a text filter can narrow, in
 * single-select or multi-select mode. Selection lives on the TextChoice objects in allItems, while
 * visibleItems holds only the subset currently shown, so filtering does not drop a selection.
 * Holders are given this adapter as their listener. onItemToggled clears the other choices in
 * single-select mode, then forwards the event to the outer listener. The selection getters scan
 * the full list and ignore the filter.
 */
package app.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.R;
import com.cysavex.Models.TextChoice;

import java.util.ArrayList;
import java.util.List;

public class CheckedItemAdapter extends RecyclerView.Adapter implements CheckableItemHolder.CheckableItemListener, Filterable {
    /**
     * Unfiltered list. Both selection getters and the single-select clearing scan this list, not
     * the filtered one.
     */
    private final List<TextChoice> allItems;
    CheckableItemHolder.CheckableItemListener listener;
    /**
     * Starts as the same list object as allItems and is swapped by publishResults. getItemCount
     * and onBindViewHolder index into it.
     */
    private List<TextChoice> visibleItems;
    private boolean multiSelect = false;
    private boolean readOnly = false;

    public CheckedItemAdapter(CheckableItemHolder.CheckableItemListener listener, List<TextChoice> allItemsList, boolean multiSelect, boolean readOnly) {
        this.listener = listener;
        this.multiSelect = multiSelect;
        this.readOnly = readOnly;
        this.allItems = allItemsList;
        this.visibleItems = this.allItems;
    }

    public TextChoice getSelectedItem() {
        for (TextChoice choice : allItems) {
            if (choice.isSelected())
                return choice;
        }
        return null;
    }

    /**
     * Collects every selected choice in list order. Returns an empty list, not null, when nothing
     * is selected.
     */
    public List<TextChoice> getSelectedItems() {
        List<TextChoice> selected = new ArrayList<>();
        for (TextChoice choice : allItems) {
            if (choice.isSelected())
                selected.add(choice);
        }
        return selected;
    }

    @Override
    public CheckableItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The readOnly flag picks the layouts in the opposite order to their names: readOnly
        // inflates checked_text_item, editable inflates the _readonly one. The caller passes
        // hasPendingChanges() (true while modifying) and the holder reads it as selectable.
        if (readOnly) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.checked_text_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.checked_text_item_readonly, parent, false);
        }
        return new CheckableItemHolder(view, this, readOnly);
    }


    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    /**
     * Returns 2 in multi-select mode and 1 otherwise. The check-mark style itself is chosen per
     * row in onBindViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        if (multiSelect) {
            return 2;
        }
        return 1;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Matching is case-insensitive: query "Ab" keeps a choice whose toString is
                // "Cable", because both sides are lower-cased before contains.
                String qry = charSequence.toString();
                List<TextChoice> result;
                // An empty query hands back allItems itself, so visibleItems becomes that list
                // object again.
                if (qry.isEmpty()) {
                    // performFiltering runs off the main thread, so only publishResults assigns
                    // visibleItems.
                    result = allItems;
                } else {
                    List<TextChoice> filtered = new ArrayList<>();
                    for (TextChoice choice : allItems) {
                        if (choice.toString().toLowerCase().contains(qry.toLowerCase())
                                || choice.toString().contains(charSequence)) {
                            filtered.add(choice);
                        }
                    }
                    result = filtered;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the main thread and replaces the whole list, then rebinds every row.
                // From then on, adapter positions refer to the filtered list.
                visibleItems = (ArrayList<TextChoice>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int postition) {
        CheckableItemHolder holder = (CheckableItemHolder) viewHolder;


        TextChoice choice = visibleItems.get(postition);
        String text = choice.getText();
        holder.checkedText.setText(text);

        // Both branches resolve a check-mark drawable from the current theme, either the
        // multiple-choice or the single-choice indicator, so rows look like checkboxes or radio
        // buttons to match the mode.
        if (multiSelect) {
            TypedValue typedValue = new TypedValue();
            Context context = holder.checkedText.getContext();
            context.getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorMultiple, typedValue, true);
            int checkMarkID = typedValue.resourceId;
            holder.checkedText.setCheckMarkDrawable(checkMarkID);
        } else {
            TypedValue typedValue = new TypedValue();
            Context context = holder.checkedText.getContext();
            context.getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorSingle, typedValue, true);
            int checkMarkID = typedValue.resourceId;
            holder.checkedText.setCheckMarkDrawable(checkMarkID);
        }
        holder.item = choice;
        // holder.item is assigned first so that the row's check state refers to this choice.
        holder.updateSelection(holder.item.isSelected());
    }

    @Override
    public void onItemToggled(TextChoice toggled) {
        // In single-select mode every other selected choice is cleared, including choices hidden
        // by the filter, while the toggled one keeps the state the holder gave it. For example,
        // with A selected, toggling B on clears A and leaves B selected. Multi-select skips this
        // block.
        if (!multiSelect) {
            for (TextChoice choice : allItems) {
                if (!choice.equals(toggled) && choice.isSelected()) {
                    choice.setSelected(false);
                } else if (choice.equals(toggled) && toggled.isSelected()) {
                    choice.setSelected(true);
                }
            }
            notifyDataSetChanged();
        }
        // Forwarded in both modes and after the clearing, so the outer listener sees the final
        // selection.
        listener.onItemToggled(toggled);
    }
}
