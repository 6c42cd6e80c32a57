/*
 * Shows a searchable list of records from a referenced form so the user can pick one or several of
 * them. It fetches them from the server when the network is up and from the local database when it
 * is not. newInstance packs the widget settings into the fragment arguments. onViewCreated reads
 * them back, wires the search box and buttons, builds the adapter through setupList and starts a
 * first load with an empty search. loadItems is the one fetch path, and it ends in showItems or
 * showEmptyState. Those two do their UI work through runOnUiThread, so they can be called from the
 * server callback as well as from the main thread. The host uses ReferenceCallbacks to receive
 * selections, add-new requests and choice queries, and to supply the ids that are already saved.
 */
package com.cysavex.Acts.fragments;

import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.adapters.ChoiceAdapter;
import app.api.ApiService;
import app.api.ApiServiceImpl;
import app.base.DeleteListener;
import app.core.callbacks.ErrorHandler;
import app.core.callbacks.TaskCancelAction;
import app.core.callbacks.TaskHandler;
import app.core.response.ApiException;
import app.database.AndromedaDataManager;
import app.mapper.LocationJsonParser;
import app.mapper.LocationMapper;
import app.model.Location;
import app.search.query.condition.FilterQuery;
import app.search.query.store.SearchableTableSql;
import app.util.AppHelpers;

import com.cysavex.R;
import com.cysavex.Models.AssetFormObject;
import com.cysavex.custom.AxListWithEmptyView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public class ReferenceListFragment extends Fragment {
    private AxListWithEmptyView referenceList;
    private ProgressBar progressBar;
    /**
     * The adapter is built on this same list in setupList, so addItem appending here changes what
     * the adapter holds.
     */
    private List<Location> items = new ArrayList<>();
    private ChoiceAdapter adapter;
    private boolean multiSelect;
    /**
     * referenceFormId is -1 when the argument is missing; accessLevels is only forwarded to the
     * server request.
     */
    private int referenceFormId, accessLevels;
    /**
     * currentValue is JSON array text parsed in setupList to seed the adapter; searchQuery is the
     * last submitted search, which both retry buttons reload.
     */
    private String currentValue, parameters, widgetIdentifier, prompt, searchQuery;
    private boolean allowAdding;
    private long sourceFormId;
    private ReferenceCallbacks callbacks;
    private SearchView searchView;
    public Button addNewButton;
    /**
     * A filter with a non-empty where clause switches local lookups from getRootRecords to
     * searchRootRecords with the form's join clause.
     */
    private FilterQuery filterQuery;
    private Handler handler;
    /**
     * Set only by server loads; offline loads leave it pointing at the last server request.
     */
    private TaskCancelAction currentTask;

    /**
     * Contract with the host. getSavedIds is matched against the name of each server record, not
     * its id, to mark records as SAVED.
     */
    public interface ReferenceCallbacks {
        void onItemSelected(Location item);
        List<String> getSavedIds();
        void onAddNewRecord();
        void onSearchQuery(String query);
    }

    /**
     * Cancelling the previous server request keeps a late response from overwriting the results of
     * a newer search; does nothing before the first server load.
     */
    private void cancelPendingRequest() {
        if (currentTask != null) {
            currentTask.cancel();
        }
    }

    /**
     * Each call gets a fresh UUID as the request identifier and chooses the offline or online
     * source from network availability at that moment.
     */
    private void loadItems(String search) {
        showProgress();
        cancelPendingRequest();
        ApiService service = new ApiServiceImpl();
        String apiIdentifier = UUID.randomUUID().toString();
        if (!AppHelpers.isNetworkAvailable(getContext())) {
            // Offline: combine draft and saved records from the local database
            AndromedaDataManager tempDb = new AndromedaDataManager(getActivity());
            tempDb.initCacheHelper();
            // The reference form id is mapped to the stored asset form id, which selects the local
            // table to query.
            int tableName = tempDb.getStoredForm(referenceFormId).getAssetFormId();
            List<AssetFormObject> draftRefs = new ArrayList<>();
            // If the filtered query throws, draftRefs stays the empty list. A SQLiteException
            // shows a dialog naming the widget prompt; any other exception is dropped and simply
            // contributes no rows.
            if (filterQuery != null && !filterQuery.getWhereClause().isEmpty()) {
                try {
                    draftRefs = tempDb.searchRootRecords(tableName, "DRAFT", referenceFormId, search, SearchableTableSql.joinClause(referenceFormId), filterQuery.getWhereClause(), filterQuery.getValues());
                } catch (Exception e) {
                    if (e instanceof SQLiteException) {
                        AppHelpers.showMessageDialog(getActivity(), "Error", getActivity().getResources().getString(R.string.dialog_reference_filter_searchable_not_found, prompt), "Ok");
                    }
                }

            } else {
                draftRefs = tempDb.getRootRecords(tableName, "DRAFT", referenceFormId, search);
            }

            tempDb.close();
            LocationMapper mapper = new LocationMapper();
            // Converts the local AssetFormObject rows into the Location items the adapter shows.
            List<Location> draftRecords = mapper.convertAll(draftRefs);
            // A fresh list is built so the saved records can be appended after the drafts, which
            // always come first.
            List<Location> allRecords = new ArrayList<>(draftRecords);

            // Second pass, with the same filter logic for records in SAVED status; draftRefs is
            // reused to hold the result.
            if (filterQuery != null && !filterQuery.getWhereClause().isEmpty()) {
                try {
                    draftRefs = tempDb.searchRootRecords(tableName, "SAVED", referenceFormId, search, SearchableTableSql.joinClause(referenceFormId), filterQuery.getWhereClause(), filterQuery.getValues());
                } catch (Exception e) {
                    if (e instanceof SQLiteException) {
                        AppHelpers.showMessageDialog(getActivity(), "Error", getActivity().getResources().getString(R.string.dialog_reference_filter_searchable_not_found, prompt), "Ok");
                    }
                }

            } else {
                draftRefs = tempDb.getRootRecords(tableName, "SAVED", referenceFormId, search);
            }
            tempDb.close();
            List<Location> savedRecords = mapper.convertAll(draftRefs);
            allRecords.addAll(savedRecords);
            // For example, 2 drafts and 3 saved records show 5 rows with the drafts on top; if
            // both queries return nothing, the empty state appears.
            if (allRecords.size() > 0) {
                showItems(allRecords);
            } else {
                showEmptyState();
            }
        } else {
            // The returned handle is kept in currentTask so the next loadItems can cancel it.
            // referenceFormId and sourceFormId are sent as strings, along with the fixed values 1
            // and 10.
            currentTask = service.getWidgetItems(String.valueOf(referenceFormId), String.valueOf(sourceFormId), widgetIdentifier, search, parameters, 1, 10, accessLevels, apiIdentifier, new TaskHandler<JSONArray, JSONArray, ApiException, ApiException>() {
                @Override
                public ApiException mapError(ApiException error) {
                    // Passes the ApiException through unchanged to handleError.
                    return error;
                }

                @Override
                public void handleError(ApiException apiException) {
                    // A null error is ignored; otherwise the shared error handling runs and the
                    // list switches to the empty state.
                    if (apiException != null) {
                        ErrorHandler.handleCommonError(apiException, getActivity());
                        showEmptyState();
                    }
                }

                @Override
                public JSONArray mapResult(JSONArray result) {
                    mapResultItems(result);
                    return result;
                }

                // Merges the server records with the local drafts; records already saved are marked as such
                public void mapResultItems(JSONArray result) {
                    if (result != null) {
                        LocationJsonParser mapper = new LocationJsonParser();
                        List<Location> loc = mapper.parseLocations(result);
                        AndromedaDataManager tempDb = new AndromedaDataManager(getActivity());
                        tempDb.initCacheHelper();

                        // For example, if getSavedIds returns a list containing "R1", a server
                        // record named "R1" gets status SAVED.
                        for (Location location : loc) {
                            if (ReferenceListFragment.this.callbacks.getSavedIds().contains(location.getName())) {
                                location.setStatus("SAVED");
                            }

                        }
                        // Local drafts are looked up with the same filter rules as the offline
                        // path and appended after the server records.
                        int tableName = tempDb.getStoredForm(referenceFormId).getAssetFormId();
                        List<AssetFormObject> draftRefs = new ArrayList<>();
                        if (filterQuery != null && !filterQuery.getWhereClause().isEmpty()) {

                            try {
                                draftRefs = tempDb.searchRootRecords(tableName, "DRAFT", referenceFormId, search, SearchableTableSql.joinClause(referenceFormId), filterQuery.getWhereClause(), filterQuery.getValues());
                            } catch (Exception e) {
                                // The error dialog is posted to the main thread and only while the
                                // fragment is attached, since getActivity() is null after it
                                // detaches.
                                if (e instanceof SQLiteException && getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AppHelpers.showMessageDialog(getActivity(), "Error", getActivity().getResources().getString(R.string.dialog_reference_filter_searchable_not_found, prompt), "Ok");
                                        }
                                    });
                                }

                            }
                        } else {
                            draftRefs = tempDb.getRootRecords(tableName, "DRAFT", referenceFormId, search);

                        }

                        tempDb.close();
                        LocationMapper draftMapper = new LocationMapper();
                        List<Location> draftRecords = draftMapper.convertAll(draftRefs);
                        loc.addAll(draftRecords);
                        // An empty server list and no drafts fall through to the empty state; a
                        // null array does the same.
                        if (loc.size() > 0) {
                            showItems(loc);
                        } else {
                            showEmptyState();
                        }
                    } else {
                        showEmptyState();
                    }
                }

                @Override
                public void handleResult(JSONArray items) {
                }
            });
        }
    }

    /**
     * Every setting except callbacks goes into the arguments. The keys must match the ones read in
     * onViewCreated exactly, including IS_ALOW_ADDING. Callbacks live only on this instance, so a
     * fragment rebuilt from its arguments alone has none until setCallbacks is called.
     */
    public static ReferenceListFragment newInstance(boolean isMultiSelect, int referenceFormId, String currentValue, ReferenceCallbacks callbacks, boolean allowAdding, long sourceFormId, String widgetIdentifier, String prompt, String parameters, FilterQuery filterQuery, int accessLevels) {
        ReferenceListFragment fragment = new ReferenceListFragment();
        Bundle args = new Bundle();
        args.putBoolean("com.cysavex.IS_MULTI_SELECT", isMultiSelect);
        args.putInt("com.cysavex.REFERENCE_FORM_ID", referenceFormId);
        args.putString("com.cysavex.WIDGET_CURRENT_VALUE", currentValue);
        args.putBoolean("com.cysavex.IS_ALOW_ADDING", allowAdding);
        args.putLong("com.cysavex.args.SOURCE_FORM_ID", sourceFormId);
        args.putString("com.cysavex.args.PARAMETERS", parameters);
        args.putString("com.cysavex.args.WIDGET_IDENTIFIER", widgetIdentifier);
        args.putString("com.cysavex.WIDGET_PROMPT", prompt);
        args.putSerializable("com.cysavex.args.WIDGET_FILTER_QUERY", filterQuery);
        args.putInt("com.cysavex.args.APPLY_ACCESS_LEVELS", accessLevels);
        fragment.setArguments(args);
        fragment.setCallbacks(callbacks);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false; the fragment manager attaches the returned view.
        return inflater.inflate(R.layout.reference_list_dialog_fragment, container, false);
    }

    /**
     * Must run after the arguments are read, because it uses allowAdding, multiSelect and
     * currentValue. The first empty view puts the description in the first slot, and its button
     * reloads the current search. An empty or malformed currentValue leaves an empty array, so
     * nothing is preselected.
     */
    private void setupList() {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        referenceList.setLayoutManager(manager);
        referenceList.showEmptyViewWithDescriptionAndButton(getString(allowAdding ? R.string.empty_screen_reference_description : R.string.empty_screen_reference_description_with_no), "", "", "", R.drawable.form_empty_page, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadItems(searchQuery);
            }
        });

        adapter = new ChoiceAdapter(items, multiSelect);
        JSONArray array = new JSONArray();
        try {
            if (!TextUtils.isEmpty(currentValue))
                array = new JSONArray(currentValue);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        LocationJsonParser mapper = new LocationJsonParser();
        adapter.setFilteredItems(mapper.parseLocations(array));
        adapter.setClickListener(new DeleteListener() {

            @Override
            public void onDeleted(int position) {
                // Despite the listener's name, a click reports the item at that position in the
                // adapter's current list as the selection.
                ReferenceListFragment.this.callbacks.onItemSelected(adapter.getItems().get(position));
            }
        });
        adapter.setChoiceListener(new ChoiceAdapter.ChoiceListener() {
            @Override
            public void onChoiceSelected(String value) {
                callbacks.onSearchQuery(value);
            }
        });
        referenceList.setAdapter(adapter);
    }

    /**
     * Replaces the adapter's rows, reapplies the selection state and hides the spinner; does
     * nothing if the fragment is no longer attached.
     */
    private void showItems(List<Location> items) {
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.setItems(items);
                    adapter.refreshSelected();
                    adapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.INVISIBLE);
                }
            });
    }

    /**
     * Runs directly on the caller's thread, which is the main thread for every caller here: view
     * creation, button clicks and the debounce handler.
     */
    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        referenceList.hideEmptyView();
    }

    /**
     * Unlike setupList, the description goes in the third slot of the empty view. The rows are
     * cleared so stale results from an earlier search are not left on screen.
     */
    private void showEmptyState() {
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                    referenceList.showEmptyViewWithDescriptionAndButton("", "", getString(allowAdding ? R.string.empty_screen_reference_description : R.string.empty_screen_reference_description_with_no), "", R.drawable.form_empty_page, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadItems(searchQuery);
                        }
                    });
                    adapter.setItems(new ArrayList<Location>());
                    adapter.refreshSelected();
                    adapter.notifyDataSetChanged();
                }
            });
    }

    /**
     * Appends to the list backing the adapter and marks the item as selected.
     */
    public void addItem(Location item) {
        items.add(item);
        adapter.select(item);
    }

    /**
     * The empty state is shown once deselecting leaves the adapter with no rows.
     */
    public void removeItem(Location item) {
        adapter.deselect(item);
        if (adapter.getItems().size() <= 0) {
            showEmptyState();
        }
    }

    public void setCallbacks(ReferenceCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Replaces the filtered items, the same set that setupList seeds from currentValue, then
     * reapplies the selection.
     */
    public void replaceItems(List<Location> items) {
        adapter.setFilteredItems(items);
        adapter.refreshSelected();
    }

    public void updateItem(Location item) {
        adapter.updateItem(item);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up first, because setupList and loadItems both use referenceList and
        // progressBar.
        referenceList = (AxListWithEmptyView) view.findViewById(R.id.referenceRecyclerView);
        progressBar = (ProgressBar) view.findViewById(R.id.referenceListProgressBar);
        searchView = (SearchView) view.findViewById(R.id.sbSearchAssetObjectWidgetChoiceList);
        Button doneButton = (Button) view.findViewById(R.id.refListSelectionDone);
        Button cancelButton = (Button) view.findViewById(R.id.refListSelectionCancel);
        addNewButton = (Button) view.findViewById(R.id.add_new_reference_record);
        // Without arguments every setting keeps its field default, so referenceFormId stays 0
        // rather than -1.
        if (getArguments() != null) {
            multiSelect = getArguments().getBoolean("com.cysavex.IS_MULTI_SELECT", false);
            referenceFormId = getArguments().getInt("com.cysavex.REFERENCE_FORM_ID", -1);
            currentValue = getArguments().getString("com.cysavex.WIDGET_CURRENT_VALUE", "");
            allowAdding = getArguments().getBoolean("com.cysavex.IS_ALOW_ADDING", false);
            parameters = getArguments().getString("com.cysavex.args.PARAMETERS");
            widgetIdentifier = getArguments().getString("com.cysavex.args.WIDGET_IDENTIFIER");
            prompt = getArguments().getString("com.cysavex.WIDGET_PROMPT");
            sourceFormId = getArguments().getLong("com.cysavex.args.SOURCE_FORM_ID");
            filterQuery = (FilterQuery) getArguments().getSerializable("com.cysavex.args.WIDGET_FILTER_QUERY");
            accessLevels = getArguments().getInt("com.cysavex.args.APPLY_ACCESS_LEVELS");
        }
        // Created in onViewCreated, so it is bound to the main looper and debounced searches run
        // on the main thread.
        handler = new Handler();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Returning false keeps SearchView's default submit handling; typed text alone never
            // triggers a search, because onQueryTextChange ignores it.
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Debounce: only the last query within 500 ms triggers a search
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(() -> {
                    searchQuery = query;
                    loadItems(query);
                }, 500);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // The add button is shown and wired only when adding is allowed; otherwise it is removed
        // from the layout with GONE.
        if (allowAdding) {
            addNewButton.setVisibility(View.VISIBLE);
            addNewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callbacks.onAddNewRecord();
                }
            });
        } else {
            addNewButton.setVisibility(View.GONE);
        }
        setupList();
        // The first load uses an empty search, and searchQuery is set to match, so the retry
        // buttons repeat that unfiltered load.
        loadItems("");
        searchQuery = "";
    }
}
