/*
 * Loads one task, its form definition and its stored record, merges the saved field values into
 * the form file, and builds the widget manager that everything else in the fragment reads. The
 * widgets are shown as two expandable lists: a normal list and a sticky list that is hidden when
 * it has no groups. Tapping a widget opens the traversal screen, with the manager handed over
 * through the shared WidgetStack. On return, the lists are rebuilt from the stack's top entry. The
 * draft and submit paths report the new status to the hosting activity. Arguments are read in
 * onCreate and views are bound in onCreateView before onViewCreated loads the task, so showLists
 * always finds its views.
 */
package com.cysavex.Acts.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.Acts.ActForm;
import com.cysavex.Acts.ActTraverseWidgets;
import com.cysavex.Models.AssetFormObject;
import com.cysavex.Models.FormItem;
import com.cysavex.Models.FormSettings;
import com.cysavex.Models.PromptList;
import com.cysavex.Models.TaskRecord;
import com.cysavex.R;
import com.cysavex.Widgets.WidgetListManager.WidgetCollection;
import com.cysavex.Widgets.WidgetListManager.WidgetListManagerImp;
import com.cysavex.Widgets.WidgetListManager.WidgetListView;
import com.cysavex.Widgets.WidgetListManager.WidgetServiceException;
import com.cysavex.Widgets.WidgetListManager.WidgetStateListener;
import com.cysavex.custom.PopupListWindow;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;

import app.actionmode.ItemActionListener;
import app.adapters.FormExpandableAdapter;
import app.base.FormOpenedListener;
import app.base.ItemsLoadedListener;
import app.database.AndromedaDataManager;
import app.base.FormHost;
import app.form.state.FormUtils;
import app.form.state.WidgetPosition;
import app.form.widget.BaseWidget;
import app.form.widget.WidgetGroup;
import app.model.Stop;
import app.util.AppHelpers;
import app.util.DraftManager;
import app.util.FieldMerger;
import app.util.WidgetFactory;
import app.util.WidgetStack;

import form.validation.ValidationResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The form of one workflow task inside ActWorkflowInstance: the task record's widgets as a list.
 * A row opens ActTraverseWidgets in tracking mode, which stores the values as the task's draft.
 * The draft and submit buttons hand the task's new status to the activity (FormOpenedListener).
 * A completed current task can be opened for editing again.
 */
public class FormFragment extends Fragment implements ItemActionListener, ItemsLoadedListener {

    /**
     * Request code that onActivityResult checks for, so it rebuilds and maybe submits only after
     * the traversal screen, and not after the child-record screen started with 2101.
     */
    private static final int REQUEST_TRAVERSE = 3;

    /**
     * The two show flags come from the arguments but change when the edit button is tapped, so
     * isEditable can turn true after the form is first shown.
     */
    private boolean isCurrentTask, forceCreatorFieldCreation, showDraftSubmit, showEditTask;
    private long taskId, workflowInstanceId;
    private String toolbarTitle;
    private FormHost formCallback;

    private TaskRecord task;
    private FormItem formItem;
    private FormSettings formSettings;
    private WidgetListManagerImp widgetManager;
    private RecyclerView recyclerView, stickyRecyclerView;
    private View stickyDivider, draftSubmitContainer, editTaskButton;
    private FormExpandableAdapter expandableAdapter, stickyAdapter;
    private RecyclerViewExpandableItemManager normalGroupList, stickyGroupList;
    private PopupListWindow shortcutPopup;

    /**
     * Set by the activity for a task opened from the log; closing then lets that host delete the
     * task's stored form (onFormCancelled).
     */
    public void setFormCallback(FormHost formCallback) {
        this.formCallback = formCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        // getArguments() must not be null here. Missing boolean keys read as false, missing longs
        // as 0 and a missing title as null.
        isCurrentTask = args.getBoolean("com.cysavex.args.IS_CURRENT_TASK");
        forceCreatorFieldCreation = args.getBoolean("com.cysavex.args.ARG_CONSIDER_FORCE_CREATOR_FIELD_CREATION");
        taskId = args.getLong("com.cysavex.args.TASK_ID");
        workflowInstanceId = args.getLong("com.cysavex.args.WORKFLOW_INSTANCE_ID");
        toolbarTitle = args.getString("com.cysavex.args.TOOLBAR_TITLE");
        showDraftSubmit = args.getBoolean("com.cysavex.ARG_SHOW_DRAFT_SUBMIT_CONTAINER", false);
        showEditTask = args.getBoolean("com.cysavex.ARG_SHOW_EDIT_TASK", false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_task_form, container, false);
        recyclerView = view.findViewById(R.id.expandable_listview_task_form);
        stickyRecyclerView = view.findViewById(R.id.expandable_listview_sticky_task_form);
        stickyDivider = view.findViewById(R.id.view_sticky_list_divider_task_form);
        draftSubmitContainer = view.findViewById(R.id.layout_draft_submit_container);
        editTaskButton = view.findViewById(R.id.btnEditTaskFormFragment);
        view.findViewById(R.id.btnDraftFormFragment).setOnClickListener(v -> saveDraft());
        view.findViewById(R.id.btnSubmitFormFragment).setOnClickListener(v -> submitTask());
        // Flipping both flags makes isEditable true when this is the current task, and showLists
        // rebuilds both lists in ACTION_MODIFY mode with the draft and submit buttons visible. The
        // widget manager itself is not rebuilt.
        editTaskButton.setOnClickListener(v -> {
            showEditTask = false;
            showDraftSubmit = true;
            showLists();
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The task is loaded only after the view exists, because showLists writes to the views
        // bound in onCreateView.
        loadTask();
    }

    /**
     * Both flags are needed. For example, a current task opened with showDraftSubmit false stays
     * read-only until the edit button is tapped.
     */
    private boolean isEditable() {
        return showDraftSubmit && isCurrentTask;
    }

    private void loadTask() {
        AndromedaDataManager dataManager = new AndromedaDataManager(getActivity());
        dataManager.initCacheHelper();
        task = dataManager.getTaskById(taskId);
        formItem = task == null ? null : dataManager.getFormById(task.getFormId());
        AssetFormObject record = task == null ? null : dataManager.getAssetFormObjectByUid(task.getFormName());
        // The data manager is closed before any widget work, so everything after this uses only
        // the objects already read.
        dataManager.close();
        // A missing task, form or record stops loading after a toast. No lists are built and
        // formSettings stays null, which keeps the shortcut menu item hidden.
        if (formItem == null || record == null) {
            AppHelpers.showToast(getActivity(), getString(R.string.msg_this_task_is_already_submitted));
            return;
        }
        formSettings = new FormSettings(formItem.getFormMeta());
        try {
            // The merged JSON holds the form definition with the record's saved values filled in.
            // The last argument is true when the creator-field flag is set or the form is
            // editable.
            widgetManager = WidgetFactory.buildWidgetListManager(FieldMerger.mergeFieldValues(formItem.getFormFile(), record.getFieldValueJson()),
                    formItem.getFormId(), record.getUid(), false, null, forceCreatorFieldCreation || isEditable());
        } catch (WidgetFactory.WidgetLoadException e) {
            e.printStackTrace();
            // On a load error, the partly built manager carried by the exception is still used, so
            // the form shows whatever widgets did load, after an info dialog.
            widgetManager = e.getWidgetListManager();
            AppHelpers.showInfoDialog(getActivity(), R.string.unhandled_widget_found, R.string.unhandled_widget_found_desc, R.string.alert_dialog_ok);
        }
        try {
            // A service error from the load event goes back to the manager's own handler, and the
            // lists are shown either way.
            widgetManager.raiseOnLoadEvent();
        } catch (WidgetServiceException e) {
            e.printStackTrace();
            widgetManager.handleWidgetServiceException(e);
        }
        showLists();
        // The options menu may already exist from before the load. Invalidating it runs
        // onCreateOptionsMenu again now that formSettings is set.
        getActivity().invalidateOptionsMenu();
    }

    private void showLists() {
        // The same action string is used for both lists and is also sent to the traversal screen
        // in openWidget.
        String action = isEditable() ? "ACTION_MODIFY" : "ACTION_DISPLAY";
        draftSubmitContainer.setVisibility(isEditable() ? View.VISIBLE : View.GONE);
        editTaskButton.setVisibility(showEditTask ? View.VISIBLE : View.GONE);

        // Each list gets its own builder, adapter and expandable item manager. Each adapter is
        // given its own manager as the expand helper, and the fragment is passed for both listener
        // slots.
        WidgetListView listBuilder = WidgetListView.create(getActivity(), recyclerView, "NORMAL_WIDGET_LIST", action, false, false);
        expandableAdapter = listBuilder.setupRecyclerView(widgetManager.getWidgetGroupHeaderArrayList(), this, this, null, null, null, null);
        normalGroupList = listBuilder.getAdapter();
        expandableAdapter.setExpandHelper(normalGroupList);
        WidgetListView stickyBuilder = WidgetListView.create(getActivity(), stickyRecyclerView, "STICKY_WIDGET_LIST", action, false, false);
        stickyAdapter = stickyBuilder.setupRecyclerView(widgetManager.getWidgetStickGroupHeaderArrayList(), this, this, null, null, null, null);
        stickyGroupList = stickyBuilder.getAdapter();
        stickyAdapter.setExpandHelper(stickyGroupList);
        // The sticky list and its divider are shown or hidden together, based on whether the
        // manager has any sticky group headers.
        boolean hasSticky = widgetManager.getWidgetStickGroupHeaderArrayList().size() > 0;
        stickyRecyclerView.setVisibility(hasSticky ? View.VISIBLE : View.GONE);
        stickyDivider.setVisibility(hasSticky ? View.VISIBLE : View.GONE);
        expandGroups();
    }

    private void expandGroups() {
        // Every group is expanded first, and then the manager's expandAllValidGroupHeaders runs on
        // each list with the matching header list.
        for (int i = 0; i < normalGroupList.getGroupCount(); i++) {
            normalGroupList.expandGroup(i);
        }
        for (int i = 0; i < stickyGroupList.getGroupCount(); i++) {
            stickyGroupList.expandGroup(i);
        }
        widgetManager.expandAllValidGroupHeaders(widgetManager.getWidgetGroupHeaderArrayList(), normalGroupList);
        widgetManager.expandAllValidGroupHeaders(widgetManager.getWidgetStickGroupHeaderArrayList(), stickyGroupList);
    }

    private void openWidget(BaseWidget widget, int itemType) {
        // The stack is kept at one entry for this form: it is pushed when empty, and otherwise its
        // top is replaced. After the traversal screen returns, onActivityResult reads that top
        // entry back.
        if (WidgetStack.getInstance().isEmpty()) {
            WidgetStack.getInstance().push(widgetManager);
        } else {
            WidgetStack.getInstance().pop();
            WidgetStack.getInstance().push(widgetManager);
        }
        Intent intent = new Intent(getActivity(), ActTraverseWidgets.class);
        intent.putExtra("com.cysavex.extras.ITEM_TYPE", itemType);
        // The position object carries the widget's order and display index together with the
        // widget itself.
        intent.putExtra("com.cysavex.extras.WIDGET_POSITION_OBJECT", new WidgetPosition(widget.getOrder(), widget.getDisplayIndex(), widget));
        intent.putExtra("com.cysavex.extras.WIDGET_IDENTIFIER", widget.getIdentifier());
        intent.putExtra("ACTION", isEditable() ? "ACTION_MODIFY" : "ACTION_DISPLAY");
        intent.putExtra("com.cysavex.extras.FORM_NAME", toolbarTitle);
        // Cast so the extra is stored as a long rather than an int.
        intent.putExtra("com.cysavex.extras.FORM_ID", (long) formItem.getFormId());
        intent.putExtra("com.cysavex.extras.IS_TRACKING", true);
        intent.putExtra("com.cysavex.extras.CURRENT_TASK_ID", taskId);
        // The workflow instance id is sent as a String, while the task id above is sent as a long.
        intent.putExtra("com.cysavex.extras.CURRENT_WORK_FLOW_INSTANCE_ID", String.valueOf(workflowInstanceId));
        intent.putExtra("com.cysavex.extras.isDraft", true);
        // Read-only is always the inverse of isEditable, and tracking and draft are always set, so
        // values entered there are kept as this task's draft.
        intent.putExtra("com.cysavex.ARG_READ_ONLY_FORM", !isEditable());
        startActivityForResult(intent, REQUEST_TRAVERSE);
    }

    /**
     * Opens the widget that a shortcut prompt names.
     */
    public void handleShortcut(PromptList.Prompt prompt, boolean scrollOnly) {
        // Linear search by identifier. The first match is used, and an identifier that matches no
        // widget does nothing.
        List<BaseWidget> widgets = widgetManager.getWidgetArrayList();
        for (BaseWidget widget : widgets) {
            if (widget.getIdentifier().equals(prompt.getIdentifier())) {
                if (scrollOnly) {
                    // Only the normal list scrolls. The adapter position is computed by the
                    // manager from normalGroupList.
                    recyclerView.smoothScrollToPosition(widgetManager.getPositionFromWidget(widget, normalGroupList));
                } else {
                    // getWidgetType gets the inverse of isEditable, so the read-only or editable
                    // type matches the screen's mode.
                    openWidget(widget, widget.getWidgetType(!isEditable()));
                }
                return;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TRAVERSE) {
            // The manager is taken from the stack's top rather than kept, because the traversal
            // screen works on the stack entry. The lists are then rebuilt from it.
            widgetManager = WidgetStack.getInstance().peek();
            showLists();
            // Data is null when the screen closes without a result, for example on back press.
            // Then the lists are only rebuilt and nothing is submitted.
            String clicked = data == null ? null : data.getStringExtra("com.cysavex.extras.CLICKED_BUTTON");
            // "submit" and "force_submit" both go through the same validation and on_submit path
            // as the submit button.
            if ("submit".equals(clicked) || "force_submit".equals(clicked)) {
                submitTask();
            }
        }
    }

    private void saveDraft() {
        // The draft is written first and then the activity is told the status is DRAFT. The
        // activity must implement FormOpenedListener, or the cast throws ClassCastException.
        DraftManager.saveAsDraft(getActivity(), task, new WeakReference<WidgetCollection>(widgetManager), formItem,
                String.valueOf(workflowInstanceId), true);
        ((FormOpenedListener) getActivity()).onTaskSaved(task, "DRAFT");
    }

    /**
     * Validates, runs on_submit, and on its go-ahead stores the values and marks the task DONE.
     */
    private void submitTask() {
        ValidationResult validation = FormUtils.validateWidgets(widgetManager.getWidgetArrayList());
        // A status of 0 means validation failed. The message is shown and nothing is saved or
        // reported.
        if (validation.status == 0) {
            AppHelpers.showMessageDialog(getActivity(), getString(R.string.title_error), validation.message, getString(R.string.ok));
            return;
        }
        // The manager decides the outcome. The first callback saves the values and reports DONE.
        // The second one falls back to saving a draft, so the task is reported as DRAFT instead.
        widgetManager.requestSubmit(new WidgetStateListener() {
            @Override
            public void onStateOne() {
                DraftManager.fillFormFromWidgets(task, new WeakReference<WidgetCollection>(widgetManager), formItem, getActivity(), true, true);
                ((FormOpenedListener) getActivity()).onTaskSaved(task, "DONE");
            }

            @Override
            public void onStateTwo() {
                saveDraft();
            }
        }, "submit");
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_act_workflow_instance, menu);
        // Each level is null-checked, so the shortcut item appears only when the form settings
        // hold at least one prompt.
        menu.findItem(R.id.menu_shortcut).setVisible(formSettings != null && formSettings.getWidgetShortcuts() != null
                && formSettings.getWidgetShortcuts().getPrompts() != null && formSettings.getWidgetShortcuts().getPrompts().size() > 0);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // When a host callback was set, it handles the cancel. Otherwise the activity just
        // finishes. The super result is returned for every item.
        if (item.getItemId() == R.id.menu_cancel) {
            if (formCallback != null) {
                formCallback.onFormCancelled();
            } else {
                getActivity().finish();
            }
        } else if (item.getItemId() == R.id.menu_shortcut) {
            // The popup is anchored to the menu item's view, looked up in the activity by the
            // item's id.
            showShortcutMenu(getActivity().findViewById(R.id.menu_shortcut));
        }
        return super.onOptionsItemSelected(item);
    }

    private void showShortcutMenu(View anchor) {
        // The popup and its items are built once, on first use, from the prompts at that time.
        // Later calls only show it again at the same offset.
        if (shortcutPopup == null) {
            PopupListWindow.PopupStyleBuilder style = new PopupListWindow.PopupStyleBuilder();
            style.setRadius(.5f);
            style.setTextStyle(Typeface.NORMAL);
            shortcutPopup = new PopupListWindow(getActivity(), style.build());
            ArrayList<PopupListWindow.Item> items = new ArrayList<>();
            for (PromptList.Prompt prompt : formSettings.getWidgetShortcuts().getPrompts()) {
                items.add(new PopupListWindow.Item(prompt.getPrompt(), prompt.getIdentifier(), prompt));
            }
            shortcutPopup.setItems(items);
            shortcutPopup.setItemClickListener(item -> {
                // The click is handed to a ResultRunnable posted on a new Handler, so it runs
                // after the current click dispatch. The popup is dismissed right away.
                new Handler().post(new ResultRunnable(this, item));
                shortcutPopup.dismiss();
            });
        }
        shortcutPopup.show(anchor, 0, 5, Gravity.TOP);
    }

    @Override
    public void onWidgetRowClicked(int itemType, int groupPos, int childPos, String list, ArrayList<BaseWidget> items) {
        // A negative group position, for example from a header row, or an empty widget list, opens
        // nothing.
        if (groupPos < 0 || widgetManager.getWidgetArrayList().isEmpty()) {
            return;
        }
        // The list name picks the header list, so groupPos and childPos index into the list the
        // row belongs to.
        ArrayList<WidgetGroup> groups = "NORMAL_WIDGET_LIST".equals(list) ? widgetManager.getGroupHeaderWidgetArrayList()
                : widgetManager.getWidgetStickGroupHeaderArrayList();
        openWidget(groups.get(groupPos).getChildren().get(childPos), itemType);
    }

    /**
     * Nothing is done here. Child records are opened through onItemAction instead.
     */
    @Override
    public void onItemOpened(FormItem item, WidgetPosition position, int requestCode) {
    }

    @Override
    public Object onItemResult(String function, int value, String data) {
        // The function name and data are passed to the manager's event, and its result goes back
        // to the caller as is.
        return widgetManager.raiseEventAndGetResult(function, data);
    }

    /**
     * A tapped child record opens in the form screen, as in AfoFormFragment.
     */
    @Override
    public void onItemAction(Stop stop, FormItem childForm, WidgetPosition position, int index) {
        // Without a child form, there is nothing to open.
        if (childForm == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), ActForm.class);
        intent.setAction("com.cysavex.ACTION_ADD_CHILD_RECORD");
        intent.putExtra("IS_DRAFT", true);
        intent.putExtra("com.cysavex.ARG_MODIFY", isEditable());
        intent.putExtra("com.cysavex.extras.FORM_ID", childForm.getFormId());
        intent.putExtra("com.cysavex.extras.PARENT_ASSET_OBJECT_UID", task.getFormName());
        // Validations are shown only for stops not visited yet, so a revisited stop opens without
        // them.
        intent.putExtra("com.cysavex.extras.SHOW_VALIDATIONS", !stop.isVisited());
        intent.putExtra("ASSET_FORM_OBJECT", stop.getAssetFormObject());
        intent.putExtra("com.cysavex.EXTRA_CHILD_WIDGET_POSITION", position);
        intent.putExtra("com.cysavex.EXTRA_CHILD_ITEM_POSITION", index);
        // Request code 2101 is not checked in this fragment's onActivityResult, so its result only
        // reaches super.
        startActivityForResult(intent, 2101);
    }
}
