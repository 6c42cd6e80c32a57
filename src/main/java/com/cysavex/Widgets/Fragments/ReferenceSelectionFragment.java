/*
 * Loads the stored selection from the value JSON, then either lists its titles read-only or embeds
 * a ReferenceListFragment that calls back into this class. The list reports taps through
 * onItemSelected, which toggles selectedItems, redraws the list and saves at once. Adding or
 * editing a record opens another screen, and the record comes back through onActivityResult. Local
 * drafts are read from AndromedaDataManager on demand for getSavedIds and onSearchQuery.
 * selectedItems is the state every path shares and the only source saveValue writes from.
 */
package com.cysavex.Widgets.Fragments;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cysavex.Acts.fragments.ReferenceListFragment;
import com.cysavex.Models.AssetFormObject;
import com.cysavex.R;
import com.cysavex.Widgets.WidgetListManager.WidgetListManagerImp;
import com.cysavex.custom.AxListWithEmptyView;

import app.database.AndromedaDataManager;
import app.form.widget.ChoiceListWidget;
import app.mapper.LocationJsonParser;
import app.mapper.LocationJsonWriter;
import app.model.Location;
import app.search.query.condition.FilterQuery;
import app.search.query.condition.QueryFragmentFactory;
import app.search.query.store.FilterValueResolver;
import app.util.EventNavigator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reference list widget without a map: picks records of the reference form in the embedded
 * ReferenceListFragment (server object list online, local drafts and saved records offline). The
 * value is the JSON array of LocationJsonWriter, as ChoiceReferenceMapFragment writes it and
 * DraftReferenceValidator reads it.
 */
public class ReferenceSelectionFragment extends WidgetFragment<ChoiceListWidget>
        implements ReferenceListFragment.ReferenceCallbacks {

    private TextView selectedText;
    /**
     * Chosen records, matched to list rows by name rather than by instance.
     */
    private List<Location> selectedItems = new ArrayList<>();
    /**
     * Created only in edit mode and null in read-only mode, which onActivityResult checks before
     * use.
     */
    private ReferenceListFragment referenceList;

    @Override
    protected int getLayoutId() {
        return R.layout.widget_frag_reference_selection;
    }

    @Override
    protected void findViews() {
        View root = getView();
        if (root == null) {
            return;
        }
        selectedText = root.findViewById(R.id.tvSelectedWidgetReferenceSelection);
    }

    @Override
    protected void setListeners() {
    }

    @Override
    protected void initAdapters() {
    }

    private boolean isMultiSelect() {
        // Only the string "1" turns on multi-select; null or any other value means single-select.
        return "1".equals(widget.getMultiSelect());
    }

    @Override
    protected void bindWidget() {
        super.bindWidget();
        // An empty or unparsable value leaves this empty array, so the widget starts with nothing
        // selected.
        JSONArray json = new JSONArray();
        try {
            if (widget.getValue() != null && !widget.getValue().isEmpty()) {
                json = new JSONArray(widget.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        selectedItems = new LocationJsonParser().parseLocations(json);

        // Read-only mode ends here, so no list fragment is created and no list callbacks or
        // refreshList calls can follow.
        if (!hasPendingChanges()) {
            // Read-only: the selected titles are listed, no picker is shown.
            StringBuilder titles = new StringBuilder();
            for (Location item : selectedItems) {
                if (titles.length() > 0) titles.append("\n");
                titles.append(item.getTitle());
            }
            selectedText.setVisibility(View.VISIBLE);
            if (titles.length() > 0) {
                selectedText.setText(titles.toString());
            } else {
                selectedText.setText(R.string.widget_no_data_available_text);
            }
            return;
        }

        // Filter values are resolved against the answers already given in the same form.
        FilterQuery filterQuery = QueryFragmentFactory.fromConditions(widget.getFilterConditions());
        // Resolution needs the host's widget manager as WidgetListManagerImp; any other
        // implementation fails the cast.
        FilterValueResolver.resolveValues(filterQuery, (WidgetListManagerImp) formHost.getWidgetListManager());
        // This fragment is passed as the ReferenceCallbacks target, so taps, adds and edits in the
        // list come back to the methods below.
        referenceList = ReferenceListFragment.newInstance(isMultiSelect(), widget.getReferenceForm(), widget.getValue(),
                this, widget.isAddReference(), headlineListener.getFormId(), widget.getIdentifier(), widget.getPrompt(),
                widget.buildJsonValue(), filterQuery, widget.getApplyAccessLevels());
        // replace rather than add keeps a single list fragment in the container if bindWidget runs
        // again.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainerReferenceSelection, referenceList, "FRAG_REFERENCE_SELECTION")
                .commit();
    }

    /**
     * Linear scan by name that returns the stored instance, which may be a different object from
     * the tapped one, or null.
     */
    private Location findSelected(Location item) {
        for (Location selected : selectedItems) {
            if (selected.getName().equals(item.getName())) {
                return selected;
            }
        }
        return null;
    }

    /**
     * Toggles the record in the selection. Single-select replaces any earlier record; the select
     * mark of a row follows Location.isVisible().
     */
    @Override
    public void onItemSelected(Location item) {
        Location existing = findSelected(item);
        if (existing != null) {
            // The stored instance is removed, while the select mark is cleared on the tapped
            // instance that the list shows.
            selectedItems.remove(existing);
            item.setVisible(false);
        } else {
            // Single-select unmarks and drops earlier choices: with A selected, tapping B leaves
            // only B; tapping B again leaves nothing.
            if (!isMultiSelect()) {
                for (Location prior : selectedItems) {
                    prior.setVisible(false);
                }
                selectedItems.clear();
            }
            item.setVisible(true);
            selectedItems.add(item);
        }
        // The list redraws before saving, so the marks match the value just written.
        refreshList();
        saveValue();
        // One tap finishes a single-select choice.
        if (!isMultiSelect()) {
            inlineEditor.apply(widgetCallback);
        }
    }

    /**
     * Reaches the list's RecyclerView through the child fragment's view and is skipped while that
     * view does not exist; referenceList is set whenever list callbacks arrive, because they only
     * come from the list created in edit mode.
     */
    private void refreshList() {
        View view = referenceList.getView();
        if (view != null) {
            AxListWithEmptyView list = view.findViewById(R.id.referenceRecyclerView);
            list.getRecyclerView().getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Uids of the local drafts of the reference form.
     */
    @Override
    public List<String> getSavedIds() {
        // A new data manager is made on each call and closed before the loop below reads the
        // drafts it returned.
        AndromedaDataManager ds = new AndromedaDataManager(context);
        ds.initCacheHelper();
        List<AssetFormObject> drafts = ds.getRootRecords(ds.getStoredForm(widget.getReferenceForm()).getAssetFormId(),
                "DRAFT", widget.getReferenceForm(), "");
        ds.close();
        List<String> uids = new ArrayList<>();
        for (AssetFormObject draft : drafts) {
            uids.add(draft.getUid());
        }
        return uids;
    }

    @Override
    public void onAddNewRecord() {
        EventNavigator.getInstance().navigateToFormForResult(this, widget.getReferenceForm());
    }

    /**
     * The edit icon of a local record: opens the draft whose uid is the given name.
     */
    @Override
    public void onSearchQuery(String name) {
        AndromedaDataManager ds = new AndromedaDataManager(context);
        ds.initCacheHelper();
        List<AssetFormObject> drafts = ds.getRootRecords(ds.getStoredForm(widget.getReferenceForm()).getAssetFormId(),
                "DRAFT", widget.getReferenceForm(), "");
        ds.close();
        // The first draft whose uid equals the name supplies the id; with no match the id stays 0
        // and is passed on as is.
        long recordId = 0;
        for (AssetFormObject draft : drafts) {
            if (draft.getUid().equals(name)) {
                recordId = draft.getId();
                break;
            }
        }
        EventNavigator.getInstance().navigateToRecord(this, recordId, true);
    }

    /**
     * A record returned from the form screen is added and selected; an edited one (125) only
     * updates its row. Result code 3 means nothing was saved.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing happens when the list was never created, as in read-only mode, or when no record
        // came back.
        if (resultCode == 3 || data == null || referenceList == null
                || !data.hasExtra("com.cysavex.DATA_REFERENCE_RECORD_VIEW_MODEL")) {
            return;
        }
        Location item = (Location) data.getSerializableExtra("com.cysavex.DATA_REFERENCE_RECORD_VIEW_MODEL");
        if (requestCode == EventNavigator.REQUEST_OPEN_REFERENCE) {
            referenceList.updateItem(item);
            refreshList();
        } else {
            referenceList.addItem(item);
            onItemSelected(item);
        }
    }

    @Override
    public void saveValue() {
        super.saveValue();
        if (hasPendingChanges()) {
            formHost.applyWidgetValue(new LocationJsonWriter().toJsonArray(selectedItems).toString(), widgetIndex);
        }
        enableValidation();
    }
}
