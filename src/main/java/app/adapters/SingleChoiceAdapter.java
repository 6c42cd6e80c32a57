/*
 * Shows CodeNamePair items as single-choice checked rows, using each item's enabled flag as its
 * checked state. Every holder reports clicks back to this adapter, which disables the other items,
 * refreshes the list and passes the item on to the outer listener. getSelectedItem returns the
 * first enabled item, or null when none is enabled.
 */
package app.adapters;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.R;
import com.cysavex.Models.CodeNamePair;

import java.util.List;

/**
 * Adapter for rendering a single-choice list of code/name items.
 */
public class SingleChoiceAdapter extends RecyclerView.Adapter implements CheckedTextViewHolder.OnCheckedItemListener {

    //------------------------------
    //  CONSTANTS
    //------------------------------

    private static final int TYPE_ITEM = 0;

    //------------------------------
    //  INSTANCE DATA
    //------------------------------

    /** notified when an item is checked */
    CheckedTextViewHolder.OnCheckedItemListener listener;
    /** choice items */
    private final List<CodeNamePair> items;

    //------------------------------
    //  CONSTRUCTORS
    //------------------------------

    public SingleChoiceAdapter(final CheckedTextViewHolder.OnCheckedItemListener listener, final List<CodeNamePair> choiceItems) {
        this.listener = listener;
        this.items = choiceItems;
    }

    /**
     * If several items are enabled, the first in list order is returned.
     */
    public CodeNamePair getSelectedItem() {
        CodeNamePair item = null;
        for (CodeNamePair pair: items) {
            if (pair.isEnabled()) {
                item = pair;
                break;
            }
        }
        return item;
    }

    //------------------------------
    //  DYNAMIC VIEW EVENT HANDLERS
    //------------------------------

    @Override
    public CheckedTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.checked_text_item, parent, false);
        return new CheckedTextViewHolder(view, this);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onItemChecked(final CodeNamePair choiceItem) {

        // Items are matched by equals, so an equal copy counts as the clicked item; the holder has
        // already enabled the clicked item, so it keeps its flag.
        for (CodeNamePair item: items) {
            if (!item.equals(choiceItem)) {
                if (item.isEnabled()) {
                    item.setEnabled(false);
                }
            }
            else if (item.equals(choiceItem)){
                if (choiceItem.isEnabled()) {
                    item.setEnabled(true);
                }
            }
        }
        // Rebinding repaints every row from the flags, which removes the grey background from the
        // previous choice.
        this.notifyDataSetChanged();
        listener.onItemChecked(choiceItem);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CheckedTextViewHolder checkHolder = (CheckedTextViewHolder) holder;
        final CodeNamePair item = items.get(position);
        String displayValue = item.getName();
        //Populate the view with the data
        checkHolder.checkedView.setText(displayValue);
        // The check mark comes from the theme's single-choice indicator, resolved on each bind.
        TypedValue typedValue = new TypedValue();
        checkHolder.checkedView.getContext().getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorSingle, typedValue, true);
        int resourceId = typedValue.resourceId;
        checkHolder.checkedView.setCheckMarkDrawable(resourceId);

        // item must be set before setChecked, which writes the flag back into it, and the holder's
        // click handler also reads it.
        checkHolder.item = item;
        checkHolder.setChecked(item.isEnabled());
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }
}
