/*
 * Shows a task's assignee field and, in modify mode, lets the user pick an assignee from a list
 * loaded through a ListLoader, then save the choice as a draft or submit it. onCreate loads the
 * task, its form and the related app record from the local database and parses the form's JSON
 * field value into assigneeValue. bindViews then sets up buttons and bottom-bar visibility, and
 * onViewCreated calls setupUserSelection, which in modify mode builds the adapter over
 * filteredUsers and starts loading users. List clicks write the chosen user into assigneeValue,
 * which saveDraft and submit serialize back into the form before saving the task and notifying the
 * hosting activity.
 */
package com.cysavex.Acts.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.R;
import com.cysavex.Models.AppInfo;
import com.cysavex.Models.TaskRecord;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.sync.SyncStarter;
import com.cysavex.custom.ErrorDialog;

import app.adapters.AssignTaskUserAdapter;
import app.base.FormOpenedListener;
import app.util.AppHelpers;
import app.util.CommonUtils;
import app.util.DialogUtils;
import app.util.DraftManager;
import app.util.ViewBackgrounds;
import app.activitylog.LocalLogStore;
import app.activitylog.TaskAssignLogEntry;
import app.core.callbacks.ErrorHandler;
import app.core.callbacks.TaskHandler;
import app.core.response.ApiException;
import app.database.AndromedaDataManager;
import app.model.Money;
import app.sync.ListLoader;
import app.sync.ListLoaderImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssignTaskFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle keys for this fragment's arguments; the action string is read separately under the
     * literal key "ACTION".
     */
    private static final String ARG_TASK_ID = "com.cysavex.args.TASK_ID";
    private static final String ARG_WORKFLOW_INSTANCE_ID = "com.cysavex.args.WORKFLOW_INSTANCE_ID";
    private static final String ARG_ASSET_FORM_TITLE = "com.cysavex.args.ASSET_FORM_TITLE";
    private static final String ARG_ASSET_FORM_OBJECT_ID = "com.cysavex.args.ASSET_FORM_OBJECT_ID";
    private static final String ARG_IS_CURRENT_TASK = "com.cysavex.args.IS_CURRENT_TASK";
    private static final String ARG_SHOW_DRAFT_SUBMIT_CONTAINER = "com.cysavex.ARG_SHOW_DRAFT_SUBMIT_CONTAINER";
    private static final String ARG_SHOW_EDIT_TASK = "com.cysavex.ARG_SHOW_EDIT_TASK";

    private FormOpenedListener listener;
    private TaskRecord workflowInstance;
    private AssignTaskUserAdapter adapter;
    private TextView selectedUserLabel, noUsersLabel, selectUserLabel;
    private Button submitButton, draftButton, editButton;
    private RecyclerView userList;
    /**
     * Starts true, but bindViews overwrites both flags from the arguments with a default of false
     * whenever arguments exist.
     */
    private boolean showDraftSubmitContainer = true;
    private boolean showEditTask = false;
    private String formName, action, objectType;
    /**
     * taskId first holds the task id from the arguments and is then replaced with the app id in
     * onCreate; that app id is what loadUsers and saveAssignment use.
     */
    private long taskId, assetObjectId;
    private int formVersion;
    private String assetFormTitle;

    private Boolean isCurrentTask;
    /**
     * allUsers keeps the full loaded result, while filteredUsers is the list the adapter shows and
     * is rebuilt from allUsers on each search.
     */
    private List<Money> allUsers = new ArrayList<Money>();
    private SearchView searchView;
    private Money selectedUser;
    private FormValue assigneeValue;

    private RelativeLayout bottomBar;
    private List<Money> filteredUsers = new ArrayList<Money>();

    private ListLoader userService = new ListLoaderImpl();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The hosting activity must implement FormOpenedListener, or this cast throws
        // ClassCastException.
        this.listener = (FormOpenedListener) getActivity();

        // Arguments are read here without a null check, so the fragment must be created with a
        // Bundle.
        isCurrentTask = getArguments().getBoolean(ARG_IS_CURRENT_TASK);
        taskId = getArguments().getLong(ARG_TASK_ID);
        getArguments().getLong(ARG_WORKFLOW_INSTANCE_ID);
        AndromedaDataManager adm = new AndromedaDataManager(getActivity());
        adm.open();
        // The task's form has to be attached before the next line, because the app lookup goes
        // through that form's asset form id and then the mobile form's asset form id.
        workflowInstance = adm.getTask(taskId);
        workflowInstance.setTaskForm(adm.findTaskForm(workflowInstance.getFormName()));
        AppInfo app = adm.getApp(adm.findMobileForm(workflowInstance.getTaskForm().getAssetFormId()).getAssetFormId());
        // The database is closed before the loaded objects are used, so everything needed later is
        // copied into fields below.
        adm.close();
        String currentValue = workflowInstance.getTaskForm().getFieldValueJson();
        // The stored value is a JSON array whose first object carries the assignee; see FormValue
        // for how missing or invalid data is handled.
        assigneeValue = new FormValue(currentValue);
        taskId = app.getAppId();
        formName = app.getVersion();
        // Only the exact string "ACTION_MODIFY" enables user selection; any other value, including
        // null, gives the read-only view.
        action = getArguments().getString("ACTION");
        objectType = app.getAvailability();
        formVersion = app.getAccountId();

        assetFormTitle = getArguments().getString(ARG_ASSET_FORM_TITLE);
        assetObjectId = getArguments().getLong(ARG_ASSET_FORM_OBJECT_ID);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_act_workflow_instance, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_workflow_instance_assign_task, null);
        bindViews(v);
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Cancel closes the whole activity, not just this fragment, and the item is still passed
        // on to the superclass.
        if (item.getItemId() == R.id.menu_cancel) {
            getActivity().finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDraftFragForm:
                saveDraft();
                break;

            case R.id.btnSubmitFragForm:
                submit();
                break;

            // Edit switches to modify mode: it stores DRAFT status both on the record and through
            // DraftManager, swaps the edit button for draft and submit, and rebuilds the selection
            // UI, which reloads users.
            case R.id.btnEditFragForm:
                action = "ACTION_MODIFY";
                workflowInstance.setStatus("DRAFT");
                workflowInstance.save(getActivity());
                DraftManager.updateStatus(getActivity(), workflowInstance, "DRAFT");
                showDraftSubmitContainer = true;
                showEditTask = false;
                updateButtons();
                setupUserSelection();
                break;

        }
    }

    private void saveDraft() {
        // Saves whatever assigneeValue holds, even if no user has been chosen yet.
        workflowInstance.getTaskForm().setFieldValueJson(assigneeValue.toJsonArray().toString());
        workflowInstance.save(getActivity());
        listener.onTaskSaved(workflowInstance, "DRAFT");
    }

    private void submit() {
        // Submission needs a non-empty value; a null value results from a form field whose JSON
        // could not be parsed or held no object.
        if (assigneeValue.value != null && !assigneeValue.value.isEmpty()) {
            workflowInstance.getTaskForm().setFieldValueJson(assigneeValue.toJsonArray().toString());
            // Order matters: the new value is written into the form, the form is marked submitted,
            // and only then is the task saved and the activity told it is DONE.
            workflowInstance.getTaskForm().markSubmitted(getActivity());

            workflowInstance.save(getActivity());
            listener.onTaskSaved(workflowInstance, "DONE");
            saveAndSync();

        } else {
            final ErrorDialog errorDialog = new ErrorDialog(getActivity());
            errorDialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorDialog.dismiss();
                }
            });
            errorDialog.setMessage("Please select User");
            errorDialog.show();
        }

    }

    private void saveAndSync() {
        saveIfSynced();
    }

    /**
     * The local log entry is written only when startDataSyncIfAuto returns true; otherwise the
     * submit leaves no log entry.
     */
    private void saveIfSynced() {
        SyncStarter syncStarter = new SyncStarter();
        if (syncStarter.startDataSyncIfAuto()) {
            saveAssignment();
        }
    }

    private void saveAssignment() {

        TaskAssignLogEntry model = new TaskAssignLogEntry();
        model.setTaskStatus(workflowInstance.getStatus());
        model.setAvatarUrl(workflowInstance.getAvatarUrl());
        model.setAssignee(assigneeValue.username);
        model.setAssetFormTitle(assetFormTitle);
        // The cast keeps only the low 32 bits of the long object id.
        model.setAssetObjectId((int) assetObjectId);
        // The asset form title is used as the task title too.
        model.setTaskTitle(assetFormTitle);
        model.setTaskId(String.valueOf(taskId));
        model.setFormName(formName);
        model.setFormVersion(formVersion);
        model.setObjectType(objectType);

        LocalLogStore.getInstance().saveTaskLog(Cysavex.getContext(), model);
    }

    private void setupUserSelection() {
        // In modify mode the list, search box and labels are shown; the no-users label stays
        // visible until loading finishes and updateNoUsersVisibility runs.
        if ("ACTION_MODIFY".equals(action)) {
            userList.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.VISIBLE);
            selectUserLabel.setVisibility(View.VISIBLE);
            noUsersLabel.setVisibility(View.VISIBLE);
            // The adapter wraps filteredUsers itself, so later changes to that list appear after
            // adapter.notifyDataSetChanged().
            adapter = new AssignTaskUserAdapter(filteredUsers);
            userList.setAdapter(adapter);
            loadUsers();
            adapter.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position indexes filteredUsers because that is the list the adapter
                    // displays, so a filtered view still maps to the right user.
                    int pos = userList.getChildAdapterPosition(view);
                    selectedUser = filteredUsers.get(pos);
                    adapter.setSelectedId(selectedUser.getId());
                    assigneeValue.username = selectedUser.getName();
                    // The user id is stored as a decimal string, e.g. id 42 gives value "42",
                    // which loadUsers later parses back to preselect the row.
                    assigneeValue.value = String.valueOf(selectedUser.getId());
                    adapter.notifyDataSetChanged();
                    selectedUserLabel.setText("Selected User:" + selectedUser.getName());
                }
            });

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    filterUsers(query);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }
            });
        } else {
            userList.setVisibility(View.GONE);
            searchView.setVisibility(View.GONE);
            selectUserLabel.setVisibility(View.GONE);
            noUsersLabel.setVisibility(View.GONE);
            // Read-only mode shows only the stored assignee name.
            selectedUserLabel.setText("Task assigned to: " + assigneeValue.username);
        }
    }

    /**
     * Rebuilds filteredUsers from allUsers and then removes entries that match neither by name
     * (case-insensitive) nor by id digits; e.g. query "12" keeps a user with id 312 whatever the
     * name, and an empty query keeps everyone.
     */
    private void filterUsers(String query) {
        filteredUsers.clear();
        filteredUsers.addAll(allUsers);
        Iterator<Money> iterator = filteredUsers.iterator();
        while (iterator.hasNext()) {
            Money tempAsset = iterator.next();
            if (!tempAsset.getName().toLowerCase().contains(query.toLowerCase())) {
                if (!("" + tempAsset.getId()).contains(query)) {
                    iterator.remove();
                }
            }
        }
        updateNoUsersVisibility();
        adapter.notifyDataSetChanged();
    }

    private void loadUsers() {
        // A modal, non-cancelable progress dialog blocks the screen until the load callback
        // dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "Please wait",
                "Loading user");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // Each load passes the app id, form name and the field's fill role, plus a fresh random
        // UUID string per call.
        userService.load(taskId, formName, assigneeValue.fillRole, java.util.UUID
                .randomUUID()
                .toString(), new TaskHandler<List<Money>, List<Money>, ApiException, ApiException>() {
            @Override
            public List<Money> mapResult(List<Money> result) {
                return result;
            }

            @Override
            public ApiException mapError(ApiException error) {
                return error;
            }

            @Override
            public void handleResult(List<Money> result) {
                progressDialog.dismiss();
                // Both lists are replaced instead of appended to, so reloading after Edit does not
                // duplicate users.
                allUsers.clear();
                filteredUsers.clear();
                allUsers.addAll(result);
                filteredUsers.addAll(allUsers);
                if (allUsers.size() == 0) {
                    AppHelpers.showToast(getActivity(), "No users found");
                }
                // A previously stored numeric id is highlighted in the freshly loaded list.
                if (CommonUtils.isNumeric(assigneeValue.value)) {
                    adapter.setSelectedId(Integer.parseInt(assigneeValue.value));
                }
                updateNoUsersVisibility();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void handleError(ApiException error) {
                progressDialog.dismiss();
                // handleCommonError returning true means the error was already handled, so no
                // second dialog is shown.
                if (ErrorHandler.handleCommonError(error, getActivity())) {
                    return;
                }
                DialogUtils.showMessageDialog(getActivity(), error, getString(R.string.ok), null);
            }
        });
    }

    /**
     * Shows the no-users label only when the currently displayed list is empty, including after a
     * search with no matches.
     */
    private void updateNoUsersVisibility() {
        if (filteredUsers.size() == 0) {
            noUsersLabel.setVisibility(View.VISIBLE);
        } else {
            noUsersLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (assigneeValue.value != null && !assigneeValue.value.isEmpty()) {
            selectedUserLabel.setText("Selected user: " + assigneeValue.username);
        }
        setupUserSelection();
    }

    /**
     * Caches views and wires the three buttons to this fragment's onClick.
     */
    private void bindViews(View v) {
        selectedUserLabel = (TextView) v.findViewById(R.id.assignTaskFragmentCurrentSelectedUser);
        searchView = (SearchView) v.findViewById(R.id.assignTaskFragmentSearchUser);
        bottomBar = (RelativeLayout) v.findViewById(R.id.bottombarFragForm);
        submitButton = (Button) v.findViewById(R.id.btnSubmitFragForm);
        draftButton = (Button) v.findViewById(R.id.btnDraftFragForm);
        editButton = (Button) v.findViewById(R.id.btnEditFragForm);
        userList = (RecyclerView) v.findViewById(R.id.assignTaskFragmentUserList);
        noUsersLabel = (TextView) v.findViewById(R.id.assignTaskFragmentNoUsersFound);
        selectUserLabel = (TextView) v.findViewById(R.id.selectUser);

        submitButton.setOnClickListener(this);
        draftButton.setOnClickListener(this);
        editButton.setOnClickListener(this);

        // A DONE task hides the bar here, but the current-task check and updateButtons below can
        // make it visible again, so the last of these steps decides the final state.
        if ("DONE".equals(workflowInstance.getStatus())) {
            hideBottomBar();
        }
        Bundle args = getArguments();
        if (null != args) {
            showDraftSubmitContainer = args.getBoolean(ARG_SHOW_DRAFT_SUBMIT_CONTAINER, false);
            showEditTask = args.getBoolean(ARG_SHOW_EDIT_TASK, false);
        }

        // Unboxing is safe because onCreate fills this from getBoolean, which yields false when
        // the key is absent.
        if (isCurrentTask) {
            bottomBar.setVisibility(View.VISIBLE);
        }

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        userList.setLayoutManager(llm);

        updateButtons();
    }

    /**
     * Draft and submit always share one visibility; when neither they nor edit are shown, the
     * whole bar is hidden, otherwise it gets the rect_ocean background.
     */
    private void updateButtons() {
        int submitVisibility = this.showDraftSubmitContainer ? View.VISIBLE : View.GONE;
        int editVisibility = this.showEditTask ? View.VISIBLE : View.GONE;
        submitButton.setVisibility(submitVisibility);
        draftButton.setVisibility(submitVisibility);
        editButton.setVisibility(editVisibility);
        if (this.showDraftSubmitContainer == false && this.showEditTask == false) {
            bottomBar.setVisibility(View.GONE);
        } else {
            ViewBackgrounds.setBackgroundById(bottomBar, R.drawable.rect_ocean);
        }
    }

    /**
     * Hide bottom bar for completed task.
     */
    private void hideBottomBar() {
        bottomBar.setVisibility(View.GONE);
    }

    /**
     * Holds the first object of the field's JSON array; missing string keys become "" and a
     * missing fill_role becomes 0, while an empty array, a non-object first element or invalid
     * JSON leaves every string null.
     */
    private class FormValue {
        String identifier, value, type, subtype, username;
        long fillRole;

        FormValue(String currentValue) {
            try {
                final JSONArray formValueArray = new JSONArray(currentValue);
                final JSONObject formValue = formValueArray.optJSONObject(0);
                if (null == formValue) {
                    return;
                }

                identifier = formValue.optString("identifier");
                value = formValue.optString("value");
                type = formValue.optString("type");
                subtype = formValue.optString("subtype");
                fillRole = formValue.optLong("fill_role");
                username = formValue.optString("username");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Writes the fields back in the same single-element array shape the constructor reads;
         * putOpt skips null strings, so fields that were never parsed are left out, while
         * fill_role is always written.
         */
        public JSONArray toJsonArray() {
            final JSONObject formValue = new JSONObject();
            try {
                formValue.putOpt("identifier", identifier)
                        .putOpt("value", value)
                        .putOpt("type", type)
                        .putOpt("subtype", subtype)
                        .putOpt("fill_role", fillRole)
                        .putOpt("username", username);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSONArray array = new JSONArray();
            array.put(formValue);
            return array;
        }
    }
}
