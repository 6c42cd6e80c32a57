/*
 * Minimal RecyclerView holder that looks up the text view for one selected choice and exposes it
 * to this package as choiceText.
 */
package app.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.R;

public class SelectedChoiceViewHolder extends RecyclerView.ViewHolder {

    TextView choiceText;

    public SelectedChoiceViewHolder(View itemView) {
        super(itemView);
        choiceText = (TextView) itemView.findViewById(R.id.textView_selected_choice);
    }

}
