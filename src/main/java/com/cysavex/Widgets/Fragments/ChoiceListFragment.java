/*
 * Shows a form widget's choices as a searchable list of selectable options and writes the checked
 * ones back to the form. setupList, run from bindWidget, builds SelectableOption items from the
 * widget's choices JSON. It marks an item selected when its value appears among the localized
 * saved values, then hands the items to SelectableOptionAdapter and fills the summary text.
 * Toggling an item calls back into onChoiceToggled, which refreshes the summary and calls
 * saveValue. saveValue serializes the checked items as a JSON array of delocalized strings, or an
 * empty string when nothing is checked. The widget's multiSelect flag, forced to "0" when blank,
 * picks single or multi mode throughout.
 */
package com.cysavex.Widgets.Fragments;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.Models.SelectableOption;
import com.cysavex.R;
import com.cysavex.custom.AxListWithEmptyView;

import app.adapters.SelectableOptionAdapter;
import app.adapters.ChoiceListHolder;
import app.form.widget.ChoiceListWidget;
import app.form.widget.TextSizeUtils;
import app.util.LogInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceListFragment extends WidgetFragment<ChoiceListWidget> implements ChoiceListHolder.ChoiceListener, SearchView.OnQueryTextListener {
    private TextView summaryText;
    private AxListWithEmptyView choiceList;
    private SearchView searchView;

    private SelectableOptionAdapter adapter;

    /**
     * Parses widget.getChoices() twice. The first pass stores each entry's "val" in options_init
     * by index. The second builds one SelectableOption per entry, selected when that val equals
     * one of the strings from loadOptions. For example, choices [{"val":"A"},{"val":"B"}] with a
     * saved value that localizes to ["B"] yield A unselected and B selected. A JSONException is
     * printed and whatever was built so far is returned.
     */
    private List<SelectableOption> buildChoices() {
        List<SelectableOption> allOptions = new ArrayList<>();
        String[] options_init = null;

        try {
            JSONArray jsonArray = new JSONArray(widget.getChoices());
            LogInfo.info("len0000001",String.valueOf(jsonArray.length()));
            options_init = new String[jsonArray.length()];
            for (int i=0;i<jsonArray.length();i++) {
                JSONObject choice = jsonArray.getJSONObject(i);
                String code = choice.getString("val");
                options_init[i]= code;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String[] options = loadOptions();
        try {
            JSONArray jsonArray = new JSONArray(widget.getChoices());
            LogInfo.info("len0000002",String.valueOf(jsonArray.length()));
            for (int i=0;i<jsonArray.length();i++) {
                boolean wasSelected = false;
                // An empty options array, from a blank or unparsable saved value, leaves every
                // item unselected.
                for (String option : options) {
                    if(options_init[i].equals(option)) {
                        wasSelected = true; // this is retained from the previous saved list
                        break;
                    }
                }
                JSONObject choice = jsonArray.optJSONObject(i);
                // The option's text comes from "val"; "txt" is stored as code, "img" as label and
                // "val" again as hint, with optString giving an empty string for a missing key.
                SelectableOption item = new SelectableOption(choice.optString("val"), wasSelected);
                item.setCode(choice.optString("txt"));

                item.setLabel(choice.optString("img"));
                item.setHint(choice.optString("val"));


                allOptions.add(item);
            }
            // The adapter receives the items only when at least one exists; the same list is
            // returned either way.
            if(allOptions.size() > 0) {
                adapter.setItems(allOptions);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return allOptions;
    }



    /**
     * Joins the elements with ", " and strips every double quote, so ["A","B"] becomes A, B; a
     * join failure returns an empty string.
     */
    private String joinJsonStrings(JSONArray array) {
        try {

            String jstring = array.join(", ");
            return jstring.replace("\"","");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * concatenates multiple choices
     */
    private String currentSelectionText() {
        // The items come from the adapter, so this reflects the user's current toggles; a null
        // list gives an empty string.
        List<SelectableOption> items = adapter.getCheckedItems();
        if (items != null) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < items.size(); i++) {
                SelectableOption option = items.get(i);
                if (i > 0) builder.append(", ").append(widget.localizeChoice(option.toString()));
                else builder.append(widget.localizeChoice(option.toString()));
            }
            return builder.toString();
        }
        return "";
    }

    /**
     * Builds the summary from the saved value rather than the adapter: widget.getValue() is parsed
     * as a JSON array and each element is localized and joined with ", ". If parsing fails the
     * array stays null and an empty string is returned.
     */
    private String savedValueText() {
        JSONArray choiceArray = null;
        try {
            choiceArray = new JSONArray(widget.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (choiceArray != null) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < choiceArray.length(); i++) {
                if (i > 0)
                    try {
                        builder.append(", ").append(widget.localizeChoice(choiceArray.getString(i)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                else
                    try {
                        builder.append(widget.localizeChoice(choiceArray.getString((i))));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
            return builder.toString();
        }
        return "";
    }


    /**
     * Keeps items whose isSelected flag is set, in their original order.
     */
    private List<SelectableOption> selectedOnly(List<SelectableOption> all) {
        List<SelectableOption> selected = new ArrayList<>();
        for (SelectableOption option : all) if (option.isSelected()) selected.add(option);
        return selected;
    }

    /**
     * Gives the selected items' text as a JSON array without delocalizing; only the initial
     * multi-select summary uses it.
     */
    private JSONArray selectedJson(List<SelectableOption> all) {
        List<SelectableOption> selected = selectedOnly(all);
        JSONArray selectedJsonList = new JSONArray();
        for (SelectableOption o : selected) {
            selectedJsonList.put(o.toString());
        }
        return selectedJsonList;
    }

    /**
     * Single mode stores at most one element: the adapter's checked item, delocalized, or an empty
     * array when none is checked.
     */
    private JSONArray singleSelectionJson() {
        JSONArray selectedJson = new JSONArray();
        SelectableOption selectedOption = adapter.getCheckedItem();
        if (selectedOption != null)
            selectedJson.put(widget.delocalizeChoice(selectedOption.toString()));
        return selectedJson;
    }

    /**
     * Multi mode stores every checked item, delocalized, in the adapter's order.
     */
    private JSONArray multiSelectionJson() {
        JSONArray options = new JSONArray();
        for (SelectableOption o : adapter.getCheckedItems()) {
            options.put(widget.delocalizeChoice(o.toString()));
        }
        return options;
    }

    /**
     * Needs findViews to have run so the summary, list and search views exist. A null or empty
     * multiSelect is set to "0" before isMultiSelect is consulted, because equals on a null flag
     * would throw.
     */
    private void setupList() {
        TextSizeUtils.applyLabelSize(summaryText, widget);
        if (widget.getMultiSelect() == null || widget.getMultiSelect().equals(""))
            widget.setMultiSelect("0");
        List<SelectableOption> choices = buildChoices();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        choiceList.setLayoutManager(layoutManager);
        // The adapter is created after buildChoices, taking the multi-select mode and the
        // pending-changes flag.
        adapter = new SelectableOptionAdapter(this, choices, isMultiSelect(), hasPendingChanges());
        choiceList.setAdapter(adapter);
        choiceList.showEmptyView(R.string.empty_screen_no_choice, R.drawable.ic_empty_box);

        // With pending changes the summary comes from the saved value (multi) or the adapter's
        // checked item (single). Otherwise it comes from the selections buildChoices computed.
        // Single mode appends the unit after a space, so a checked "5" with unit "kg" shows "5
        // kg".
        if (hasPendingChanges()) {
            if (isMultiSelect())
                summaryText.setText(savedValueText());
            else {
                if (adapter.getCheckedItem() != null) {
                    String cText = adapter.getCheckedItem().toString() + " " + widget.getUnit();
                    summaryText.setText(cText);
                } else
                    summaryText.setText("");
            }
        } else {
            if (isMultiSelect())
                summaryText.setText(joinJsonStrings(selectedJson(choices)));
            else {
                if (!selectedOnly(choices).isEmpty()) {
                    String cText = selectedOnly(choices).get(0).toString();
                    cText = cText + " " + widget.getUnit();
                    summaryText.setText(cText);
                } else
                    summaryText.setText("");
            }
        }
        // The search field is shown only for more than ten choices; ten or fewer hides it.
        if (choices.size() <= 10)
            searchView.setVisibility(View.GONE);
        else
            searchView.setVisibility(View.VISIBLE);
    }

    private boolean isMultiSelect() {
        return widget.getMultiSelect().equals("1");
    }

    /**
     * Reads the saved value as a JSON array and localizes each element; a blank or malformed value
     * yields an empty array, so nothing matches in buildChoices.
     */
    private String[] loadOptions() {
        try {

            JSONArray jsonArray = new JSONArray(widget.getValue());
            String[] options = new String[jsonArray.length()];

            for (int i = 0; i < jsonArray.length(); i++) {
                options[i] = widget.localizeChoice(jsonArray.optString(i));
            }
            return options;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new String[0];
    }

    @Override
    protected void setListeners() {
        searchView.setOnQueryTextListener(this);
    }

    @Override
    protected void initAdapters() {
    }

    /**
     * Filters the list as the user types; returning false leaves default handling to the
     * SearchView.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        adapter.getFilter().filter(query);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String selectedText) {
        // Submitting applies the same filter as typing.
        adapter.getFilter().filter(selectedText);
        return false;
    }

    @Override
    public void onChoiceToggled(SelectableOption selectedItem) {
        // Acts only when the fragment's action is "ACTION_MODIFY". Single mode shows the checked
        // item with its unit, saves, then applies the inline editor with widgetCallback. Multi
        // mode only refreshes the summary and saves.
        if (action.equals("ACTION_MODIFY")) {
            if (!isMultiSelect()) {
                //  single -select mode
                if (adapter.getCheckedItem() != null) {
                    String cText = adapter.getCheckedItem().toString() + " " + widget.getUnit();
                    summaryText.setText(cText);
                } else
                    summaryText.setText("");
                saveValue();
                inlineEditor.apply(widgetCallback);
            } else {
                //  multi - select mode
                summaryText.setText(currentSelectionText());
                saveValue();
            }
        }
    }

    @Override
    protected void findViews() {
        View view = getView();
        // Returns without assigning anything when the fragment has no view, leaving the fields
        // null.
        if (view == null) return;
        summaryText = view.findViewById(R.id.tvMainTextWidgetChoiceListFrag);
        choiceList = view.findViewById(R.id.choice_list);
        searchView = view.findViewById(R.id.action_search);
    }

    @Override
    protected void bindWidget() {
        super.bindWidget();
        // setupList relies on the widget state set up by super.bindWidget.
        setupList();
    }

    @Override
    public void saveValue() {
        super.saveValue();
        JSONArray optionArray;
        if (isMultiSelect()) optionArray = multiSelectionJson();
        else optionArray = singleSelectionJson();
        // The form host gets the array's JSON text, or an empty string when nothing is checked;
        // validation is enabled after either case.
        if (optionArray.length() > 0) formHost.applyWidgetValue(optionArray.toString(), widgetIndex);
        else formHost.applyWidgetValue("", widgetIndex);
        enableValidation();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_frag_image_choice_list_with_search;
    }
}
