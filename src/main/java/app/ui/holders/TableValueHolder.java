/*
 * Shows a choice grid as a list of selectable rows. The grid comes from choicesGrid, an array of
 * string arrays, and each row becomes a ColumnGroup. Rows equal to one stored in the widget value
 * are marked enabled and passed to the adapter as the current selection. When the adapter reports
 * a toggle, its selected groups are written back to the value as an array of name arrays, and then
 * the data source, mandatory state and validation are refreshed.
 */
package app.ui.holders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.cysavex.R;
import com.cysavex.Models.Column;
import com.cysavex.Models.ColumnGroup;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.custom.AxListWithEmptyView;

import app.adapters.ColumnGroupAdapter;
import app.base.PageSelectListener;
import app.form.widget.BaseWidget;
import app.form.widget.ChoiceListWidget;
import app.form.widget.WidgetHints;
import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TableValueHolder extends WidgetHolder implements PageSelectListener {
    private AxListWithEmptyView rowList;
    private ColumnGroupAdapter adapter;
    private TextView valueText;
    private ChoiceListWidget answer;
    private List<ColumnGroup> selectedRows = new ArrayList<>();
    private LinearLayout promptContainer;

    public TableValueHolder(View itemView, boolean editable) {
        super(itemView, editable);
        mandatoryIcon = itemView.findViewById(R.id.mandatoryIcon);
        valueText = itemView.findViewById(R.id.textValueWidgetValue);
        promptContainer = itemView.findViewById(R.id.ll_prompt_value);
        rowList = itemView.findViewById(R.id.rvChildRecordList);
    }

    /**
     * Rows are compared through their Column.toJsonArray forms rather than column by column.
     */
    private boolean areRowsEqual(List<Column> row, List<Column> otherRow) {
        return Column.toJsonArray(row).equals(Column.toJsonArray(otherRow));
    }

    /**
     * Parses the value as an array of rows, each itself an array. A blank or non-array value gives
     * an empty list, and a non-array entry stops parsing while keeping the rows read before it.
     */
    private List<List<Column>> parseNestedRows(ChoiceListWidget widget) {
        List<List<Column>> choices = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(widget.getValue());
            if (!CommonUtils.isBlank(widget.getValue()) && CommonUtils.isValidJsonArray(widget.getValue())) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    choices.add(parseRow(jsonArray.getJSONArray(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return choices;
    }

    private List<ColumnGroup> buildRowModels(ChoiceListWidget widget) {
        List<ColumnGroup> choices = new ArrayList<>();
        List<List<Column>> selected = parseNestedRows(widget);
        // selectedRows is rebuilt on every bind so it only holds groups of the current widget.
        selectedRows = new ArrayList<>();
        if (CommonUtils.isValidJsonArray(widget.getChoicesGrid())) {
            try {
                JSONArray jsonArray = new JSONArray(widget.getChoicesGrid());
                for (int i = 0; i < jsonArray.length(); i++) {
                    List<Column> columns = parseRow(jsonArray.getJSONArray(i));
                    ColumnGroup group = new ColumnGroup(columns, false);
                    // Each grid row is enabled and added to selectedRows at most once, at the
                    // first stored row it equals; stored rows with no match in the grid are
                    // ignored.
                    for (int j = 0; j < selected.size(); j++) {
                        if (areRowsEqual(columns, selected.get(j))) {
                            group.setEnabled(true);
                            selectedRows.add(group);
                            break;
                        }
                    }
                    choices.add(group);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return choices;
    }

    /**
     * Wraps each cell string in a Column and applies the selection rule for the configured
     * displayed columns and that cell's index, so answer must be set before any parsing.
     */
    private List<Column> parseRow(JSONArray jsonArray) {
        List<Column> columns = new ArrayList<>();
        if (CommonUtils.isValidJsonArray(jsonArray.toString())) {
            for (int i = 0; i < jsonArray.length(); i++) {
                Column column = new Column(jsonArray.optString(i));
                Column.applySelectionRule(answer.getDisplayedColumns(), i, column);
                columns.add(column);
            }
        }
        return columns;
    }

    /**
     * Serializes only the adapter's selected groups as one array of column names per group,
     * skipping groups with no columns. Example: selected groups [A,B] and [C] give
     * [["A","B"],["C"]].
     */
    private JSONArray serializeRows() {
        JSONArray res = new JSONArray();
        for (ColumnGroup group : adapter.getSelectedChoices()) {
            JSONArray row = new JSONArray();
            for (Column column : group.getColumns()) {
                row.put(column.getName());
            }
            if (row.length() > 0) {
                res.put(row);
            }
        }
        return res;
    }

    private void notifyDataChanged() {
        if (dataSource != null) {
            dataSource.onEntryChanged(getPosition(), getGroupIndex(), getParentId());
        }
    }

    private void setupList(ChoiceListWidget widget) {
        List<ColumnGroup> choices = buildRowModels(widget);
        // A new adapter is built on every bind, and its selection is seeded from selectedRows,
        // which buildRowModels derives from the widget value.
        adapter = new ColumnGroupAdapter(choices, widget, editable);
        adapter.setSelectionListener(this);
        adapter.setSelectedChoices(selectedRows);
        LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.VERTICAL, false);
        // A "first_column" display lays the rows out horizontally; any other setting keeps them
        // vertical.
        if (answer.getDisplayedColumns().equals("first_column")) {
            layoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        }
        rowList.setLayoutManager(layoutManager);
        rowList.setAdapter(adapter);
    }

    /**
     * The new value is stored before the data source is notified and before the mandatory state is
     * recomputed.
     */
    private void saveAndRefresh() {
        JSONArray rows = serializeRows();
        answer.setValue2(rows.toString());
        notifyDataChanged();
        setMandatoryState(answer.isRequired(), answer.isEmpty());
    }

    @Override
    public void onGroupToggled(int position) {
        saveAndRefresh();
        refreshValidation(answer);
    }

    @Override
    public void bind(BaseWidget widget) {
        super.bind(widget);
        answer = (ChoiceListWidget) widget;
        boolean empty = widget.isEmpty();
        setMandatoryState(widget.isRequired(), empty);
        bindValueText(widget.getDisplayValue(editable), empty,
                WidgetHints.getPlaceHolderText(Cysavex.getContext(), widget),
                WidgetHints.getReadonlyPlaceHolderText(Cysavex.getContext(), widget), valueText);
        promptContainer.setVisibility(View.GONE);
        setupList(answer);
    }
}
