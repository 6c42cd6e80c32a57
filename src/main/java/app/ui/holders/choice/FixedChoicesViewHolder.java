/*
 * Shows a choice-list field as a single horizontal row of selectable items and keeps the widget's
 * stored value in step with the selection. bind loads the choice list, localizes the stored JSON
 * array of values to reselect them, and reads the adapter's selection back. Each tap copies the
 * adapter's selection and converts the labels back to values as a JSON array. It then writes that
 * array to the model, notifies the data source, and refreshes the mandatory and validation state.
 */
package app.ui.holders.choice;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.adapters.FixedChoiceAdapter;
import app.form.widget.BaseWidget;
import app.form.widget.ChoiceListWidget;
import app.ui.holders.Marker;
import app.ui.holders.WidgetHolder;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class FixedChoicesViewHolder extends WidgetHolder implements Marker{
    private ChoiceListWidget model;
    private RecyclerView recyclerView;
    /**
     * Holds display labels, not stored values, in selection order, and toJson maps them back to
     * values.
     */
    private Set<String> selectedValues = new LinkedHashSet<>();
    private FixedChoiceAdapter choiceAdapter;
    private StaggeredGridLayoutManager layoutManager;

    public FixedChoicesViewHolder(View itemView, boolean editable, boolean ml) {
        super(itemView,editable);

        choiceAdapter = new FixedChoiceAdapter();
        // One horizontal span makes a single scrolling row.
        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);

        mandatoryIcon = itemView.findViewById(com.cysavex.R.id.mandatoryIcon);
        recyclerView  = itemView.findViewById(com.cysavex.R.id.fixedChoicesRecyclerView);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(choiceAdapter);

        choiceAdapter.setOneLineLayout(ml);
        choiceAdapter.setSelectable(editable);

        // The listener is set once per holder and reads model when it fires, so it acts on
        // whichever widget was bound last.
        choiceAdapter.setListener((pos, item) -> {
            selectedValues = choiceAdapter.getSelectedItems();
            saveChoices();
            choiceAdapter.notifyItemChanged(pos);
            layoutManager.scrollToPosition(pos);

            if (model != null) {
                refreshValidation(model);
            }

        });
    }

    /**
     * A selected label that delocalizes to opt_a is stored as opt_a, while a label with no match
     * is stored as the label itself.
     */
    private JSONArray toJson() {
        JSONArray arr = new JSONArray();
        Iterator<String> iterator = selectedValues.iterator();
        while (iterator.hasNext()) {
            String label = iterator.next();
            String actualValue = model.delocalizeChoice(label);

            if (actualValue != null) {
                arr.put(actualValue);
            } else {
                // When delocalization fails, the displayed label is stored in place of the value.
                arr.put(label);
            }
        }
        return arr;
    }

    private void notifyChange() {
        if (dataSource != null) {
            dataSource.onEntryChanged(getWidgetPosition(), getGroupIndex(), getParentId());
        }
    }

    private void saveChoices() {
        model.setValue2(toJson().toString());
        notifyChange();

        setMandatoryState(model.isRequired(), model.isEmpty());
    }

    /**
     * Expects a JSON array string such as ["a","b"]. An empty string selects nothing, and
     * malformed JSON is printed without calling selectItems.
     */
    private void restoreChoices(String forState) {
        try {
            if (!forState.isEmpty()) {
                JSONArray keys = new JSONArray(forState);
                Set<String> values = new LinkedHashSet<>();

                for (int i = 0; i < keys.length(); i++)
                    values.add(model.localizeChoice(keys.optString(i)));

                choiceAdapter.selectItems(values);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadChoices() {
        choiceAdapter.setItems(model.getChoiceList());
    }

    @Override
    public void bind(BaseWidget widget) {
        // model is assigned before super.bind so that the tap listener and the helpers below work
        // on the newly bound widget.
        this.model = (ChoiceListWidget) widget;
        super.bind(widget);

        choiceAdapter.setStyleConfig(widget);
        choiceAdapter.setSingleSelect(model.isMultiSelect());

        selectedValues.clear();

        // Items are loaded before restoreChoices so the restored labels can match them.
        // selectedValues is read back from the adapter afterwards.
        loadChoices();
        restoreChoices(widget.getValue());

        selectedValues = choiceAdapter.getSelectedItems();

        setMandatoryState(widget.isRequired(), widget.isEmpty());
    }
}
