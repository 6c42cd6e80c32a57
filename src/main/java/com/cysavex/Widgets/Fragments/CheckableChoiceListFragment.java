/*
 * bindWidget sets up the camera permission helper, runs the base bind and then populateWidget.
 * populateWidget parses the saved JSON array, builds the choices and the selectedItems list, wires
 * the choice and selected-choice lists and fills the main text. In the modify action each toggle
 * from the choice adapter updates the main text and selectedItems and then calls saveValue, which
 * reads the adapter's current selection in one of two shapes chosen by isSingleSelect(). Search
 * text and scanned barcodes both go to the adapter's filter. Choice strings are localized for
 * display and delocalized before saving.
 */
package com.cysavex.Widgets.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.cysavex.R;
import com.cysavex.custom.AxListWithEmptyView;
import com.cysavex.Models.TextChoice;

import app.adapters.CheckableItemHolder;
import app.adapters.CheckedItemAdapter;
import app.adapters.SelectedOptionAdapter;
import app.form.widget.ChoiceListWidget;
import app.form.widget.TextSizeUtils;
import app.util.AppHelpers;
import app.util.CommonUtils;
import app.permission.snackbar.CameraPermissionRequester;
import app.scanner.ScannerLauncher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Form widget fragment that lists text choices, keeps a second list of the chosen ones and writes
 * them back to the form as a JSON array string, or as an empty string when nothing is chosen.
 */
public class CheckableChoiceListFragment extends WidgetFragment<ChoiceListWidget>
        implements SearchView.OnQueryTextListener, CheckableItemHolder.CheckableItemListener {
    /**
     * onActivityResult acts only on this request code; any other code shows the no-data toast.
     */
    private static final int SCAN_BARCODE_RESULT = 111;
    private EditText mainText;
    private TextView unitText;
    private SelectedOptionAdapter selectedAdapter;
    private AxListWithEmptyView choiceList;
    private SearchView searchView;
    private ImageView scanButton;
    private CheckedItemAdapter choiceAdapter;
    private AxListWithEmptyView selectedChoicesList;
    private CameraPermissionRequester scanHelper;
    /**
     * Created in populateWidget and shared by reference with selectedAdapter, so edits made here
     * show after notifyDataSetChanged().
     */
    private List<TextChoice> selectedItems;
    /**
     * Either empty or a space followed by the unit; set once in populateWidget.
     */
    private String unitSuffix = "";


    @Override
    protected int getLayoutId() {
        return R.layout.widget_frag_choice_list_with_search;
    }

    @Override
    protected void initAdapters() {

    }

    /**
     * Needs a layout manager on the inner RecyclerView; populateWidget sets one before it first
     * calls adjustListHeight.
     */
    private int getListContentHeight(AxListWithEmptyView axListView) {
        int listHeight = 0;
        // Sums the heights of the rows currently attached to the layout manager, so rows scrolled
        // off screen or not yet laid out add nothing.
        int count = axListView.getRecyclerView().getLayoutManager().getChildCount();
        for (int i = 0; i < count; i++) {
            listHeight += axListView.getRecyclerView().getLayoutManager().getChildAt(i).getHeight();
        }
        return listHeight;
    }

    /**
     * Pixel height of the default display, used only to scale the list cap.
     */
    public int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }
    /**
     * The cap is a share of the display height: on a 2000 px tall screen it is 600 px when
     * isSingleSelect() is true and 200 px otherwise.
     */
    public int getMaxListHeight(){
        if (isSingleSelect()){
            // Multiplying before dividing keeps integer precision: 1999 px gives 1999*30/100 =
            // 599, where dividing first would lose more.
            return getScreenHeight()*30/100;
        }
        else {
            return getScreenHeight()*10/100;
        }
    }
    private void adjustListHeight() {
        // Posted so it runs after the next layout pass; before that the child rows have no
        // measured height and the sum would be too small.
        selectedChoicesList.post(new Runnable() {
            @Override
            public void run() {
                //List height considering all elements of the list
                int maxChoicesListContentHeight=getListContentHeight(selectedChoicesList);

                // Cap the height when the list is not empty and taller than the predefined height
                if (selectedChoicesList.getRecyclerView().getAdapter() != null && selectedChoicesList.getRecyclerView().getAdapter().getItemCount() > 0
                        && maxChoicesListContentHeight > getMaxListHeight()) {
                    ViewGroup.LayoutParams l = selectedChoicesList.getLayoutParams();
                    // getMaxListHeight is computed again here, so the cap follows the current
                    // display height.
                    l.height = getMaxListHeight();
                    selectedChoicesList.setLayoutParams(l);
                } else {
                    // Otherwise set the height to wrap_content
                    ViewGroup.LayoutParams layoutParams = selectedChoicesList.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    selectedChoicesList.setLayoutParams(layoutParams);
                }

            }
        });
    }

    private void launchScanner() {
        // Without camera permission this only asks for it and returns; no scan starts on this
        // call.
        if (!scanHelper.hasPermissions()) {
            scanHelper.checkAndRequest();
            return;
        }

        // The scan result comes back through onActivityResult.
        ScannerLauncher.startBarcodeScanner(this);
    }


    @Override
    public void onItemToggled(TextChoice choice) {
        // Selection changes only reach the form in the modify action; in any other action a toggle
        // changes the adapter's state but saves nothing.
        if (action.equals("ACTION_MODIFY")) {
            // This branch runs when isSingleSelect() is false, and the selected list then holds at
            // most one choice: toggling the current one empties it, and any other choice replaces
            // it.
            if (!isSingleSelect()) {

                //implementaion for single choise
                if (choiceAdapter.getSelectedItem() != null)
                    mainText.setText(choiceAdapter.getSelectedItem().toString() + " " + widget.getUnit());
                else
                    mainText.setText("");

                // Both branches clear the lists first, so at most one choice stays: with A
                // selected, toggling B leaves [B], and toggling A again leaves [].
                if(selectedItems.contains(choice)){
                    selectedAdapter.clearOptions();
                    selectedItems.clear();

                }
                else {
                    selectedAdapter.clearOptions();
                    selectedItems.clear();
                    selectedItems.add(choice);
                }
                // The selected list is refreshed before the value is saved.
                selectedAdapter.notifyDataSetChanged();
                saveValue();

                // Runs after saveValue() so the inline editor sees the value just written.
                inlineEditor.apply(widgetCallback);


            } else {
                // The main text is built from the adapter's selection before selectedItems is
                // updated below.
                String choices = serializeSelectedText();
                // A blank joined text clears the main text instead of showing the unit alone.
                if (!CommonUtils.isBlank(choices)) {
                    mainText.setText(choices + unitSuffix);
                } else {
                    mainText.setText("");
                }

                // A choice that is no longer checked is removed even if it was never added, so the
                // list cannot keep a stale entry.
                if (selectedItems.contains(choice) || !choice.isSelected()) {
                    // remove on a choice that is not in the list changes nothing.
                    selectedItems.remove(choice);

                } else {
                    // An entry is added only when the toggled choice is checked and not yet
                    // listed, so repeated toggles never duplicate it.
                    selectedItems.add(choice);
                }
                selectedAdapter.notifyDataSetChanged();
                // Only this branch recomputes the height of the selected list.
                adjustListHeight();
                saveValue();
            }
        }
    }

    /**
     * Joins the localized selected choices with a comma and a line break, e.g. "A,\nB"; returns an
     * empty string when the adapter has no list.
     */
    private String serializeSelectedText() {
        // Reads the adapter's current selection, so the result follows the check state and not
        // selectedItems.
        List<TextChoice> items = choiceAdapter.getSelectedItems();

        if (items != null) {
            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < items.size(); i++) {
                TextChoice item = items.get(i);
                // Every entry after the first is preceded by the separator, so one choice gives
                // "A" with no trailing comma.
                if (i > 0) {
                    builder.append(",\n");
                    builder.append(widget.localizeChoice(item.toString()));
                } else {
                    builder.append(widget.localizeChoice(item.toString()));
                }
            }

            return builder.toString();
        }

        return "";
    }

    /**
     * Mode "1" is the only value treated as true; populateWidget() turns a null or empty mode into
     * "0" before this is used there.
     */
    private boolean isSingleSelect() {
        // A mode other than "0" or "1", such as "2", is treated like "0".
        return widget.getMultiSelect().equals("1");
    }

    /**
     * The saved value is a JSON array of choice strings; a value that does not parse gives an
     * empty array, so nothing is marked selected.
     */
    private String[] loadChoiceArray() {
        String[] options;
        JSONArray array;
        try {
            // An empty value, which saveValue writes when nothing is chosen, also fails to parse
            // and gives an empty array.
            array = new JSONArray(widget.getValue());
            options = new String[array.length()];
            for (int i = 0; i < options.length; i++) {
                String choice = array.optString(i);
                // Entries are localized here because buildChoices compares them against the lines
                // of the choice list.
                options[i] = widget.localizeChoice(choice);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            options = new String[0];
        }
        return options;
    }

    /**
     * Localized saved values, one per line; an entry that cannot be read as a string is skipped
     * and the rest are kept.
     */
    private String savedValuesText() {
        // Unlike serializeSelectedText, this reads the saved value and joins with a bare line
        // break, e.g. ["A","B"] gives "A\nB".
        JSONArray array = null;
        String selectedValue = "";
        try {
            array = new JSONArray(widget.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    if (i > 0) {
                        selectedValue = selectedValue + "\n";
                        selectedValue = selectedValue + widget.localizeChoice(array.getString(i));
                    } else {
                        selectedValue = selectedValue + widget.localizeChoice(array.getString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        return selectedValue;
    }

    /**
     * Joins the raw strings with line breaks and does no localizing, e.g. ["A","B"] gives "A\nB";
     * an entry that fails to read drops the whole result to "".
     */
    private String joinValues(JSONArray selected) {
        try {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < selected.length(); i++) {
                if (i > 0) builder.append("\n");
                builder.append(selected.getString(i));
            }
            return builder.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The choice list is one option per line and an option is selected when it equals a saved
     * value exactly, so there is no trimming or case folding.
     */
    private List<TextChoice> buildChoices() {


        List<TextChoice> choices = new ArrayList<>();
        String arrayChoiceList = widget.getChoices();

        // String.split drops trailing empty strings, so a final line break adds no choice, but a
        // blank line in the middle becomes an empty choice.
        String[] choiceList = arrayChoiceList.split("\n");

        String[] arrayValue = loadChoiceArray();
        // Set to true as soon as any line matches a saved value.
        boolean isDefaultChoice = false;
        for (String choice : choiceList) {
            boolean selected = false;
            //Add Selected Value
            for (String value : arrayValue) {
                // Matching stops at the first equal saved value, so a line is marked once even if
                // the array repeats it.
                if (choice.equals(value)) {
                    selected = true;
                    isDefaultChoice = true;
                    break;
                }
            }
            TextChoice textChoice = new TextChoice(choice, selected);
            choices.add(textChoice);
            if (selected) {
                // The same TextChoice object goes into both lists, so its selected state is shared
                // between them.
                selectedItems.add(textChoice);
            }
        }

        // The default choice is applied only when nothing was saved, and a default missing from
        // the choice list still goes into the selected list as its own item.
        if (arrayValue.length < 1) {
            if (!CommonUtils.isBlank(widget.getDefaultChoice())) {

                // This entry is a new object, separate from any matching line in choices.
                TextChoice textChoice = new TextChoice(widget.getDefaultChoice(), true);
                selectedItems.add(textChoice);
                if (!isDefaultChoice) {
                    // Every line equal to the default is checked, so duplicate lines are all
                    // marked.
                    for (int i = 0; i < choices.size(); i++) {
                        if (choices.get(i).getText().equals(widget.getDefaultChoice()))
                            choices.get(i).setSelected(true);
                    }
                }
            }
        }
        return choices;
    }

    /**
     * Keeps the order of the input list.
     */
    private List<TextChoice> filterSelected(List<TextChoice> choices) {
        List<TextChoice> filteredList = new ArrayList<>();

        for (TextChoice choice : choices) {
            if (choice.isSelected()) {
                filteredList.add(choice);
            }
        }

        return filteredList;
    }

    /**
     * Uses each choice's text as it stands, without delocalizing; populateWidget uses this only
     * for display.
     */
    private JSONArray selectedToJson(List<TextChoice> choices) {
        List<TextChoice> selectedOnly = filterSelected(choices);
        JSONArray selected = new JSONArray();

        for (TextChoice textChoice : selectedOnly) {
            selected.put(textChoice.toString());
        }

        return selected;
    }


    /**
     * This builds the array from getSelectedItem() and is the one used by saveValue() when
     * isSingleSelect() is false.
     */
    private JSONArray singleSelectionJson() {
        // single choice selection
        JSONArray selected = new JSONArray();

        TextChoice selectedItem = choiceAdapter.getSelectedItem();
        if (selectedItem != null) {
            // Delocalized, so the saved value uses the unlocalized choice text whatever the
            // display language.
            selected.put(widget.delocalizeChoice(selectedItem.toString()));
        }
        return selected;
    }

    /**
     * This builds the array from getSelectedItems() and is the one used by saveValue() when
     * isSingleSelect() is true.
     */
    private JSONArray multiSelectionJson() {
        // multiple choice selection
        JSONArray selected = new JSONArray();

        // This local list is the adapter's selection, not the field of the same name.
        List<TextChoice> selectedItems = choiceAdapter.getSelectedItems();

        for (TextChoice selectedItem : selectedItems) {
            selected.put(widget.delocalizeChoice(selectedItem.toString()));
        }
        return selected;
    }

    @Override
    public void saveValue() {
        super.saveValue();

        JSONArray saved = new JSONArray();

        // Mode "1" saves every checked choice, so two checked choices A and B give ["A","B"]; any
        // other mode saves at most the adapter's one selected item.
        saved = isSingleSelect() ? multiSelectionJson() : singleSelectionJson();

        // An empty array is written as an empty string rather than "[]".
        if (saved.length() > 0) {
            // For example, one choice B gives the string ["B"].
            formHost.applyWidgetValue(saved.toString(), widgetIndex);
        } else {
            formHost.applyWidgetValue("", widgetIndex);
        }
        // Validation is turned on after the value reaches the form host.
        enableValidation();
    }

    private void populateWidget() {

        TextSizeUtils.applyHintSize(mainText, widget);
        TextSizeUtils.applyLabelSizes(widget, unitText);
        // Normalized here so isSingleSelect() never sees null or an empty mode.
        if (widget.getMultiSelect() == null || widget.getMultiSelect().equals(""))
            widget.setMultiSelect("0");
        // Must be created before buildChoices(), which adds the initially selected items to this
        // list.
        selectedItems = new ArrayList<>();
        // buildChoices fills selectedItems as a side effect, so the selected list starts with the
        // saved or default choices.
        List<TextChoice> choices = buildChoices();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getContext());
        choiceList.setLayoutManager(layoutManager);
        selectedChoicesList.setLayoutManager(layoutManager2);
        // The selected adapter shares the selectedItems list, so onItemToggled() edits it in place
        // and then calls notifyDataSetChanged().
        selectedAdapter = new SelectedOptionAdapter(selectedItems, widget);
        // The selected list gets its own layout manager and adapter, separate from the choice
        // list.
        selectedChoicesList.setAdapter(selectedAdapter);

        selectedChoicesList.getLayoutParams();

        // The empty view shows the no-item text whenever the selected list has no rows.
        selectedChoicesList.setupEmptyView(R.string.no_item_selected);
        selectedChoicesList.showEmptyViewWithDescription("", getString(R.string.no_item_selected), "", 0);

        // The adapter holds the same TextChoice objects as selectedItems for saved matches, so
        // checking one in either list is seen by both.
        choiceAdapter =  new CheckedItemAdapter(this, choices, isSingleSelect(), hasPendingChanges());
        choiceList.setAdapter(choiceAdapter);

        // A leading space keeps the unit apart from the value, e.g. unit "kg" gives " kg".
        unitSuffix = widget.getUnit().isEmpty() ? "" : " " + widget.getUnit();

        // The unit view is shown only when there is a unit and is otherwise left as it is.
        if (!CommonUtils.isBlank(unitSuffix)) {
            unitText.setVisibility(View.VISIBLE);
            unitText.setText(unitSuffix);
        }

        // With pending changes the main text comes from the saved value; otherwise it comes from
        // the choices that buildChoices marked selected, defaults included.
        if (hasPendingChanges()) {
            if (isSingleSelect()) {
                // Localized saved values on separate lines, followed by the unit suffix.
                String savedValue = savedValuesText();

                if (!CommonUtils.isBlank(savedValue)) {
                    mainText.setText(savedValue + unitSuffix);
                } else {
                    mainText.setText("");
                }
            } else {
                if (choiceAdapter.getSelectedItem() != null) {
                    // A space and the unit are always appended, so with no unit "Yes" becomes "Yes
                    // ".
                    String selectedValueText = choiceAdapter.getSelectedItem().toString() + " " + widget.getUnit();
                    mainText.setText(selectedValueText);
                } else {
                    mainText.setText("");
                }
            }
        } else {
            if (isSingleSelect()) {
                // Raw texts of the checked choices joined by line breaks, e.g. "A\nB" plus the
                // unit suffix.
                String savedValue = joinValues(selectedToJson(choices));

                if (!CommonUtils.isBlank(savedValue)) {
                    mainText.setText(savedValue + unitSuffix);
                } else {
                    mainText.setText("");
                }
            } else {
                if (!filterSelected(choices).isEmpty()) {
                    // Only the first checked choice is shown, with a space and the unit appended
                    // even when the unit is empty.
                    String selectedValueText = filterSelected(choices).get(0).toString() + " " + widget.getUnit();
                    mainText.setText(selectedValueText);
                } else {
                    mainText.setText("");
                }
            }
        }
        // Search and scan are shown only for more than 10 choices; with 11 or more the choice
        // list's height is set to 0 in its existing layout params.
        if (choices.size() <= 10) {
            // Ten or fewer choices hide the scan button as well, whatever getBarQrSearch() says.
            searchView.setVisibility(View.GONE);
            scanButton.setVisibility(View.GONE);
        } else {
            searchView.setVisibility(View.VISIBLE);
            choiceList.getLayoutParams().height = 0;
            // The scan button appears only when the widget enables barcode or QR search.
            if (widget.getBarQrSearch()) {
                scanButton.setVisibility(View.VISIBLE);
            } else
                scanButton.setVisibility(View.GONE);
        }

        // Set on every populate, replacing any earlier listener on the button.
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchScanner();
            }
        });

        // Sets the starting height of the selected list from the rows that buildChoices added.
        adjustListHeight();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submit and every text change both feed the same filter.
        choiceAdapter.getFilter().filter(query);
        // Returning false lets the SearchView run its default submit handling as well.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters on each keystroke; returning false leaves the SearchView's default handling in
        // place.
        choiceAdapter.getFilter().filter(newText);
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SCAN_BARCODE_RESULT) {
            // Cancelled or failed scans show the same toast as unknown request codes.
            if (resultCode == Activity.RESULT_OK) {
                // The scanned text is put into the search box and submitted, which filters the
                // choices by it.
                String res = data.getStringExtra("resultString");
                // Passing true submits the query, so onQueryTextSubmit filters the list by the
                // scanned text.
                searchView.setQuery(res, true);
            } else {
                AppHelpers.showToast(context, "No scan data received!");
            }
        } else {
            // Any other request code also shows this toast.
            AppHelpers.showToast(context, "No scan data received!");
        }
    }

    @Override
    protected void setListeners() {
        // Requires findViews to have found searchView first.
        searchView.setOnQueryTextListener(this);
    }

    @Override
    protected void findViews() {
        View mainView = getView();
        // Without a root view every field stays unset, so later binding steps cannot use them.
        if (mainView == null) return;
        mainText = mainView.findViewById(R.id.tvMainTextWidgetChoiceListFrag);
        unitText = mainView.findViewById(R.id.tvUnit);
        choiceList = mainView.findViewById(R.id.choice_list);
        searchView = mainView.findViewById(R.id.action_search);
        scanButton = mainView.findViewById(R.id.adapterWidgetIcon);
        ImageView searchIcon = searchView.findViewById(R.id.search_close_btn);
        selectedChoicesList = mainView.findViewById(R.id.recycler_view_selected_choices);
    }

    @Override
    protected void bindWidget() {

        // Created before super.bindWidget() because it is given promptText, which the base class
        // finds in onViewCreated().
        scanHelper = new CameraPermissionRequester(requireActivity(), promptText, 119);

        // The base bind runs between creating the permission helper and populating the widget.
        super.bindWidget();

        // Runs last, after scanHelper exists, since the scan button it wires uses it through
        // launchScanner.
        populateWidget();
    }

}
