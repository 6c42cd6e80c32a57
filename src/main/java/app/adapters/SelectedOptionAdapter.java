/*
 * Shows each TextChoice of a given list as a row of the selected-item layout, with the text sized
 * from the owning form widget through TextSizeUtils.applyHintSize.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.R;
import com.cysavex.Models.TextChoice;

import app.form.widget.BaseWidget;
import app.form.widget.TextSizeUtils;

import java.util.List;

public class SelectedOptionAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, not copied, so the caller's list and clearOptions act on the same data.
     */
    private List<TextChoice> options;
    private BaseWidget listener;


    public SelectedOptionAdapter(List<TextChoice> options, BaseWidget listener) {
        this.options = options;
        this.listener = listener;
    }

    /**
     * Empties the shared list in place; this method does not notify the adapter, so rows change
     * only when the adapter is next refreshed.
     */
    public void clearOptions() {
        if (options != null) {
            options.clear();
        }
    }

    @Override
    public SelectedChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.multi_choice_selected_item_, parent, false);
        return new SelectedChoiceViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SelectedChoiceViewHolder choiceHolder = (SelectedChoiceViewHolder) holder;
        String text = options.get(position).getText();
        choiceHolder.choiceText.setText(text);
        // The size comes from the widget given at construction and is set again on each bind, so
        // recycled rows pick it up.
        TextSizeUtils.applyHintSize(choiceHolder.choiceText, listener);

    }
}
