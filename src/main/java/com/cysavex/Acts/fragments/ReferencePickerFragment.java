/*
 * Shows a searchable, optionally paged list of reference rows fetched through
 * ApiService.getFieldChoices and marks the rows that match the widget's current value.
 * onViewCreated reads the arguments, wires the search box, builds the adapter in setupList and
 * then calls loadPage with an empty query. loadPage cancels any earlier request, adds a load-more
 * row and sends the request with an offset derived from the list size. The callback from
 * createLoadCallback appends the parsed rows to the items list that the adapter also holds, and
 * clears isLoading so the scroll listener can ask for the next page. Rows reported through the
 * adapter's delete callback are passed on to ItemSelectListener.
 */
package com.cysavex.Acts.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.custom.AxListWithEmptyView;

import app.adapters.ChoiceListAdapter;
import app.base.DeleteListener;
import app.core.callbacks.ErrorHandler;
import app.core.callbacks.TaskCancelAction;
import app.core.callbacks.TaskHandler;
import app.core.response.ApiException;
import app.mapper.FavouriteParser;
import app.model.Route;
import app.api.ApiService;
import app.api.ApiServiceImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fetches reference records page by page with an optional search and passes the picked record to
 * ItemSelectListener.
 */
public class ReferencePickerFragment extends Fragment {

    /**
     * All three are read from the arguments in onViewCreated; isMultiSelect is also handed to the
     * adapter, and the other two decide whether the scroll listener and the search box are set up.
     */
    private boolean isMultiSelect, isPaginationSupported, isSearchSupported;
    /**
     * Set by loadPage and cleared by both callback paths, so the scroll listener never starts a
     * second page while one is pending.
     */
    private boolean isLoading;
    /**
     * Set only by a submitted search; loadPage reads it to decide whether to empty the list, and
     * the callback resets it.
     */
    private boolean isNewQuery;
    private int referenceFormId;
    /**
     * currentValue is a JSON array string of the rows already chosen; identifier and parameters
     * are passed unchanged to getFieldChoices.
     */
    private String currentValue, identifier, parameters;
    private AxListWithEmptyView referenceList;
    private ChoiceListAdapter adapter;
    private SearchView searchView;
    /**
     * Handle of the last request sent, kept so that the next loadPage can cancel it.
     */
    private TaskCancelAction currentRequest;
    /**
     * May be null, for example after the system re-creates the fragment; every call on it is
     * guarded.
     */
    private ItemSelectListener itemListener;
    private ProgressBar progressBar;
    /**
     * The same list instance is given to ChoiceListAdapter, so changing it here changes the
     * adapter's rows; loadPage derives its request offset from its size.
     */
    private List<Route> items = new ArrayList<>();


    /**
     * The same callback handles the first load, search results and each later page.
     */
    private TaskHandler<JSONArray, JSONArray, ApiException, ApiException> createLoadCallback() {
        // Both mapping methods pass their values through unchanged, so handleResult gets the raw
        // JSONArray and handleError gets the original ApiException.
        return new TaskHandler<JSONArray, JSONArray, ApiException, ApiException>() {
            @Override
            public JSONArray mapResult(JSONArray listObject) {
                return listObject;
            }

            @Override
            public ApiException mapError(ApiException error) {
                return error;
            }

            @Override
            public void handleResult(JSONArray result) {
                // Clearing isLoading lets the scroll listener ask for the next page;
                // removeSelected runs first on every path.
                isLoading = false;
                adapter.removeSelected();
                if (isNewQuery) {
                    isNewQuery = false;
                }
                // A null result is handled exactly like an empty array.
                if (null != result && result.length() > 0) {
                    FavouriteParser favouriteParser = new FavouriteParser();
                    // The rows are parsed and appended; nothing already in items is replaced.
                    List<Route> listItems = favouriteParser.parseFavourites(result);
                    // The new rows start at the old size: with 10 items, nextStartIndex is 9 and
                    // notifyItemRangeInserted gets 10.
                    final int nextStartIndex = items.size() - 1;
                    adapter.cacheItemsByKey(listItems);
                    items.addAll(listItems);
                    adapter.refreshSelections();
                    adapter.notifyItemRangeInserted(nextStartIndex + 1, listItems.size());
                } else {
                    // An empty result on an empty list only hides the progress bar; on a list that
                    // has rows it means the last page was reached.
                    if (items.size() == 0) {
                        hideProgress();
                    } else {
                        Toast.makeText(Cysavex.getContext(), "No more records founds", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void handleError(ApiException error) {
                // The error path resets the same flags as the success path, so a failed page does
                // not stop later scrolling or searching.
                if (isNewQuery) {
                    isNewQuery = false;
                }
                isLoading = false;
                adapter.removeSelected();
                // The error is shown through the shared handler with the current activity.
                ErrorHandler.handleCommonError(error, getActivity());
            }
        };
    }

    /**
     * Read by the scroll listener before it asks for another page.
     */
    private boolean isLoading() {
        return isLoading;
    }

    /**
     * Pages after the first reuse the text that is in the search box now, not the text that was
     * last submitted.
     */
    private void reloadCurrentQuery() {
        loadPage(searchView.getQuery().toString());
    }

    /**
     * The listener is kept as a field, not in the arguments, so it is lost when the fragment is
     * re-created by the system.
     */
    public static ReferencePickerFragment newInstance(boolean isMultiSelect,
                                                     int referenceFormId,
                                                     String currentValue,
                                                     ItemSelectListener listener,
                                                     boolean isAlowAdding,
                                                     String choicesApiList,
                                                     String identifier,
                                                     boolean supportDateFilter,
                                                     boolean pagination, String parameters) {
        // The arguments are read back in onViewCreated; callers must pass the listener here,
        // because setItemListener is the only other way to set it.
        ReferencePickerFragment fragment = new ReferencePickerFragment();
        Bundle args = new Bundle();
        args.putBoolean("com.cysavex.IS_MULTI_SELECT", isMultiSelect);
        args.putInt("com.cysavex.REFERENCE_FORM_ID", referenceFormId);
        args.putString("com.cysavex.WIDGET_CURRENT_VALUE", currentValue);
        args.putBoolean("com.cysavex.IS_ALOW_ADDING", isAlowAdding);
        args.putString("com.cysavex.SUBTYPE_CHICES_API_LIST", choicesApiList);
        args.putString("com.cysavex.IDENTIFIER", identifier);
        args.putBoolean("com.cysavex.args.IS_PAGINATION_SUPPORTED", pagination);
        // The search flag is stored from the supportDateFilter parameter.
        args.putBoolean("com.cysavex.args.IS_SEARCH_SUPPORTED", supportDateFilter);
        args.putString("com.cysavex.args.PARAMETERS", parameters);
        fragment.setArguments(args);
        fragment.setItemListener(listener);
        return fragment;
    }


    /**
     * Runs once from onViewCreated before the first loadPage, because loadPage and the callback
     * both use the adapter created here.
     */
    private void setupList() {
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        referenceList.setLayoutManager(llm);
        // The empty view's button retries with the current search text and does not clear the
        // list.
        referenceList.showEmptyViewWithDescriptionAndButton(getString(R.string.empty_screen_reference_description_with_no), "", "", "", R.drawable.form_empty_page, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage(searchView.getQuery().toString());
            }
        });
        adapter = new ChoiceListAdapter(items, isMultiSelect);
        JSONArray currentValueArray = new JSONArray();
        try {
            // An empty current value gives an empty array; malformed JSON is logged and also
            // treated as empty.
            if (!TextUtils.isEmpty(currentValue)) {
                currentValueArray = new JSONArray(currentValue);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FavouriteParser parser = new FavouriteParser();
        // Rows parsed from the current value go to the adapter's filterItems before any page has
        // been loaded.
        adapter.filterItems(parser.parseFavourites(currentValueArray));

        adapter.setListener(new DeleteListener() {
            @Override
            public void onDeleted(int position) {
                // A delete callback counts as a selection and reports the row at that position.
                Route route = adapter.getItems().get(position);
                if (null != itemListener) {
                    itemListener.onItemSelected(route);
                }
            }
        });

        referenceList.setAdapter(adapter);
        // The bar is hidden as soon as the list is set up, before the first response arrives.
        progressBar.setVisibility(View.GONE);
    }

    private void hideProgress() {
        if (null != getActivity()) {
            // The callback may come from a background thread, and the view may be gone by the time
            // it runs, hence the null check.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null == progressBar) {
                        return;
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                }

            });
        }
    }

    /**
     * Safe to call before any request exists, because currentRequest starts out null.
     */
    private void cancelPendingRequest() {
        if (null != currentRequest) {
            currentRequest.cancel();
        }
    }

    private void loadPage(String query) {
        // A new search clears the old rows before loading, so its offset restarts from the empty
        // list.
        if (isNewQuery) {
            items.clear();
            adapter.notifyDataSetChanged();
        }
        // Any request still in flight is cancelled so an older response cannot add rows after a
        // newer one.
        cancelPendingRequest();
        isLoading = true;
        // The load-more row is added before the request is sent; both callback paths call
        // removeSelected on the adapter afterwards.
        adapter.addLoadMoreItem();
        // A new service object is created for every page, and each request gets a fresh random
        // UUID.
        ApiService apiService = new ApiServiceImpl();
        // Pages hold 200 rows; the offset sent is the current size minus one, so -1 on the first
        // load.
        currentRequest = apiService.getFieldChoices(referenceFormId + "",
                parameters,
                identifier,
                "200",
                (items.size() - 1) + "",
                query,
                UUID.randomUUID().toString(),
                createLoadCallback());
    }

    /**
     * Replaces any earlier listener; a null argument turns off selection reports.
     */
    public void setItemListener(ItemSelectListener listener) {
        this.itemListener = listener;
    }

    /**
     * Hands the given rows to the adapter's filter and refreshes the selections; items and the
     * server query are left unchanged.
     */
    public void showItems(List<Route> items) {
        adapter.filterItems(items);
        adapter.refreshSelections();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the menu through the activity's inflater, not the one passed in.
        getActivity().getMenuInflater().inflate(R.menu.menu_act_afos, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        return inflater.inflate(R.layout.reference_list_dialog_fragment, container, false);

    }

    // This event is triggered soon after onCreateView().
    // Any view setup should occur here.  E.g., view lookups and attaching view listeners.
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // All views must be found before setupList and loadPage run below, because both use them.
        super.onViewCreated(view, savedInstanceState);
        referenceList = (AxListWithEmptyView) view.findViewById(R.id.referenceRecyclerView);
        progressBar = (ProgressBar) view.findViewById(R.id.referenceListProgressBar);
        searchView = (SearchView) view.findViewById(R.id.sbSearchAssetObjectWidgetChoiceList);

        Button btnRefListSelectionDone = (Button) view.findViewById(R.id.refListSelectionDone);
        Button btnRefListSelectionCancel = (Button) view.findViewById(R.id.refListSelectionCancel);

        // Without arguments the fields keep their Java defaults: false, 0 and null.
        if (null != getArguments()) {
            isMultiSelect = getArguments().getBoolean("com.cysavex.IS_MULTI_SELECT", false);
            // With no key, the form id is -1 and loadPage sends it as "-1".
            referenceFormId = getArguments().getInt("com.cysavex.REFERENCE_FORM_ID", -1);
            currentValue = getArguments().getString("com.cysavex.WIDGET_CURRENT_VALUE", "");
            getArguments().getBoolean("com.cysavex.IS_ALOW_ADDING", false);
            getArguments().getString("com.cysavex.SUBTYPE_CHICES_API_LIST", "");
            identifier = getArguments().getString("com.cysavex.IDENTIFIER", "");
            // These calls have no defaults, so a missing key reads as false or null.
            isPaginationSupported = getArguments().getBoolean("com.cysavex.args.IS_PAGINATION_SUPPORTED");
            isSearchSupported = getArguments().getBoolean("com.cysavex.args.IS_SEARCH_SUPPORTED");
            parameters = getArguments().getString("com.cysavex.args.PARAMETERS");
        }

        // Only a submitted query starts a load; editing the text does nothing. Returning false
        // lets SearchView run its default action as well.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Marks the search as new so loadPage clears the old results.
                isNewQuery = true;
                loadPage(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        setupList();
        // The first page uses an empty query; the list must be set up before this because loadPage
        // uses the adapter.
        loadPage("");

        // Without pagination no scroll listener is added, so only the first page and submitted
        // searches are loaded.
        if (isPaginationSupported) {
            referenceList.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    layoutManager.getChildCount();
                    // Only the total and last-visible counts are used; the other layout manager
                    // calls here have no effect.
                    final int totalItemCount = layoutManager.getItemCount();
                    layoutManager.findFirstVisibleItemPosition();
                    final int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    // Load the next page once the end of the list is within three items
                    if (!isLoading()) {
                        // With 50 rows, a last visible position of 47 gives 50 <= 50 and loads the
                        // next page, while 46 gives 50 <= 49 and does not; the check runs on every
                        // change of scroll state.
                        if (totalItemCount <= lastVisibleItem + 3) {
                            // Further pages reuse the text now in the search box, so paging stays
                            // within the current search.
                            reloadCurrentQuery();
                        }

                    }
                }
            });
        }

        // When search is off, the box is hidden, but its current text, which is empty, is still
        // used by reloadCurrentQuery and the empty-view button.
        if (isSearchSupported) {
            searchView.setVisibility(View.VISIBLE);
            searchView.setIconifiedByDefault(true);
            searchView.setFocusable(true);
            // The search box is opened and given focus at once, so the keyboard can appear right
            // away.
            searchView.setIconified(false);
            searchView.requestFocusFromTouch();
        } else {
            searchView.setVisibility(View.GONE);
        }
    }

    /**
     * Gets one Route for each row that the adapter's delete callback reports.
     */
    public interface ItemSelectListener {
        void onItemSelected(Route item);
    }
}
