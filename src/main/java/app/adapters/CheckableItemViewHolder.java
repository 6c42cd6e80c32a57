/*
 * Row holder for a checkable option: a tap flips the bound option's selected flag, sets the check
 * mark and gray highlight to match, then reports the option to the listener.
 */
package app.adapters;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.Models.LabeledOption;
import com.cysavex.R;

public class CheckableItemViewHolder extends RecyclerView.ViewHolder {

    CheckedTextView checkedTextView;
    /**
     * Must be assigned before the first tap, because the click handler reads its selected flag.
     */
    LabeledOption entry;
    CheckedItemListener listener;

    public CheckableItemViewHolder(View itemView, CheckedItemListener listener) {
        super(itemView);

        this.listener = listener;

        checkedTextView = (CheckedTextView) itemView.findViewById(R.id.checked_text_item);
        checkedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is updated before the listener runs, so onItemClicked sees the new
                // selection.
                applySelection(!entry.isSelected());
                CheckableItemViewHolder.this.listener.onItemClicked(entry);
            }
        });
    }

    public void applySelection(boolean selection) {
        if (selection) {
            checkedTextView.setBackgroundColor(Color.LTGRAY);
        } else {
            checkedTextView.setBackground(null);
        }
        entry.setSelected(selection);
        checkedTextView.setChecked(selection);
    }

    public static interface CheckedItemListener {

        public void onItemClicked(LabeledOption entry);
    }
}
