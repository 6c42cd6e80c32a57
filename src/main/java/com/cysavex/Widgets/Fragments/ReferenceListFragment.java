/*
 * Shows the references chosen for a choice-list widget, keeps them in step with an embedded picker
 * fragment, and stores the selection as a JSON array string. bindWidget parses the stored value
 * into selectedItems and builds the list, and setListeners embeds the picker only when there are
 * pending changes. Picker taps arrive at onItemSelected, list deletions at onDeleted, and add or
 * edit results at onActivityResult. Each of these reads the selection back from the adapter, saves
 * it, and, when the picker exists, passes the new selection to it.
 */
package com.cysavex.Widgets.Fragments;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.cysavex.Acts.fragments.ReferencePickerFragment;
import com.cysavex.R;
import com.cysavex.custom.AxListWithEmptyView;

import app.adapters.SelectedReferenceAdapter;
import app.base.DeleteListener;
import app.base.FormInfo;
import app.form.widget.ChoiceListWidget;
import app.mapper.FavouriteJsonWriter;
import app.mapper.FavouriteParser;
import app.model.Route;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ReferenceListFragment extends WidgetFragment<ChoiceListWidget> implements DeleteListener,
        ReferencePickerFragment.ItemSelectListener, SelectedReferenceAdapter.SelectedReferenceListener {

    private AxListWithEmptyView itemsList;
    private SelectedReferenceAdapter selectionAdapter;
    private List<Route> selectedItems;
    private ReferencePickerFragment choiceFragment;

    /**
     * Multi-select only when the flag is exactly "1"; null or any other value means single select.
     */
    private boolean isMultiSelect() {
        return
                ("1").equals(widget.getMultiSelect());
    }

    /**
     * The adapter receives selectedItems and the pending-changes flag. With pending changes this
     * list is hidden and the embedded picker is shown instead by setListeners; otherwise the list
     * is shown.
     */
    private void setupList(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        itemsList.setLayoutManager(layoutManager);
        itemsList.showEmptyViewWithDescription("", getString(R.string.empty_screen_selected_reference_description),
                "", 0);
        selectionAdapter = new SelectedReferenceAdapter(selectedItems, hasPendingChanges());
        selectionAdapter.setActionHandler(this);
        selectionAdapter.setSelectionListener(this);
        itemsList.setAdapter(selectionAdapter);

        if(hasPendingChanges()) {
            itemsList.setVisibility(View.GONE);
        }else itemsList.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces any earlier picker with a new one built from the widget's settings and current
     * value, under the tag "FRAG_CHOICE_API_SELECTION". getView must not be null when this runs.
     */
    private void showChoiceFragment(){
        getView().findViewById(R.id.fragmentContainerShowSelectionReferenceModels)
                .setVisibility(View.VISIBLE);

        choiceFragment = ReferencePickerFragment.newInstance(
                                                    isMultiSelect(),
                                                    (int) widget.getRecordId(),
                                                    widget.getValue(),
                                                    this,
                                                    widget.isAddReference(),
                                                    widget.getSubType(),
                                                    widget.getIdentifier(),
                                                    widget.isSearchSupport(),
                                                    widget.isPaginationSupport(),
                                                    widget.buildJsonValue());
        androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentContainerShowSelectionReferenceModels, choiceFragment, "FRAG_CHOICE_API_SELECTION");

        transaction.commit();

    }

    @Override
    public void onDeleted(int position) {
        selectionAdapter.removeItem(position);
        selectedItems = selectionAdapter.getItems();
        saveValue();
        if(choiceFragment != null){
            choiceFragment.showItems(selectedItems);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 124 adds a returned reference and 125 replaces an edited one. Any other code, or a null
        // intent, adds nothing, but the adapter list is still read back and saved.
        if(requestCode == 124) {
            if(data != null) {
                Route referenceRecord = (Route)data.getSerializableExtra("com.cysavex.DATA_REFERENCE_RECORD_VIEW_MODEL");
                selectionAdapter.addItem(referenceRecord);
            }
        }
        else if(requestCode == 125) {
            if(data != null) {
                Route referenceRecordViewModel = (Route)data.getSerializableExtra("com.cysavex.DATA_REFERENCE_RECORD_VIEW_MODEL");
                selectionAdapter.replaceItem(referenceRecordViewModel);
            }
        }

        selectedItems = selectionAdapter.getItems();
        saveValue();
    }

    @Override
    public void onItemSelected(Route reference) {
        // toggle selection from collection
        if(isMultiSelect()) {
            // Multi-select matches entries by name. For example, tapping a reference whose name is
            // already selected removes that entry and marks the tapped object disabled; a new name
            // is appended and enabled.
            boolean alreadyExists = false;
            for(Route selectedReference : this.selectedItems) {
                if(selectedReference.getName().equals(reference.getName())) {
                    alreadyExists = true;
                    reference.setEnabled(false);
                    selectedItems.remove(selectedReference);
                    // Breaking right after the removal stops the for-each from continuing over the
                    // changed list, which would throw ConcurrentModificationException.
                    break;
                }
            }

            if(!alreadyExists) {
                reference.setEnabled(true);
                selectedItems.add(reference);
            }
        }
        else {
            // Single select uses Route.equals instead of the name match. Tapping the current
            // choice clears it; any other tap disables every previous choice and leaves only the
            // new one.
            if(selectedItems.contains(reference)) {
                reference.setEnabled(false);
                selectedItems.remove(reference);
            }
            else {
                reference.setEnabled(true);
                for(Route alreadySelected : this.selectedItems) {
                    alreadySelected.setEnabled(false);
                }

                selectedItems.clear();
                selectedItems.add(reference);
            }
        }


        selectionAdapter.setItems(selectedItems);

        saveValue();

        selectionAdapter.notifyDataSetChanged();

        // The selection is then taken from the adapter's selected items, so selectedItems follows
        // whatever the adapter reports after setItems.
        List<Route> selection = selectionAdapter.getSelectedItems();
        this.selectedItems = selection;

        if(choiceFragment != null) {
            choiceFragment.showItems(selection);
        }

        // In single select the inline editor is applied after every tap, whether the tap chose an
        // item or cleared one.
        if(!isMultiSelect())
            inlineEditor.apply(widgetCallback);
    }


    @Override
    protected void bindWidget() {
        super.bindWidget();
        FavouriteParser parser = new FavouriteParser();

        // A null or unparsable value leaves this as an empty array, so the parser always receives
        // an array.
        JSONArray selectedSourceArray = new JSONArray();
        try {
            if(widget.getValue() != null) {
                selectedSourceArray =  new JSONArray(widget.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.selectedItems = parser.parseFavourites(selectedSourceArray);
        setupList();

    }

    @Override
    protected void initAdapters() {
        FormInfo formInfo = (FormInfo)getActivity();
    }

    @Override
    public void saveValue() {
        super.saveValue();

        FavouriteJsonWriter writer = new FavouriteJsonWriter();
        // An empty selection stores an empty string rather than "[]"; otherwise it stores the
        // writer's array text.
        if(this.selectedItems.size() > 0) {
            formHost.applyWidgetValue(writer.toJsonArray(selectedItems).toString(),widgetIndex);
        }
        else {
            formHost.applyWidgetValue("",widgetIndex);
        }


        enableValidation();

    }

    @Override
    protected void setListeners() {
        if(hasPendingChanges()){
            showChoiceFragment();
        }
    }



    @Override
    protected void findViews() {
        View rootView = getView();
        if(rootView ==null)
            return;

        // Forces the fragment's root layout to match its parent in both directions with zero
        // weight.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 0.0f);
        rootView.findViewById(R.id.ll_frag_reference).setLayoutParams(lp);

        itemsList = (AxListWithEmptyView)rootView.findViewById(R.id.selectedItemsList);
        Button button = (Button)rootView.findViewById(R.id.select_item_button);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_choice_reference_list;
    }
}
