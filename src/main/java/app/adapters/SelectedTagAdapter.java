/*
 * Shows the label of each LabeledOption in a given list as a row of the selected-item layout,
 * sizing the text from the owning form widget through TextSizeUtils.applyHintSize.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.R;
import com.cysavex.Models.LabeledOption;

import app.form.widget.BaseWidget;
import app.form.widget.TextSizeUtils;

import java.util.List;

public class SelectedTagAdapter extends RecyclerView.Adapter {
    private BaseWidget listener;

    /**
     * Held by reference, not copied, so the caller's list and clearTags act on the same data.
     */
    private List<LabeledOption> tags;


    public SelectedTagAdapter(List<LabeledOption> tags, BaseWidget listener) {
        this.tags = tags;
        this.listener = listener;
    }

    /**
     * Empties the shared list in place; this method does not notify the adapter, so rows change
     * only when the adapter is next refreshed.
     */
    public void clearTags() {
        if (tags != null) {
            tags.clear();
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
        return tags.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SelectedChoiceViewHolder choiceHolder = (SelectedChoiceViewHolder) holder;
        String text = tags.get(position).getLabel();
        choiceHolder.choiceText.setText(text);
        // The size comes from the widget given at construction and is set again on each bind, so
        // recycled rows pick it up.
        TextSizeUtils.applyHintSize(choiceHolder.choiceText, listener);

    }
}
