/*
 * Builds a selectable list of rows from the grid choices, marks the rows already present in the
 * stored value, and writes the selection back as a JSON array of rows. bindWidget parses both JSON
 * sources into rows and selectedRows once, then showRows attaches an adapter over either all rows
 * or a filtered subset. selectedRows is the shared state: every new adapter is seeded with it,
 * onGroupToggled replaces it from the adapter, and updateMainText and saveValue both read it, so
 * filtering the list never loses a selection.
 */
package com.cysavex.Widgets.Fragments;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.cysavex.Models.Column;
import com.cysavex.Models.ColumnGroup;
import com.cysavex.R;
import com.cysavex.custom.AxListWithEmptyView;

import app.adapters.ColumnGroupAdapter;
import app.base.PageSelectListener;
import app.form.widget.ChoiceListWidget;
import app.form.widget.TextSizeUtils;
import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Grid choice list ("grid_list"): each row of choices_grid is a group of columns, and the value is
 * the JSON array of the selected rows, each an array of column names, as TableValueHolder stores
 * it. The search box narrows the rows to those with a column containing the query.
 */
public class ChoiceListWithSearchFragment extends WidgetFragment<ChoiceListWidget>
        implements SearchView.OnQueryTextListener, PageSelectListener {

    private SearchView searchView;
    private TextView mainText;
    private AxListWithEmptyView choiceList;
    private ColumnGroupAdapter adapter;
    /**
     * Every row parsed from the grid, in grid order; searches filter this list and never change
     * it.
     */
    private List<ColumnGroup> rows = new ArrayList<>();
    /**
     * Rows currently chosen, kept apart from rows so that a selection made under one search
     * survives the next; buildRows fills it with the same group objects it adds to rows.
     */
    private List<ColumnGroup> selectedRows = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.widget_frag_grid_choice_list;
    }

    @Override
    protected void findViews() {
        View root = getView();
        if (root == null) {
            return;
        }
        searchView = root.findViewById(R.id.action_search);
        mainText = root.findViewById(R.id.tvMainTextWidgetGridChoiceListFrag);
        choiceList = root.findViewById(R.id.choice_list);
    }

    @Override
    protected void setListeners() {
        // searchView is read here, so findViews must have found it before this runs.
        searchView.setOnQueryTextListener(this);
    }

    @Override
    protected void initAdapters() {
    }

    @Override
    protected void bindWidget() {
        super.bindWidget();
        TextSizeUtils.applyHintSize(mainText, widget);
        buildRows();
        // Only the value "first_column" lays rows out side by side; any other value, null
        // included, stacks them vertically.
        choiceList.setLayoutManager(new LinearLayoutManager(getContext(),
                "first_column".equals(widget.getDisplayedColumns()) ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL, false));
        choiceList.showEmptyView(R.string.empty_screen_no_choice, R.drawable.form_empty_page);
        // The full list is shown first; a search later replaces the adapter with a subset.
        showRows(rows);
        updateMainText();
    }

    private List<Column> parseRow(JSONArray array) {
        List<Column> columns = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Column column = new Column(array.optString(i));
            Column.applySelectionRule(widget.getDisplayedColumns(), i, column);
            columns.add(column);
        }
        return columns;
    }

    /**
     * Rows already in the value start out selected; rows are matched by their column arrays.
     */
    private void buildRows() {
        // Saved rows go through parseRow and Column.toJsonArray, the same path as grid rows, so
        // both sides compare as equal strings; a stored ["A","B"] matches a grid row ["A","B"].
        List<String> saved = new ArrayList<>();
        // One try covers both arrays, so a malformed row in the value stops before the grid is
        // read and leaves no rows at all.
        try {
            if (CommonUtils.isValidJsonArray(widget.getValue())) {
                JSONArray value = new JSONArray(widget.getValue());
                for (int i = 0; i < value.length(); i++) {
                    saved.add(Column.toJsonArray(parseRow(value.getJSONArray(i))));
                }
            }
            if (CommonUtils.isValidJsonArray(widget.getChoicesGrid())) {
                JSONArray grid = new JSONArray(widget.getChoicesGrid());
                for (int i = 0; i < grid.length(); i++) {
                    List<Column> columns = parseRow(grid.getJSONArray(i));
                    ColumnGroup group = new ColumnGroup(columns, false);
                    // A grid row listed twice with the same columns is selected twice when the
                    // value holds it.
                    if (saved.contains(Column.toJsonArray(columns))) {
                        group.setEnabled(true);
                        selectedRows.add(group);
                    }
                    rows.add(group);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showRows(List<ColumnGroup> shown) {
        // Taps select only while editing; the selection carries over between searches.
        adapter = new ColumnGroupAdapter(shown, widget, hasPendingChanges());
        adapter.setSelectionListener(this);
        adapter.setSelectedChoices(selectedRows);
        choiceList.setAdapter(adapter);
    }

    private void updateMainText() {
        // Each selected row becomes one line with its column names joined by ", ", so rows [A, B]
        // and [C] show as "A, B" and then "C" on the next line.
        StringBuilder text = new StringBuilder();
        for (ColumnGroup group : selectedRows) {
            if (text.length() > 0) text.append("\n");
            for (Column column : group.getColumns()) {
                if (column != group.getColumns().get(0)) text.append(", ");
                text.append(column.getName());
            }
        }
        if (text.length() > 0) {
            mainText.setText(text.toString());
        } else if (!hasPendingChanges()) {
            mainText.setText(R.string.widget_no_data_available_text);
        } else {
            mainText.setText("");
        }
    }

    @Override
    public void onGroupToggled(int position) {
        // The adapter's selection is copied into a new list, then shown and saved at once, so
        // every tap is stored immediately.
        selectedRows = new ArrayList<>(adapter.getSelectedChoices());
        updateMainText();
        saveValue();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting filters the same way as typing.
        return onQueryTextChange(query);
    }

    @Override
    public boolean onQueryTextChange(String query) {
        List<ColumnGroup> shown = new ArrayList<>();
        for (ColumnGroup group : rows) {
            for (Column column : group.getColumns()) {
                // Case-insensitive substring match on any column; an empty query matches every row
                // and brings back the full list.
                if (column.getName().toLowerCase().contains(query.toLowerCase())) {
                    shown.add(group);
                    break;
                }
            }
        }
        showRows(shown);
        // Returning false leaves the event unconsumed for SearchView.
        return false;
    }

    @Override
    public void saveValue() {
        super.saveValue();
        // Only edit mode writes a value; read-only mode still enables validation below.
        if (hasPendingChanges()) {
            JSONArray value = new JSONArray();
            for (ColumnGroup group : selectedRows) {
                JSONArray row = new JSONArray();
                for (Column column : group.getColumns()) {
                    row.put(column.getName());
                }
                // Rows with no columns are left out of the stored array.
                if (row.length() > 0) {
                    value.put(row);
                }
            }
            // An empty selection is stored as "", as the other choice fragments do.
            formHost.applyWidgetValue(value.length() > 0 ? value.toString() : "", widgetIndex);
        }
        enableValidation();
    }
}
