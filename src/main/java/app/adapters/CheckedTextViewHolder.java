/*
 * Binds one CodeNamePair to a checkable text row and reports clicks on it. A click marks the row
 * checked, which paints it light grey and enables the item, and then passes the item to the
 * listener given at construction. The binding adapter assigns the item field, and it must be set
 * before setChecked runs or the row is clicked.
 */
package app.adapters;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.R;
import com.cysavex.Models.CodeNamePair;

import java.io.Serializable;

public class CheckedTextViewHolder extends RecyclerView.ViewHolder {

    //------------------------------
    //  INSTANCE DATA
    //------------------------------

    CheckedTextView checkedView;
    /** notified when this item is checked */
    OnCheckedItemListener listener;
    CodeNamePair item;

    //------------------------
    //  CONSTRUCTORS
    //------------------------

    public CheckedTextViewHolder(final View itemView, final OnCheckedItemListener listener) {
        super(itemView);
        this.listener = listener;
        this.checkedView = (CheckedTextView) itemView.findViewById(R.id.checked_text_item);

        this.checkedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking first means the item is already enabled when the listener runs, so
                // SingleChoiceAdapter.onItemChecked keeps it enabled while it disables the others.
                setChecked(true);
                CheckedTextViewHolder.this.listener.onItemChecked(item);
            }
        });
    }

    //-----------------------
    // Getters and setters
    //-----------------------

    public void setChecked(boolean checked) {
        if (checked) {
            checkedView.setBackgroundColor(Color.LTGRAY);
        } else {
            checkedView.setBackgroundColor(Color.TRANSPARENT);
        }
        // The flag is written into the model so that adapters read the current choice from their
        // items rather than from views.
        item.setEnabled(checked);
        checkedView.setChecked(checked);
    }

    //-----------------------
    // Listener managing sub class
    //-----------------------

    public interface OnCheckedItemListener extends Serializable {

        void onItemChecked(CodeNamePair code);

    }
}
