/*
 * Shows SelectableOption rows as checked text whose check mark follows the single or multiple
 * choice mode, and reads each row's checked state from its option. onBindViewHolder and
 * getItemCount work on filteredItems, while the selection queries, single-choice clearing and
 * filtering work on sourceItems. Toggles from holders come back through onChoiceToggled, which
 * keeps at most one option selected in single mode and then passes the event on to listener.
 */
package app.adapters;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.R;
import com.cysavex.Models.SelectableOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for a list of checkable options that the user can filter. Selection lives in each
 * SelectableOption, not in this adapter. sourceItems is the caller's list, never copied, until
 * setItems puts its own list in its place.
 */
public class SelectableOptionAdapter extends RecyclerView.Adapter
        implements ChoiceListHolder.ChoiceListener, Filterable {

    ChoiceListHolder.ChoiceListener listener;

    private Map<String, Boolean> checkedStates = new HashMap<>();

    private List<SelectableOption> allItems = new ArrayList<>();
    private Map<String, SelectableOption> itemsByKey = new HashMap<>();

    private boolean multiSelect = false;
    private boolean editable;


    private List<SelectableOption> filteredItems;
    private List<SelectableOption> sourceItems;


    /**
     * Both lists point at the caller's list, which must not be null because getItemCount reads its
     * size.
     */
    public SelectableOptionAdapter(ChoiceListHolder.ChoiceListener listener, List<SelectableOption> items, boolean multiSelect, boolean editable) {
        this.listener = listener;
        this.multiSelect = multiSelect;
        this.editable = editable;
        sourceItems = items;
        this.filteredItems = items;
    }

    /**
     * Searches sourceItems rather than the filtered rows, so a selected option hidden by the
     * filter still counts. Returns the first selected option in list order, or null when none is
     * selected.
     */
    public SelectableOption getCheckedItem() {
        for(SelectableOption value: sourceItems) {
            if(value.isSelected())
                return value;
        }
        return null;
    }

    /**
     * Does the same scan as getCheckedItem but collects every selected option in list order; the
     * result is empty when none is selected.
     */
    public List<SelectableOption> getCheckedItems() {
        List<SelectableOption> result = new ArrayList<>();
        for(SelectableOption value: sourceItems) {
            if(value.isSelected())
                result.add(value);
        }
        return result;
    }

    /**
     * viewType is not used; editable alone picks the layout and is passed on to the holder.
     */
    @Override
    public ChoiceListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if(editable)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.checked_text_with_image_item, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.checked_text_with_image_item_read_only, parent, false);
        return new ChoiceListHolder(view, this, editable);
    }

    /**
     * Fills allItems and the maps, keyed by hint, and shows allItems in place of the caller's
     * list. Options with the same hint overwrite each other. itemsByKey is never cleared, so old
     * keys stay in it.
     */
    public void setItems(List<SelectableOption> items) {
        this.allItems.clear();
        this.checkedStates.clear();
        this.allItems.addAll(items);
        // Both lists now point at allItems, so a later setItems call clears and refills the list
        // on screen in place.
        sourceItems = filteredItems = allItems;
        for(SelectableOption option: allItems) {
            this.checkedStates.put(option.getHint(), false);
            this.itemsByKey.put(option.getHint(), option);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    /**
     * In single mode, every other selected option is cleared, and the toggled option stays
     * selected only if it already is. Trace: with A selected and B toggled on, A becomes
     * unselected and B stays selected. Options are matched with equals, so any option equal to
     * currentItem is treated as the current one. Multi mode changes nothing here and skips the
     * refresh. listener must be set, because it is told in both modes.
     */
    @Override
    public void onChoiceToggled(SelectableOption currentItem) {
        if(!multiSelect) {
            for(SelectableOption option: sourceItems) {
                if(!option.equals(currentItem) && option.isSelected()) {
                    option.setSelected(false);
                }
                else if(option.equals(currentItem) && currentItem.isSelected()) {
                    option.setSelected(true);
                }
            }
            notifyDataSetChanged();
        }
        listener.onChoiceToggled(currentItem);
    }

    /**
     * onCreateViewHolder ignores this value.
     */
    @Override
    public int getItemViewType(int position) {
        if(multiSelect)
            return 2;
        else return 1;
    }

    @Override
    public Filter getFilter() {
        // Returns a new Filter on each call. The match is a case-insensitive substring test on
        // toString: the query "Ap" keeps an option whose toString is "apple", because both sides
        // are lowercased. An empty query returns sourceItems itself rather than a copy.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<SelectableOption> result;
                if (charString.isEmpty()) {
                    // filteredItems is only assigned in publishResults, on the UI thread.
                    result = sourceItems;
                } else {
                    List<SelectableOption> filteredList = new ArrayList<>();
                    for (SelectableOption option : sourceItems) {
                        if (option.toString().toLowerCase().contains(charString.toLowerCase()) ||
                                option.toString().contains(charSequence)) {
                            filteredList.add(option);
                        }
                    }
                    result = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast requires an ArrayList. With an empty query the value is sourceItems, so
                // a caller list of any other List type throws ClassCastException here.
                filteredItems = (ArrayList<SelectableOption>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChoiceListHolder choiceHolder = (ChoiceListHolder) holder;
        SelectableOption item = filteredItems.get(position);

        String key = item.getHint();
        // checkItem is the same element as item, and its hint becomes the row text after bind.
        SelectableOption checkItem = filteredItems.get(position);
        choiceHolder.bind(checkItem, checkItem.isSelected());
        // Resolved on every bind, so the indicator follows the theme of the holder's context and
        // the current multiSelect mode.
        if(multiSelect) {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = choiceHolder.checkedText.getContext().getTheme();
            theme.resolveAttribute(android.R.attr.listChoiceIndicatorMultiple, typedValue, true);
            int checkMarkResId = typedValue.resourceId;
            choiceHolder.checkedText.setCheckMarkDrawable(checkMarkResId);
        }
        else {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = choiceHolder.checkedText.getContext().getTheme();
            theme.resolveAttribute(android.R.attr.listChoiceIndicatorSingle, typedValue, true);
            int checkMarkResId = typedValue.resourceId;
            choiceHolder.checkedText.setCheckMarkDrawable(checkMarkResId);
        }
        choiceHolder.checkedText.setText(key);
        choiceHolder.item = item;
        choiceHolder.updateSelection(checkItem.isSelected());

    }
}
