/*
 * Shows LabeledOption entries as checkable RecyclerView rows in single- or multi-choice mode and
 * reports the selection. Each CheckableItemViewHolder sends clicks to onItemClicked, which applies
 * the single-choice rule and then forwards the click to the outer listener. Selection queries and
 * filtering read allItems, while row count and binding use visibleItems, which the Filter
 * replaces. Selection is stored on the LabeledOption objects themselves, so it survives filtering.
 */
package app.adapters;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.Models.LabeledOption;
import com.cysavex.R;

import java.util.ArrayList;
import java.util.List;

public class CheckableItemAdapter extends RecyclerView.Adapter implements CheckableItemViewHolder.CheckedItemListener, Filterable {

    CheckableItemViewHolder.CheckedItemListener listener;
    private boolean multiChoice = false;
    private final List<LabeledOption> allItems;
    /**
     * Starts as the same list as allItems and is replaced by each filter result.
     */
    private List<LabeledOption> visibleItems;

    public CheckableItemAdapter(CheckableItemViewHolder.CheckedItemListener listener, List<LabeledOption> items, boolean multiChoice) {
        this.listener = listener;
        this.multiChoice = multiChoice;
        this.allItems = items;
        visibleItems = allItems;
    }

    /**
     * Scans allItems in order, so a selected option that is filtered out still counts; returns
     * null when nothing is selected.
     */
    public LabeledOption getFirstChecked() {
        for (LabeledOption entry : allItems) {
            if (entry.isSelected()) {
                return entry;
            }
        }

        return null;
    }

    /**
     * Returns a new list in allItems order, empty rather than null when nothing is selected.
     */
    public List<LabeledOption> getAllChecked() {
        List<LabeledOption> checked = new ArrayList<>();
        for (LabeledOption entry : allItems) {
            if (entry.isSelected()) {
                checked.add(entry);
            }
        }

        return checked;
    }

    @Override
    public void onItemClicked(LabeledOption entry) {
        // Single choice deselects every option except the clicked one, then rebinds all rows so
        // their check marks update. Multi choice leaves other selections as they are.
        if (!multiChoice) {
            for (LabeledOption option : allItems) {
                if (!option.equals(entry) && option.isSelected()) {
                    option.setSelected(false);
                }
            }

            notifyDataSetChanged();
        }

        listener.onItemClicked(entry);
    }

    /**
     * Joins the labels of selected options with ", " in list order, e.g. A and C selected give "A,
     * C"; an empty string when none are selected.
     */
    public String getCheckedNames() {
        StringBuilder names = new StringBuilder();

        for (int i = 0; i < allItems.size(); i++) {
            LabeledOption option = allItems.get(i);
            if (option.isSelected()) {
                names.append(option.getLabel()).append(", ");
            }
        }

        String tmp = names.toString();
        // Drops the trailing separator: "A, C, " is cut at its last comma, giving "A, C".
        if (tmp.endsWith(", ")) {
            tmp = names.toString().substring(0, names.toString().lastIndexOf(","));
        }

        return tmp;
    }

    @Override
    public CheckableItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.checked_text_item, parent, false);
        return new CheckableItemViewHolder(rowLayout, this);
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    /**
     * Returns 2 in multi-choice mode and 1 otherwise; onCreateViewHolder inflates the same row for
     * both.
     */
    @Override
    public int getItemViewType(int position) {
        if (multiChoice) {
            return 2;
        }

        return 1;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                List<LabeledOption> result;
                // An empty constraint brings back the full list.
                if (charString.isEmpty()) {
                    result = allItems;
                } else {
                    List<LabeledOption> filteredList = new ArrayList<>();
                    for (LabeledOption entry : allItems) {

                        // Matches when the option's toString text contains the constraint,
                        // ignoring case, e.g. "ab" matches "Cabin".
                        if (entry.toString().toLowerCase().contains(charString.toLowerCase()) ||
                                entry.toString().contains(constraint)) {
                            filteredList.add(entry);
                        }
                    }

                    // visibleItems is assigned only in publishResults on the UI thread.
                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread, so the visible list is swapped and the rows are refreshed
                // in one step.
                visibleItems = (ArrayList<LabeledOption>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CheckableItemViewHolder itemHolder = (CheckableItemViewHolder) holder;

        LabeledOption entry = visibleItems.get(position);
         String text = entry.getKey();
        itemHolder.checkedTextView.setText(text);

        // The check mark comes from the theme: the multiple-choice indicator in multi mode, and
        // the single-choice one otherwise.
        if (multiChoice) {
            TypedValue typedValue = new TypedValue();
            itemHolder.checkedTextView.getContext().getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorMultiple, typedValue, true);
            int icon = typedValue.resourceId;
            itemHolder.checkedTextView.setCheckMarkDrawable(icon);
        } else {
            TypedValue typedValue = new TypedValue();
            itemHolder.checkedTextView.getContext().getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorSingle, typedValue, true);
            int icon = typedValue.resourceId;
            itemHolder.checkedTextView.setCheckMarkDrawable(icon);
        }

        // The holder keeps the entry so it can report clicks, and the check state is read again
        // from the entry on every bind.
        itemHolder.entry = entry;
        itemHolder.applySelection(entry.isSelected());
    }
}
