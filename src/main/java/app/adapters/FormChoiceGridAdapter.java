/*
 * Binds a list of Column objects to grid cells in a RecyclerView, each cell being a
 * CheckedTextView that shows the column name. One adapter-wide highlighted flag sets every cell's
 * selected state and text color. Each column's own selected flag decides whether its cell is shown
 * or collapsed. Clicks go to a registered PositionListener with the cell index and the row key
 * given at construction.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.R;
import com.cysavex.Models.Column;

import app.base.DeleteListener;
import app.base.PositionListener;
import app.form.widget.ChoiceListWidget;

import java.util.List;

public class FormChoiceGridAdapter extends RecyclerView.Adapter implements DeleteListener {

    private List<Column> items;
    private boolean highlighted;
    private PositionListener listener;
    /**
     * Holds the constructor key, which becomes the second argument of every click callback.
     */
    private int rowPosition;

    /**
     * key is handed back unchanged with each click. select sets the highlighted look for every
     * cell at once.
     */
    public FormChoiceGridAdapter(List<Column> items, ChoiceListWidget widget, int key, boolean select) {
        this.items = items;
        this.rowPosition = key;
        this.highlighted = select;
    }


    public class ChoiceViewHolder extends RecyclerView.ViewHolder {
        private CheckedTextView textView;

        public ChoiceViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView_grid_choice);
        }

        private void bindItem(Column column, int selected) {
            textView.setText(column.getName());

            textView.setSelected(FormChoiceGridAdapter.this.highlighted);

            // White text goes with the highlighted look and black with the plain one, so text
            // color always matches the selected state set above.
            if(FormChoiceGridAdapter.this.highlighted) {
                textView.setTextColor(ContextCompat.getColor(itemView.getContext(),R.color.white));
            } else {
                textView.setTextColor(ContextCompat.getColor(itemView.getContext(),R.color.black));
            }


            // Unselected columns use GONE rather than INVISIBLE, so they take no space in the grid
            // but still count toward getItemCount.
            if(column.isSelected()) {
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public ChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_choice_list_grid_item,parent,false);
        return new ChoiceViewHolder(view);
    }


    public void setOnItemClickListener(PositionListener listener) {
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ChoiceViewHolder choiceHolder = (ChoiceViewHolder) holder;
        choiceHolder.bindItem(items.get(position), this.rowPosition);
        choiceHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click before setOnItemClickListener, or after it was given null, does nothing.
                if (listener != null) {
                    // position is the index captured at bind time, so the third cell of an adapter
                    // built with key 4 reports (2, 4).
                    listener.onCellClicked(position, rowPosition);
                }
            }
        });
    }

    @Override
    public void onDeleted(int position) {

    }

}
