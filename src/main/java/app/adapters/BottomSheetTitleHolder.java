/*
 * Holds one bottom-sheet row whose button shows the key of a KeyValuePair; binding null leaves the
 * button's previous text in place.
 */
package app.adapters;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.Models.KeyValuePair;
import com.cysavex.R;

class BottomSheetTitleHolder extends RecyclerView.ViewHolder {
    public Button titleButton;

    public BottomSheetTitleHolder(View itemView, Context context) {
        super(itemView);
        titleButton = (Button) itemView.findViewById(R.id.textview_bottomsheet_title);
    }

    public void bind(KeyValuePair item) {
        if (item == null) {
            return;
        }
        titleButton.setText(item.getKey());
    }
}
