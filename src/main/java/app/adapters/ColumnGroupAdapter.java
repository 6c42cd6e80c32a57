/*
 * Shows ColumnGroups as rows, each holding a horizontal RecyclerView whose FormChoiceGridAdapter
 * draws that group's columns. A tap in any inner cell comes back through clickCallback with its
 * row position. The tap is acted on only when the adapter was built with isMultiSelect true. It
 * then toggles that row alone in multi-select mode, or clears the previous choice first in
 * single-select mode. toggleSelection keeps selectedChoices and each group's enabled flag in step,
 * redraws the row and reports which row changed to the PageSelectListener.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.Models.ColumnGroup;
import com.cysavex.R;

import app.base.PageSelectListener;
import app.base.PositionListener;
import app.form.widget.BaseWidget;
import app.form.widget.ChoiceListWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * Each row is a horizontal list of one ColumnGroup's columns; selection is kept in selectedChoices
 * and mirrored by each group's enabled flag.
 */
public class ColumnGroupAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference and only read here; rows are built from whatever the list holds when each
     * row binds.
     */
    private List<ColumnGroup> choices;
    /**
     * Stored as BaseWidget but always cast back to ChoiceListWidget, which is the constructor's
     * parameter type.
     */
    private BaseWidget host;
    private boolean multiSelect;
    /**
     * contains and remove test membership with the groups' equals. getSelectedChoices hands out
     * this same list object.
     */
    private List<ColumnGroup> selectedChoices = new ArrayList<>();
    private PageSelectListener selectionListener;


    /**
     * One instance is shared by every inner adapter. cellPosition is ignored, and only rowPosition
     * decides which group toggles.
     */
    PositionListener clickCallback = new PositionListener() {
        @Override
        public void onCellClicked(int cellPosition, int rowPosition) {
            // Taps are ignored unless the adapter was built for selection.
            if (!multiSelect) {
                return;
            }
            // Multi-select is read live from the host widget, so it can differ from the flag given
            // at construction.
            if (isMultiSelectMode()) {
                toggleSelection(rowPosition);
            } else {
                // single selection: drop the previous choice before toggling the tapped row
                ColumnGroup tapped = choices.get(rowPosition);
                // Every branch clears the enabled flags first; only when the tapped group was
                // already selected is the list kept, so the toggle below deselects it instead of
                // reselecting.
                if (selectedChoices.size() > 0) {
                    if (selectedChoices.contains(tapped)) {
                        clearSelection();
                    } else {
                        clearSelection();
                        selectedChoices.clear();
                    }
                } else {
                    clearSelection();
                    selectedChoices.clear();
                }
                // Example: with group A selected, tapping B clears A's flag and empties the list,
                // then this toggle adds B. Tapping B again clears its flag but keeps the list, so
                // this toggle removes B and nothing stays selected.
                toggleSelection(rowPosition);
            }

        }
    };

    public ColumnGroupAdapter(List<ColumnGroup> choiceList, ChoiceListWidget host, boolean isMultiSelect) {
        this.choices = choiceList;
        this.host = host;
        this.multiSelect = isMultiSelect;
    }

    private boolean isMultiSelectMode() {
        return ((ChoiceListWidget) host).isMultiSelect();
    }

    /**
     * Flips one group in or out of the selection, keeps its enabled flag in step, and reports the
     * row position to the listener.
     */
    private void toggleSelection(int position) {
        ColumnGroup columnGroup = getChoice(position);
        if (selectedChoices.contains(columnGroup)) {
            columnGroup.setEnabled(false);
            selectedChoices.remove(columnGroup);
        } else {
            columnGroup.setEnabled(true);
            selectedChoices.add(columnGroup);
        }
        // Only this row is redrawn, and its bind builds a fresh inner adapter from the new enabled
        // flag.
        notifyItemChanged(position);

        if (selectionListener != null) {
            selectionListener.onGroupToggled(position);
        }
    }

    /**
     * Only resets flags and redraws; callers must clear the list themselves where needed.
     */
    private void clearSelection() {
        for (ColumnGroup group : selectedChoices) {
            group.setEnabled(false);
        }
        // The whole list is redrawn because the groups that lost their flag can sit at any row.
        notifyDataSetChanged();
    }

    public ColumnGroup getChoice(int position) {
        // Returns null only when choices is null; a position outside the list still throws.
        return choices != null ? choices.get(position) : null;
    }

    public List<ColumnGroup> getSelectedChoices() {
        return selectedChoices;
    }

    @NonNull
    @Override
    public ChoiceGridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_choice_list_grid, parent, false);
        return new ChoiceGridViewHolder(view);
    }


    public void setSelectionListener(PageSelectListener selectListener) {
        this.selectionListener = selectListener;
    }

    /**
     * Copies the given groups into the existing list without touching their enabled flags or
     * redrawing.
     */
    public void setSelectedChoices(List<ColumnGroup> columnGroups) {
        // Example: seeding with group A leaves A's enabled flag as it was, yet the first tap on A
        // counts it as selected and toggles it out.
        selectedChoices.clear();
        selectedChoices.addAll(columnGroups);
    }

    @Override
    public int getItemCount() {
        // Throws if the choices list is null, unlike getChoice.
        return choices.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ChoiceGridViewHolder) holder).bindChoices(choices.get(position), position);
    }

    public class ChoiceGridViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView choiceList;


        public ChoiceGridViewHolder(View view) {
            super(view);
            choiceList = view.findViewById(R.id.recycler_view_choice_list_grid);

        }

        private void bindChoices(ColumnGroup group, int position) {
            // A new inner adapter is created on every bind, given the row position and the group's
            // enabled state so its cells draw as selected or not.
            FormChoiceGridAdapter adapter = new FormChoiceGridAdapter(group.getColumns(), (ChoiceListWidget) ColumnGroupAdapter.this.host, position, group.isEnabled());
            adapter.setOnItemClickListener(clickCallback);
            // Both the row and its inner list wrap their content, so a row is only as wide as its
            // columns need.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(layoutParams);
            choiceList.setLayoutParams(layoutParams);
            // A new horizontal layout manager is also set on every bind, replacing the one from
            // the row's previous use.
            choiceList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            choiceList.setAdapter(adapter);
        }

    }
}
