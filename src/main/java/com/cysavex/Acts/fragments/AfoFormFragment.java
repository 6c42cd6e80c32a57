/*
 * Displays a stored asset form object as expandable groups of form widgets, split into a normal
 * list and an optional sticky list shown above it. When the view is created, the record is fetched
 * by id through a task repository. mapResult parses the record's field JSON, saves it and caches
 * its values; handleResult then loads the form definition, merges the stored values into it,
 * builds a widget list manager and binds both recycler views. Tapping a widget row puts the
 * manager on the shared WidgetStack and opens a traversal screen; on return, the manager is read
 * back from the stack and its values are serialized into the in-memory record. A shortcut menu,
 * shown only after loading and only when the form defines shortcut prompts, scrolls the normal
 * list to a chosen widget.
 */
package com.cysavex.Acts.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.Acts.ActForm;
import com.cysavex.Acts.ActTraverseWidgets;
import com.cysavex.Models.AssetFormObject;
import com.cysavex.Models.FormItem;
import com.cysavex.Models.FormSettings;
import com.cysavex.Models.PromptList;
import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.cache.CacheFactory;
import com.cysavex.Widgets.WidgetListManager.WidgetListManagerImp;
import com.cysavex.Widgets.WidgetListManager.WidgetListView;
import com.cysavex.Widgets.WidgetListManager.WidgetServiceException;
import com.cysavex.custom.PopupListWindow;

import app.actionmode.ItemActionListener;
import app.adapters.FormExpandableAdapter;
import app.base.DataChangedListener;
import app.base.ItemsLoadedListener;
import app.core.callbacks.ErrorHandler;
import app.core.callbacks.TaskHandler;
import app.core.response.ApiException;
import app.database.AndromedaDataManager;
import app.form.state.WidgetPosition;
import app.form.widget.BaseWidget;
import app.form.widget.WidgetGroup;
import app.model.Stop;
import app.repository.TaskRepository;
import app.repository.TaskRepositoryImpl;
import app.util.AppHelpers;
import app.util.DialogUtils;
import app.util.FieldMerger;
import app.util.FormJsonSerializer;
import app.util.WidgetFactory;
import app.util.WidgetStack;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Serves as the row-click, search and item-action listener for both widget lists, so every
 * callback depends on the state that handleResult builds.
 */
public class AfoFormFragment extends Fragment implements ItemActionListener, ItemsLoadedListener, DataChangedListener {

    Context activity;
    String afoId;
    /**
     * One repository per fragment; loadAfoForm uses it for the first load and for each retry.
     */
    private TaskRepository assetFormObjLoader = new TaskRepositoryImpl();

    WidgetListManagerImp widgetListManager;
    FormItem formItem;
    /**
     * Becomes true only at the end of a successful handleResult; onCreateOptionsMenu checks it
     * before reading formStructure, which stays null until then.
     */
    private boolean formLoaded = false;

    private ProgressBar mProgressBarGIOForm;

    private RecyclerView recyclerView;
    private FormExpandableAdapter expandableAdapter;
    WidgetListView listBuilder;


    private RecyclerView expandableListViewSticky;
    private View viewStickyListDivider;
    private FormExpandableAdapter expandableAdapterSticky;
    WidgetListView listBuilderSticky;

    private String toolbarTitle;
    /**
     * Assigned in mapResult; onItemAction, onWidgetRowClicked and onActivityResult read it, so
     * they assume a load has completed.
     */
    AssetFormObject afo;
    JSONArray widgetsJson;
    /**
     * Expansion managers for the two lists, obtained from WidgetListView.getAdapter after each
     * list is set up.
     */
    RecyclerViewExpandableItemManager stickyGroupList;
    RecyclerViewExpandableItemManager normalGroupList;

    private FormSettings formStructure;
    /**
     * Built on the first showShortcutMenu call and reused afterwards, so its items are the
     * shortcut prompts present at that first call.
     */
    private PopupListWindow shortcutPopup = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the framework would not call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        activity = getActivity();
        // The fragment must be created with an arguments bundle; if getArguments() returns null,
        // this line throws.
        afoId = getArguments().getString("com.cysavex.args.AFO_ID");
        toolbarTitle = getArguments().getString("com.cysavex.args.TOOLBAR_TITLE");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_act_workflow_instance, menu);
        // The && chain short-circuits, so formStructure is not read while formLoaded is false.
        // After loading, invalidateOptionsMenu rebuilds the menu, and the item appears when there
        // is at least one prompt.
        menu.findItem(R.id.menu_shortcut).setVisible(formLoaded && formStructure.getWidgetShortcuts() != null && formStructure.getWidgetShortcuts().getPrompts() != null && formStructure.getWidgetShortcuts().getPrompts().size() > 0);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with a null root, so its root layout params are not resolved
        // against the container.
        View contentView = inflater.inflate(R.layout.frag_afo_form, null);
        bindViews(contentView);
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views are bound before loading starts because loadAfoForm immediately shows the
        // progress bar.
        bindViews(view);
        loadAfoForm(afoId);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_cancel) {
            getActivity().finish();
        } else if (itemId == R.id.menu_shortcut) {
            // The popup is anchored to the toolbar item's view, which is looked up in the host
            // activity rather than in this fragment's view.
            showShortcutMenu(getActivity().findViewById(R.id.menu_shortcut));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemOpened(FormItem item, WidgetPosition widgetPosition, int controlID) {

    }

    @Override
    public void onItemAction(Stop selectedStop, FormItem formItem, WidgetPosition widgetPosition, int controlID) {
        // A fresh copy of the record is read from the local database by the loaded record's id.
        // The local afo hides the field of the same name.
        AndromedaDataManager dr = new AndromedaDataManager(getActivity());
        dr.initCacheHelper();
        AssetFormObject afo = dr.findRecordById(this.afo.getId());
        dr.close();

        Intent i = new Intent(getActivity(), ActForm.class);
        i.setAction("com.cysavex.ACTION_ADD_CHILD_RECORD");
        i.putExtra("IS_DRAFT", true);
        i.putExtra("com.cysavex.ARG_MODIFY", false);
        // If formItem or the stored record is null, no activity is started.
        if (formItem != null && afo != null) {
            i.putExtra("com.cysavex.extras.FORM_ID", formItem.getFormId());
            i.putExtra("com.cysavex.extras.PARENT_ASSET_OBJECT_UID", afo.getUid());
            // Validations are requested only for stops that have not been visited yet.
            i.putExtra("com.cysavex.extras.SHOW_VALIDATIONS", !selectedStop.isVisited());
            i.putExtra("ASSET_FORM_OBJECT", selectedStop.getAssetFormObject());
            i.putExtra("com.cysavex.EXTRA_CHILD_WIDGET_POSITION", widgetPosition);
            i.putExtra("com.cysavex.EXTRA_CHILD_ITEM_POSITION", controlID);
            startActivityForResult(i, 2101);
        }

    }

    @Override
    public Object onItemResult(String itemName, int childPosition, String listId) {
        // The boolean is autoboxed to Boolean to satisfy the Object return type.
        return false;
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.expandable_listview);
        expandableListViewSticky = view.findViewById(R.id.expandable_listview_sticky);
        viewStickyListDivider = view.findViewById(R.id.view_sticky_list_divider);

        mProgressBarGIOForm = view.findViewById(R.id.progress_bar_afo_form);
        // toolbarTitle is read from the arguments again, so it matches what onCreate stored.
        toolbarTitle = getArguments().getString("com.cysavex.args.TOOLBAR_TITLE");
    }

    private void loadAfoForm(String afoId) {
        // Both handleResult and handleError hide the progress bar again, so every completed fetch
        // ends with it gone.
        setLoadingVisible(true);
        // Each call gets a new random task id, so a retry from the error dialog is a separate
        // task.
        String taskId = UUID.randomUUID().toString();
        assetFormObjLoader.fetchRecord(afoId, taskId, false, false, new TaskHandler<AssetFormObject, AssetFormObject, ApiException, ApiException>() {
            @Override
            public AssetFormObject mapResult(AssetFormObject result) {
                JSONArray formWidgetsJsonArray = null;
                try {
                    // If parsing fails, the array stays null and is handled the same way as an
                    // empty array below.
                    formWidgetsJsonArray = new JSONArray(result.getFieldValueJson());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // For example, field JSON "[]" parses to length 0, so that record yields null
                // exactly like unparseable JSON, and handleResult reports AX_NO_OBJECT.
                if (formWidgetsJsonArray != null && formWidgetsJsonArray.length() > 0) {
                    // Cache entries that match this uid are removed before the record is saved and
                    // its values cached again.
                    CacheFactory.getFormObjectCache().removeMatching(result.getUid());
                    result.save(Cysavex.getContext());
                    result.cacheValues();
                    // The field is set here, not in handleResult, and handleResult then reads the
                    // field instead of its parameter.
                    afo = result;
                    return result;
                } else {
                    return null;
                }
            }

            @Override
            public void handleResult(AssetFormObject assetFormObject) {
                setLoadingVisible(false);
                if (assetFormObject == null) {
                    ApiException noData = new ApiException();
                    noData.setErrorCode("AX_NO_OBJECT");
                    noData.setTitle("Oops!");
                    noData.setMessage("Data isn't available to view right now. Connect to Internet and download it again.");

                    // Routing through handleError means a missing record and a server error both
                    // lead to the same retry dialog.
                    handleError(noData);
                } else {
                    AndromedaDataManager dr = new AndromedaDataManager(activity);
                    dr.initCacheHelper();
                    // The form definition is looked up locally by the record's form id; the next
                    // lines assume it was found.
                    formItem = dr.getStoredForm(afo.getAssetFormId());
                    dr.close();

                    formStructure = new FormSettings(formItem.getFormMeta());
                    // The record's stored values are merged into the form file, giving the widget
                    // JSON that the manager is built from.
                    widgetsJson = FieldMerger.mergeFieldValues(formItem.getFormFile(), afo.getFieldValueJson());
                    try {
                        // If a WidgetLoadException is thrown, the manager carried by the exception
                        // is used instead, so the form still displays alongside a dialog about
                        // unhandled widgets.
                        widgetListManager = WidgetFactory.buildWidgetListManager(widgetsJson, formItem.getFormId(), afo.getUid(), false, null, true);
                    } catch (WidgetFactory.WidgetLoadException e) {
                        e.printStackTrace();
                        widgetListManager = e.getWidgetListManager();
                        AppHelpers.showInfoDialog(getActivity(), R.string.unhandled_widget_found, R.string.unhandled_widget_found_desc, R.string.alert_dialog_ok);
                    }

                    try {
                        // A WidgetServiceException from the load event is passed back to the
                        // manager, and list setup continues either way.
                        widgetListManager.raiseOnLoadEvent();
                    } catch (WidgetServiceException e) {
                        e.printStackTrace();
                        widgetListManager.handleWidgetServiceException(e);
                    }

        /* builds normal list view */
                    listBuilder = WidgetListView.create(getActivity(), recyclerView, "NORMAL_WIDGET_LIST", "ACTION_DISPLAY", false, false);
                    // The list names given to the two views are the same strings that
                    // getWidgetGroupHeaders and onSearchTextChanged compare against.
                    expandableAdapter = listBuilder.setupRecyclerView(widgetListManager.getWidgetGroupHeaderArrayList(), AfoFormFragment.this, AfoFormFragment.this, null, AfoFormFragment.this, null, null);
                    // The adapter needs the expandable item manager to expand and collapse its
                    // groups.
                    normalGroupList = listBuilder.getAdapter();
                    expandableAdapter.setExpandHelper(normalGroupList);

                    /* builds sticky list view */
                    listBuilderSticky = WidgetListView.create(getActivity(), expandableListViewSticky, "STICKY_WIDGET_LIST", "ACTION_DISPLAY", false, false);
                    expandableAdapterSticky = listBuilderSticky.setupRecyclerView(widgetListManager.getWidgetStickGroupHeaderArrayList(), AfoFormFragment.this, AfoFormFragment.this, null, AfoFormFragment.this, null, null);
                    stickyGroupList = listBuilderSticky.getAdapter();
                    expandableAdapterSticky.setExpandHelper(stickyGroupList);

                    // The sticky list and its divider are hidden together when there are no sticky
                    // groups.
                    updateStickyVisibility();

                    // Order matters: every group in both lists is expanded first, and the
                    // manager's valid-header rule is applied afterwards.
                    expandAllGroupLists();

                    expandValidGroupHeaders();

                    // This is set only after both lists are bound. The getActivity check covers
                    // the fragment being detached by the time the result arrives.
                    formLoaded = true;
                    if (getActivity() != null) {
                        getActivity().invalidateOptionsMenu();
                    }
                }
            }

            @Override
            public void handleError(ApiException exception) {
                setLoadingVisible(false);
                // If ErrorHandler reports the error as handled, nothing more is done. Otherwise
                // only the AX_NO_OBJECT code opens the retry dialog; any other code just leaves
                // the progress bar hidden.
                if (ErrorHandler.handleCommonError(exception, getActivity())) ;
                else if ("AX_NO_OBJECT".equals(exception.getErrorCode())) {
                    showLoadError(exception);
                }
            }

            @Override
            public ApiException mapError(ApiException exception) {
                // Errors pass through unchanged to handleError.
                return exception;
            }
        });
    }

    /**
     * Any name other than NORMAL_WIDGET_LIST maps to the sticky headers, and group indexes from
     * clicks are resolved against the list returned here.
     */
    private ArrayList<WidgetGroup> getWidgetGroupHeaders(String listName) {
        if (listName.equals("NORMAL_WIDGET_LIST"))
            return widgetListManager.getGroupHeaderWidgetArrayList();
        else
            return widgetListManager.getWidgetStickGroupHeaderArrayList();
    }

    private void expandAllGroups(RecyclerViewExpandableItemManager expandAbleList) {
        // The group count is read again on each pass through the loop.
        for (int i = 0; i < expandAbleList.getGroupCount(); i++) {
            expandAbleList.expandGroup(i);
        }
    }

    private void expandAllGroupLists() {
        expandAllGroups(stickyGroupList);
        expandAllGroups(normalGroupList);
    }

    private void expandValidGroupHeaders() {
        // Each list gets the valid-header expansion only if its recycler view was found in the
        // layout.
        if (recyclerView != null) {
            widgetListManager.expandAllValidGroupHeaders(widgetListManager.getWidgetGroupHeaderArrayList(), normalGroupList);
        }
        if (expandableListViewSticky != null) {
            widgetListManager.expandAllValidGroupHeaders(widgetListManager.getWidgetStickGroupHeaderArrayList(), stickyGroupList);
        }
    }

    private void showLoadError(ApiException apiException) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(apiException.getTitle());
        builder.setMessage(apiException.getMessage());

        // The dialog cannot be dismissed, so the user must either leave the screen or retry.
        builder.setNegativeButton(R.string.dialog_asset_object_not_available_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        });

        builder.setPositiveButton(R.string.dialog_asset_object_not_available_retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry repeats the full load for the same id, showing the progress bar again.
                loadAfoForm(afoId);
            }
        });

        builder.setCancelable(false);
        builder.show();
    }

    private void setLoadingVisible(boolean show) {
        // Requires bindViews to have run first; otherwise the progress bar field is null.
        mProgressBarGIOForm.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void updateStickyVisibility() {
        // Visibility is decided only by whether the manager has any sticky group headers.
        if (widgetListManager.getWidgetStickGroupHeaderArrayList().size() > 0) {
            expandableListViewSticky.setVisibility(View.VISIBLE);
            viewStickyListDivider.setVisibility(View.VISIBLE);
        } else {
            expandableListViewSticky.setVisibility(View.GONE);
            viewStickyListDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Each shortcut prompt becomes one popup item, with its prompt text as the label and its
     * identifier as the value, in prompt order. formStructure and its shortcuts must already be
     * loaded.
     */
    public ArrayList<PopupListWindow.Item> getShortcutItems() {
        ArrayList<PopupListWindow.Item> items = new ArrayList<>();
        List<PromptList.Prompt> shortcutPrompts = formStructure.getWidgetShortcuts().getPrompts();

        for (int i = 0; i < shortcutPrompts.size(); i++) {
            items.add(new PopupListWindow.Item(
                    shortcutPrompts.get(i).getPrompt(),
                    shortcutPrompts.get(i).getIdentifier()
            ));
        }
        return items;
    }

    public void showShortcutMenu(View anchorView) {
        // On reuse, the popup shows at a vertical offset of 0; the first show below uses 5.
        if (shortcutPopup != null) {
            shortcutPopup.selectItem("");
            shortcutPopup.show(anchorView, 0, 0, Gravity.TOP);
        } else {
            PopupListWindow.PopupStyleBuilder builderPopup = new PopupListWindow.PopupStyleBuilder();
            float cornerRadius = .5f;
            builderPopup.setRadius(cornerRadius);
            builderPopup.setTextStyle(Typeface.NORMAL);
            shortcutPopup = new PopupListWindow(getActivity(), builderPopup.build());

            ArrayList<PopupListWindow.Item> items = getShortcutItems();

            shortcutPopup.setItems(items);

            shortcutPopup.setItemClickListener(item -> {
                // The lookup is posted to a Handler on the calling thread's looper, so the dismiss
                // call below runs before the lookup does.
                new Handler().post(() -> {
                    Activity activity = getActivity();
                    if (activity != null) {
                        // This is a linear scan by identifier: the first match wins and return
                        // ends the scan. If nothing matches, the list does not scroll.
                        for (int i = 0; i < widgetListManager.getWidgetArrayList().size(); i++) {
                            if (item.getValue().equals(widgetListManager.getWidgetArrayList().get(i).getIdentifier())) {
                                BaseWidget matchedWidget = widgetListManager.getWidgetArrayList().get(i);
                                // The position is computed against the normal list's expansion
                                // state, and the scroll below always targets the normal recycler
                                // view.
                                int positionToScrollTo = widgetListManager.getPositionFromWidget(matchedWidget, normalGroupList);

                                // scroll to matched widget position (positionToScrollTo) in listview
                                activity.runOnUiThread(() -> {
                                    System.out.println("SHORTCUT POSITION: " + positionToScrollTo);
                                    recyclerView.smoothScrollToPosition(positionToScrollTo);
                                });
                                return;
                            }
                        }
                    }
                });
                shortcutPopup.dismiss();
            });
            shortcutPopup.show(anchorView, 0, 5, Gravity.TOP);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 is the one onWidgetRowClicked uses to open ActTraverseWidgets. Results for the
        // child-record request 2101 are not handled here.
        if (requestCode == 3) {
            // The top of the stack is the manager stored by onWidgetRowClicked, as left by the
            // traversal screen, and it replaces the field.
            widgetListManager = WidgetStack.getInstance().peek();
            refreshGroupExpansion();

            // The widgets' current values are serialized back into the in-memory record so later
            // reads of afo see them.
            String widgetUpdatedJsonValue = FormJsonSerializer.toJsonArray(widgetListManager.getWidgetArrayList()).toString();
            afo.setFieldValueJson(widgetUpdatedJsonValue);
        }
    }

    public void refreshGroupExpansion() {
        // Any exception from expanding is printed and swallowed, so a failure here does not
        // interrupt onActivityResult.
        try {
            expandAllGroupLists();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    @Override
    public void onWidgetRowClicked(int itemClickPos, int groupPos, int childPos, String list, ArrayList<BaseWidget> includedWidgets) {
        // Negative group positions are ignored.
        if (groupPos < 0) return;

        // A row is opened only when the manager has at least one widget.
        if (widgetListManager.getWidgetArrayList() != null && widgetListManager.getWidgetArrayList().size() > 0) {
            WidgetGroup clickedGroup = getWidgetGroupHeaders(list).get(groupPos);
            BaseWidget widget = clickedGroup.getChildren().get(childPos);

            // before moving to the ActTraverseWidget.class we have to store current object of widgetListManger to be used after the
            // activity result of the ActTraverseWidgets.class intent
            Log.d("stackCheck", "onClickRecyclerViewActForm fragafoform = " + String.valueOf(WidgetStack.getInstance().size()));
            // This path never grows the stack. From empty it goes to one entry; otherwise the top
            // entry is popped and replaced, so a stack of size 1 stays at size 1.
            if (WidgetStack.getInstance().isEmpty()) {
                WidgetStack.getInstance().push(widgetListManager);
            } else {
                WidgetStack.getInstance().pop();
                WidgetStack.getInstance().push(widgetListManager);
            }

            Intent intent = new Intent(activity, ActTraverseWidgets.class);
            intent.putExtra("com.cysavex.extras.ITEM_TYPE", itemClickPos);

            // The traversal screen receives the widget's order, its display index and the widget
            // itself.
            WidgetPosition widgetPosition = new WidgetPosition(widget.getOrder(), widget.getDisplayIndex(), widget);

            intent.putExtra("com.cysavex.extras.WIDGET_POSITION_OBJECT", widgetPosition);
            intent.putExtra("com.cysavex.extras.WIDGET_IDENTIFIER", widget.getIdentifier());
            intent.putExtra("ACTION", "ACTION_DISPLAY");
            intent.putExtra("com.cysavex.extras.FORM_NAME", toolbarTitle);

            AndromedaDataManager dr = new AndromedaDataManager(getActivity());
            dr.initCacheHelper();
            // The record is re-read from the database, so the id and form id sent come from stored
            // data.
            AssetFormObject afo = dr.getRecordById(this.afo.getId());
            dr.close();

            intent.putExtra("com.cysavex.extras.CURRENT_AFO_ID", afo.getId());
            intent.putExtra("com.cysavex.extras.FORM_ID", afo.getAssetFormId());

            // Request code 3 ties the result to the branch in onActivityResult that reads the
            // stack.
            startActivityForResult(intent, 3);
        }
    }

    @Override
    public void onSearchTextChanged(int viewTypeChildMain, int position, String filterDataSubmit, String listName) {
        // Search is accepted only from the sticky list, and it filters the normal recycler view
        // through the normal adapter. A search from any other list shows an error dialog.
        if (listName.equals("STICKY_WIDGET_LIST")) {
            widgetListManager.filterWidgets(getActivity(), filterDataSubmit, recyclerView, expandableAdapter);
        } else {
            DialogUtils.showSimpleDialog(getActivity(), Cysavex.getContext().getString(R.string.title_error),
                    getString(R.string.msg_search_widget_must_be_used_as_sticky_field_to_perform_search),
                    Cysavex.getContext().getString(R.string.ok), true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared form object cache is cleared when the fragment is destroyed, including the
        // entries cached during loading.
        CacheFactory.getFormObjectCache().clearAll();
    }
}
