/*
 * Shows a choice or reference widget as a Google map with a matching list, where the user selects
 * locations by tapping markers or list rows. bindWidget parses the widget's stored JSON into
 * selectedItems and sets up the list and search box. onMapReady then loads candidates, either from
 * the widget's choices JSON or, for reference sources, through searchItems from the local database
 * or the server. Each load ends with syncSelection and then refreshMarkers, so items, itemsByKey,
 * markers and selectedItems point at the same Location instances. Selection changes go through
 * toggleSelection, which writes the JSON back to the form host, and records returned from other
 * screens are merged by upsertItem.
 */
package com.cysavex.Widgets.Fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.Models.AssetFormObject;
import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Widgets.WidgetListManager.WidgetListManagerImp;
import com.cysavex.custom.AxListWithEmptyView;
import com.cysavex.custom.WorkaroundMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import app.adapters.MapChoiceAdapter;
import app.adapters.ReferenceHolder;
import app.analytics.AnalyticsTracker;
import app.base.DialogController;
import app.base.FormInfo;
import app.database.AndromedaDataManager;
import app.form.widget.ChoiceListWidget;
import app.mapper.LocationJsonParser;
import app.mapper.LocationJsonWriter;
import app.mapper.LocationMapper;
import app.model.Location;
import app.api.ApiService;
import app.api.ApiServiceImpl;
import app.util.AppHelpers;
import app.util.CommonUtils;
import app.util.EventNavigator;
import app.core.response.ApiException;
import app.core.settings.LocationPreferences;
import app.logging.Logger;
import app.search.query.condition.FilterQuery;
import app.search.query.condition.QueryFragmentFactory;
import app.search.query.store.FilterValueResolver;
import app.search.query.store.SearchableTableSql;
import app.core.callbacks.TaskHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class ChoiceReferenceMapFragment
        extends WidgetFragment<ChoiceListWidget>
        implements OnMapReadyCallback,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapLongClickListener,
        ReferenceHolder.ReferenceActions,
        SearchView.OnQueryTextListener {

    private final String tag = ChoiceReferenceMapFragment.class.getSimpleName();
    private GoogleMap googleMap;
    /**
     * Weak keys let a marker entry disappear once its Location is no longer referenced elsewhere.
     * updateMarkerIcon assumes every shown item still has an entry here.
     */
    private WeakHashMap<Location, Marker> markers = new WeakHashMap<>();
    /**
     * Backing list for the adapter, which is built over this list in bindWidget; after that it is
     * changed in place with clear/addAll/add/remove and never reassigned.
     */
    private List<Location> items;
    /**
     * Maps a location name to its current instance. Entries are added or overwritten but never
     * removed, so names from earlier loads stay resolvable by syncSelection and
     * dropStaleSelections.
     */
    private Map<String, Location> itemsByKey = new HashMap<>();
    /**
     * Null until bindWidget parses the widget value; after that it is the list saveValue
     * serializes, and its elements are re-pointed to the loaded instances by syncSelection.
     */
    private List<Location> selectedItems;
    private AxListWithEmptyView recyclerView;
    private MapChoiceAdapter adapter;
    private androidx.appcompat.widget.SearchView searchView;
    private ProgressBar progressBar;
    /**
     * Zero means the reference form's list id has not been looked up yet; initDraftListId fills it
     * the first time it is needed.
     */
    int listId = 0;
    /**
     * Built from the widget's filter conditions, with the values resolved against the other
     * widgets of the form; it only narrows local queries when its where clause is non-empty.
     */
    private FilterQuery searchFilter;
    /**
     * Uids of the local draft records, filled by loadDraftNames and returned by getSelectedIds;
     * null until that has run.
     */
    private ArrayList<String> choices;
    /**
     * The widget's JSON value captured at bind time and sent to the server in loadWidgetItems.
     */
    private String sourceId;

    public ChoiceReferenceMapFragment() {
    }

    ////////////////////////////
    /////////// init methods
    //////////////////////////

    @Override
    protected int getLayoutId() {
        return R.layout.frag_choice_reference_map;
    }

    @Override
    protected void findViews() {
        // Returns before any view is found when the fragment has no view yet, which leaves all
        // view fields null.
        View root = getView();
        if (root == null) {
            return;
        }
        recyclerView = root.findViewById(R.id.referenceRecyclerView);
        searchView = (androidx.appcompat.widget.SearchView) root.findViewById(R.id.sbSearchAssetObjectWidgetChoiceList);
        progressBar = root.findViewById(R.id.referenceListProgressBar);
    }

    @Override
    protected void bindWidget() {
        super.bindWidget();

        LocationJsonParser locationParser = new LocationJsonParser();
        // Starts from an empty array, so a null value yields no selections, and a value that does
        // not parse is logged and also treated as empty.
        JSONArray json = new JSONArray();
        try {
            if (widget.getValue() != null) {
                json = new JSONArray(widget.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sourceId = widget.buildJsonValue();
        searchFilter = QueryFragmentFactory.fromConditions(widget.getFilterConditions());
        // The cast requires the form host's widget list manager to be a WidgetListManagerImp;
        // filter values that depend on other widgets are filled in here.
        FilterValueResolver.resolveValues(searchFilter, (WidgetListManagerImp)(formHost.getWidgetListManager()));
        selectedItems = locationParser.parseLocations(json);

        // The map arrives asynchronously; googleMap stays null and no marker can be added until
        // onMapReady runs.
        WorkaroundMapFragment mapFragment = (WorkaroundMapFragment) getChildFragmentManager().findFragmentById(R.id.googleMap);
        mapFragment.getMapAsync(this);
        // A touch on the map calls setMapLoading(false), which passes false to the host's
        // setScrollEnabled.
        mapFragment.setTouchListener(() -> setMapLoading(false));

        items = new ArrayList<>();
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(requireContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new MapChoiceAdapter(this, items);
        recyclerView.setAdapter(adapter);

        // A choiceSource widget shows a plain empty view; any other source gets an empty view
        // whose button reruns an unfiltered reference search.
        if(widget.getSourceType().equals("choiceSource")){
            recyclerView.showEmptyView(R.string.empty_screen_no_choice, R.drawable.form_empty_page);
        }else
            recyclerView.showEmptyViewWithDescriptionAndButton(getString(R.string.empty_screen_no_choice), "",
                "", "", R.drawable.form_empty_page, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchItems("");
                    }
                });
    }

    @Override
    protected void setListeners() {
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Redraws the list when the search box closes.
                adapter.notifyDataSetChanged();
                return false;
            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the collapsed search view expands it and moves focus into it.
                searchView.setIconifiedByDefault(true);
                searchView.setFocusable(true);
                searchView.setIconified(false);
                searchView.requestFocusFromTouch();
            }
        });
    }

    @Override
    protected void initAdapters() {
        FormInfo formHost = ((FormInfo) getActivity());
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onMapReady(GoogleMap map) {
        // Only when hasPendingChanges is true are map clicks wired and candidates loaded.
        // Otherwise itemsByKey is still empty, so any stored selection makes dropStaleSelections
        // show exactly the stored selections; for example two saved locations give two markers,
        // both painted as selected.
        googleMap = map;
        if (hasPendingChanges()) {
            googleMap.setOnMapClickListener(this);
            // Long press is registered only when the widget allows adding references.
            if (widget.isAddReference()) {
                googleMap.setOnMapLongClickListener(this);
            }
            if(widget.getSourceType().equals("choiceSource"))
                loadChoicesFromJson();
            else {
                // Draft uids are collected before the first unfiltered search, so getSelectedIds
                // has them once items appear.
                choices = loadDraftNames();
                searchItems("");
            }
        } else {
            dropStaleSelections();
            syncSelection();
            refreshMarkers();
        }
        // Once the map has loaded, the camera moves to the latitude and longitude held in
        // LocationPreferences at zoom 15.
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {

                LocationPreferences configurator = new LocationPreferences(Cysavex.getContext());
                LatLng latLng = new LatLng(configurator.getLatitude(), configurator.getLongitude());
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
            }
        });
        googleMap.setMyLocationEnabled(true);
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        // The marker listener is set in both modes; onMarkerClick checks hasPendingChanges before
        // it changes anything.
        googleMap.setOnMarkerClickListener(this);
    }

    private boolean isMultiSelect() {
        // Multi-select only when the setting is exactly "1"; null or any other value means
        // single-select.
        return "1".equals(widget.getMultiSelect());
    }

    /**
     * Adds a marker for every item in {@link #items} and refreshes the list adapter.
     * Existing markers are removed first.
     */
    private void refreshMarkers() {
        // addMarker dereferences googleMap, so this must run after onMapReady. Old markers are
        // taken off the map before the map entries are cleared, so none are left drawn.
        for (Marker old : markers.values()) {
            old.remove();
        }
        markers.clear();
        for (Location loc : items) {
            addMarker(loc);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Re-points each selection at its instance in {@link #itemsByKey}, marking it selected,
     * and drops selections that no longer exist there.
     */
    private void syncSelection() {
        // Stored selections are separate instances from the loaded items. For example, selections
        // [A, B] with only A loaded become [A'], where A' is the loaded A set visible, so later
        // contains() checks and marker lookups hit the instance that owns a marker.
        if (selectedItems == null) return;
        List<Location> synced = new ArrayList<>();
        for (Location sel : selectedItems) {
            if (itemsByKey.containsKey(sel.getName())) {
                Location canonical = itemsByKey.get(sel.getName());
                canonical.setVisible(true);
                synced.add(canonical);
            }
        }
        // Clearing and refilling keeps the same list object that other code already holds.
        selectedItems.clear();
        selectedItems.addAll(synced);
    }

    /**
     * Notifies the host dialog through {@link DialogController}; failures are reported
     * to analytics.
     */
    private void reloadHost() {
        // A host that is not a DialogController throws ClassCastException, which the general catch
        // also logs and reports.
        try {
            ((DialogController) getActivity()).onMapItemAdded();
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsTracker.getInstance().trackReferenceScrollError(e);
        }
    }

    /**
     * Refresh the marker icon for a single {@link Location} in place.
     */
    private void updateMarkerIcon(Location item) {
        Marker marker = markers.get(item);
        // Visibility serves as the selected flag throughout this class: true paints the selected
        // pin and false the normal one.
        if (item.isVisible()) {
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_selected_gps_markar_pin));
        } else {
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_normal_gps_markar_pin));
        }
    }

    /**
     * Toggles {@code item}'s visibility and paints the marker + the adapter to match. Handles
     * single- vs multi-select uniformly: in single-select mode the previous selection is
     * deselected and its marker is updated in place before the new one is selected.
     */
    private void toggleSelection(Location item) {
        // Nothing happens when the widget is not editable.
        if (!hasPendingChanges()) return;
        // wasSelected is read before single-select clears the list. In single mode, tapping the
        // only selected A deselects it and leaves nothing selected, while tapping B deselects A
        // and selects B.
        boolean wasSelected = selectedItems.contains(item);
        if (!isMultiSelect()) {
            // Force-deselect every currently-selected marker; clears the list, keeps markers.
            for (Location prior : selectedItems) {
                prior.setVisible(false);
                updateMarkerIcon(prior);
            }
            selectedItems.clear();
        }
        if (wasSelected) {
            item.setVisible(false);
            selectedItems.remove(item);
        } else {
            item.setVisible(true);
            selectedItems.add(item);
        }
        // Order: the marker first, then the form value is written, validation runs and the list is
        // redrawn.
        updateMarkerIcon(item);
        saveValue();
        persistSelection();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemRemove(Location item) {
        // Removing a row from the list goes through the same toggle, so a selected item is
        // deselected and its marker repainted.
        toggleSelection(item);
    }

    @Override
    public void onItemClick(Location item) {
        // A row click opens the local draft record whose uid equals the item's name.
        openRecordByName(item.getName());
    }

    @Override
    public void onMapLongClick(LatLng item) {
            EventNavigator.getInstance().navigateToLocation(this, item, widget.getReferenceForm());
    }

    /**
     * Returning false lets the map's default marker behaviour run after the toggle. The tag set in
     * addMarker must be a Location.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (hasPendingChanges()) {
            toggleSelection((Location) marker.getTag());
            return false;
        } else {
            return false;
        }
    }

    @Override
    public void onMapClick(LatLng item) {
    }

    @Override
    public List<String> getSelectedIds() {
        // Returns the draft uids from loadDraftNames, or null before that has run.
        return choices;
    }

    /**
     * Replaces the backing list and registers each item by name. Markers are not added
     * here; callers call {@link #refreshMarkers()}.
     */
    private void replaceItems(List<Location> freshItems) {
        // When names repeat in freshItems, the later instance is the one left in itemsByKey.
        items.clear();
        items.addAll(freshItems);
        for (Location item : items) {
            itemsByKey.put(item.getName(), item);
        }
    }

    /**
     * If any selection is missing from {@link #itemsByKey}, replaces the items with the
     * current selections.
     */
    private void dropStaleSelections() {
        // The first selection whose name is not loaded replaces all items with the selections
        // themselves and stops; when every selection is already loaded, items are left as they
        // are.
        if (selectedItems == null) return;
        for (Location sel : selectedItems) {
            if (!itemsByKey.containsKey(sel.getName())) {
                replaceItems(selectedItems);
                return;
            }
        }
    }

    private void setMapLoading(boolean loading) {
        ((DialogController) getActivity()).setScrollEnabled(loading);
    }

    /**
     * The id of the reference form's list is looked up through a newly opened cache helper;
     * close() ends the session afterwards.
     */
    private void initDraftListId() {
        // getStoredForm must find the reference form, because its result is dereferenced directly.
        AndromedaDataManager ds = new AndromedaDataManager(Cysavex.getContext());
        ds.initCacheHelper();
        listId = ds.getStoredForm(widget.getReferenceForm()).getAssetFormId();
        ds.close();
    }

    private ArrayList<String> loadDraftNames() {
        // Looks up the list id lazily on the first call.
        if (listId == 0) {
            initDraftListId();
        }
        AndromedaDataManager ds = new AndromedaDataManager(Cysavex.getContext());
        ds.initCacheHelper();
        List<AssetFormObject> dbItems =
                ds.getRootRecords(listId, "DRAFT", widget.getReferenceForm(), "");
        ds.close();
        ArrayList<String> names = new ArrayList<>();
        // Only the uid of each draft root record is kept.
        for (AssetFormObject dbItem : dbItems) {
            names.add(dbItem.getUid());
        }
        return names;
    }

    /**
     * Parses the widget's choices JSON locally.
     */
    private void loadChoicesFromJson() {
        try {
            // A parse error is logged and leaves items, selections and markers as they were.
            JSONArray json = new JSONArray(widget.getChoices());
            List<Location> parsed = new LocationJsonParser().parseLocations(json);
            replaceItems(parsed);
            syncSelection();
            refreshMarkers();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reference-source search. Offline, draft and saved records are read from the local
     * database; online, the server list is loaded and merged with the local drafts. When
     * {@link #searchFilter} has conditions, local records are queried through it.
     *
     * @param filterValue search query typed by the user.
     */
    private void searchItems(String filterValue) {
        // Without a network, drafts and then saved records are read locally; with one, the server
        // list is fetched and local drafts are appended to it.
        if (!AppHelpers.isNetworkAvailable(requireContext())) {
            AndromedaDataManager db = new AndromedaDataManager(getActivity());
            db.initCacheHelper();
            // The form id is fetched again here instead of reusing listId.
            int rId = db.getStoredForm(widget.getReferenceForm()).getAssetFormId();
            List<AssetFormObject> dbItems = new ArrayList<>();
            // The filter is used only when its where clause is non-empty. An SQLiteException shows
            // a dialog naming the widget's prompt, and any other exception is swallowed; in both
            // cases that part of the result stays empty.
            if (searchFilter != null && !searchFilter.getWhereClause().isEmpty()) {
                try {
                    dbItems = db.searchRootRecords(
                            rId,
                            "DRAFT",
                            widget.getReferenceForm(),
                            filterValue,
                            SearchableTableSql.joinClause(widget.getReferenceForm()),
                            searchFilter.getWhereClause(),
                            searchFilter.getValues()
                    );
                } catch (Exception e) {
                    if(e instanceof SQLiteException) {
                        AppHelpers.showMessageDialog(getActivity(),"Error",
                                getActivity().getResources().
                                        getString(R.string.dialog_reference_filter_searchable_not_found,widget.getPrompt()),  "Ok");
                    }
                }
            } else {
                dbItems = db.getRootRecords(rId,
                        "DRAFT",
                        widget.getReferenceForm(),
                        filterValue);
            }
            db.close();
            LocationMapper mapper = new LocationMapper();
            List<Location> fresh = mapper.convertAll(dbItems);

            // The merged list is drafts, then saved records. itemsByKey keeps the last instance
            // of each name.
            List<Location> previousItems = new ArrayList<>(fresh);

            if (searchFilter != null && !searchFilter.getWhereClause().isEmpty()) {
                try {
                    dbItems = db.searchRootRecords(rId,
                            "SAVED",
                            widget.getReferenceForm(),
                            filterValue,
                            SearchableTableSql.joinClause(widget.getReferenceForm()),
                            searchFilter.getWhereClause(),
                            searchFilter.getValues()
                    );
                }catch (Exception e) {
                    if(e instanceof SQLiteException){
                        AppHelpers.showMessageDialog(getActivity(),"Error",
                                getActivity().getResources().
                                        getString(R.string.dialog_reference_filter_searchable_not_found,widget.getPrompt()),  "Ok");
                    }
                }
            } else {
                dbItems = db.getRootRecords(rId,
                        "SAVED",
                        widget.getReferenceForm(),
                        filterValue);
            }
            db.close();

            // Saved records are appended after the drafts.
            previousItems.addAll(mapper.convertAll(dbItems));

            replaceItems(previousItems);
            syncSelection();
            refreshMarkers();
        } else {
            // The progress bar replaces the list until handleResult or handleError calls showList.
            showProgress();
            ApiService service = new ApiServiceImpl();
            // Each request carries a fresh random id.
            String requestId = UUID.randomUUID().toString();
            service.loadWidgetItems(
                    String.valueOf(widget.getReferenceForm()),
                    String.valueOf(headlineListener.getFormId()),
                    widget.getIdentifier(),
                    filterValue,
                    sourceId,
                    1,
                    500,
                    widget.getApplyAccessLevels(),
                    requestId,
                    new TaskHandler<JSONArray, JSONArray, ApiException, ApiException>() {
                        // Results and errors are passed through unchanged.
                        @Override
                        public JSONArray mapResult(JSONArray result) {
                            return result;
                        }

                        @Override
                        public ApiException mapError(ApiException error) {
                            return error;
                        }

                        @Override
                        public void handleResult(JSONArray response) {

                            // A null response keeps the current items and only reconciles the
                            // selections with them.
                            if(response != null){

                                LocationJsonParser parser = new LocationJsonParser();
                                List<Location> locations = parser.parseLocations(response);

                                if (listId == 0) {
                                    initDraftListId();
                                }


                                AndromedaDataManager db = new AndromedaDataManager(getActivity());
                                db.initCacheHelper();
                                List<AssetFormObject> dbItems = new ArrayList<>();
                                if (searchFilter != null && !searchFilter.getWhereClause().isEmpty()) {
                                    try {
                                        dbItems = db.searchRootRecords(
                                                listId,
                                                "DRAFT",
                                                widget.getReferenceForm(),
                                                filterValue,
                                                SearchableTableSql.joinClause(widget.getReferenceForm()),
                                                searchFilter.getWhereClause(),
                                                searchFilter.getValues()
                                        );
                                    } catch (Exception e) {
                                        if(e instanceof SQLiteException) {
                                            AppHelpers.showMessageDialog(getActivity(),"Error",
                                                    getActivity().getResources().
                                                            getString(R.string.dialog_reference_filter_searchable_not_found,widget.getPrompt()),  "Ok");
                                        }
                                    }
                                } else {
                                    dbItems = db.getRootRecords(listId,
                                            "DRAFT",
                                            widget.getReferenceForm(),
                                            filterValue);
                                }
                                db.close();
                                LocationMapper mapper = new LocationMapper();
                                // Local drafts are appended after the server items, so a draft
                                // that shares a name with a server item is the one kept in
                                // itemsByKey.
                                locations.addAll(mapper.convertAll(dbItems));
                                replaceItems(locations);
                                syncSelection();
                                refreshMarkers();
                            }
                            else{
                                dropStaleSelections();
                                syncSelection();
                                refreshMarkers();
                            }

                            showList();
                        }

                        @Override
                        public void handleError(ApiException error) {
                            // On error the list is shown again with the items it already had.
                            showList();
                            dropStaleSelections();
                            syncSelection();
                            refreshMarkers();
                        }
                    });
        }
    }

    /**
     * An unknown name appends the item with a new marker. A known name swaps in the new instance,
     * reuses the old marker moved to the new coordinates, and moves the selection to the new
     * instance if the old one was selected.
     */
    private void upsertItem(final Location item, boolean isNewItem) {
        Location existing = itemsByKey.get(item.getName());
        if (existing == null) {
            items.add(item);
            itemsByKey.put(item.getName(), item);
            addMarker(item);
        } else {
            // The marker is read before the old key is removed from the map.
            Marker marker = markers.get(existing);
            items.remove(existing);
            markers.remove(existing);
            items.add(item);
            if (selectedItems.contains(existing)) {
                selectedItems.remove(existing);
                selectedItems.add(item);
            }
            itemsByKey.put(item.getName(), item);
            markers.put(item, marker);
            marker.setPosition(item.getCoordinates().toLatLng());
        }
        // When editable and already selected, only the display and the value are refreshed. Any
        // other case goes to toggleSelection, which selects an editable unselected item (in single
        // mode replacing the prior one) and does nothing when not editable.
        if (hasPendingChanges() && selectedItems.contains(item)) {
            item.setVisible(true);
            updateMarkerIcon(item);
            saveValue();
            persistSelection();
            adapter.notifyDataSetChanged();
        } else {
            toggleSelection(item);
        }
        if (isNewItem) {
            // After 500 ms the host is notified, setMapLoading(true) is called and the list
            // scrolls to its last row, where the item was appended.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int position = items.size() - 1;
                    if (position >= 0) {
                        reloadHost();
                        setMapLoading(true);
                        Logger.debug(tag, "Scrolling to position: " + position);
                        recyclerView.scrollRecyclerToPosition(position);
                    }
                }
            }, 500);
        }
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Only choiceSource lists filter as the user types; reference searches wait for submit.
        if(widget.getSourceType().equals("choiceSource")) {
            adapter.getFilter().filter(query);
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if(widget.getSourceType().equals("choiceSource")) {
            adapter.getFilter().filter(query);
        }else {
            // Reference records are searched locally or on the server
            searchItems(query);
        }
        return false;
    }

    @Override
    public void saveValue() {
        super.saveValue();
        LocationJsonWriter writer = new LocationJsonWriter();
        // The selections are written as a JSON array to this widget's index in the form host, and
        // then validation is enabled.
        formHost.applyWidgetValue(writer.toJsonArray(selectedItems).toString(), widgetIndex);
        enableValidation();
    }

    ////////////////////////////
    /////////// helper methods
    //////////////////////////

    private void showList() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Validates the widget after the selection has changed.
     */
    private void persistSelection() {
        widget.validate();
    }

    private void addMarker(final Location item) {
        MarkerOptions options = new MarkerOptions();
        // The tag holds the Location so that onMarkerClick can cast it back, and the icon follows
        // the item's visibility.
        options.position(item.getCoordinates().toLatLng());
        Marker marker = googleMap.addMarker(options);
        marker.setTag(item);
        markers.put(item, marker);
        updateMarkerIcon(item);
    }

    public void openRecordByName(String name) {

        AndromedaDataManager db = new AndromedaDataManager(Cysavex.getContext());
        db.initCacheHelper();

        // Get all the local records
        List<AssetFormObject> dbItems = db.getRootRecords(db.getStoredForm(widget.getReferenceForm()).getAssetFormId(),
                "DRAFT",
                widget.getReferenceForm(),
                "");
        db.close();

        // If no draft uid equals the name, navigation still runs with record id 0.
        long recordId=0;
        // Find the record whose uid matches the name
        for(AssetFormObject item : dbItems){
            if(item.getUid().equals(name)){
                recordId = item.getId();
                break;
            }
        }
        EventNavigator.getInstance().navigateToRecord(this, recordId, true);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        Location item = null;

        // Request codes 124 and 125 read the same extra, and result code 3 is skipped for both.
        // Any other request code leaves item null, so nothing is merged.
        if (requestCode == 124
                && resultCode != 3) {
            if (intent != null) {
                item =
                        (Location)
                                intent.getSerializableExtra(
                                        "com.cysavex.DATA_REFERENCE_RECORD_VIEW_MODEL");
            }
        } else if (requestCode == 125
                && resultCode != 3) {
            if (intent != null) {
                item =
                        (Location)
                                intent.getSerializableExtra(
                                        "com.cysavex.DATA_REFERENCE_RECORD_VIEW_MODEL");
            }
        }
        if(item!=null) {
            boolean pass = true;
            // With filter conditions set, the returned item is accepted only if a root record with
            // its name matches the filter; any exception leaves pass false and the item is
            // dropped.
            if (!CommonUtils.isBlank(widget.getFilterConditions())) {
                if (listId == 0) {
                    initDraftListId();
                }
                AndromedaDataManager dbManager = new AndromedaDataManager(Cysavex.getContext());
                dbManager.initCacheHelper();
                pass = false;
                try {
                    pass = dbManager.hasMatchingRootRecord(listId, widget.getReferenceForm(), item.getName(),
                        SearchableTableSql.joinClause(widget.getReferenceForm()), searchFilter.getWhereClause(), searchFilter.getValues());
                    }catch (Exception e) {
                    if(e instanceof SQLiteException) {
                        AppHelpers.showMessageDialog(getActivity(),"Error",
                                getActivity().getResources().
                                        getString(R.string.dialog_reference_filter_searchable_not_found,widget.getPrompt()),  "Ok");
                    }
                }
                dbManager.close();
            }
            if (pass) {
                // The draft uids are refreshed before the item is merged and scrolled to.
                choices = loadDraftNames();
                upsertItem(item, true);
            }
        }
    }
}
