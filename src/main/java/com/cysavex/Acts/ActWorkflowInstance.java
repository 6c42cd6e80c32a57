/*
 * Shows one workflow instance and its task history. On create it reads ids from the launching
 * intent and fetches the workflow through RemoteApi; the callback's mapResult stores the loaded
 * workflow and its copied field values, and handleResult renders it. Rendering builds the task
 * list with the current task in row 0, fills the bottom-sheet history list and the asset header,
 * and selects row 0. Selecting a row waits 200 ms, puts a form or assign-task fragment in the main
 * container, and shows or hides the accept/reject, rejection-detail and reassigned panels by task
 * status. Reject and draft actions save the task locally, finish the activity and may start a
 * sync; results from a rejection form come back through onActivityResult.
 */
package com.cysavex.Acts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.Acts.base.BaseActivity;
import com.cysavex.Acts.fragments.AfoFormFragment;
import com.cysavex.Acts.fragments.AssignTaskFragment;
import com.cysavex.Acts.fragments.FormFragment;
import com.cysavex.Acts.fragments.Toggleable;
import com.cysavex.Models.AssetFormObject;
import com.cysavex.Models.FormItem;
import com.cysavex.Models.TaskRecord;
import com.cysavex.Models.WorkflowInstance;
import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.sync.SyncStarter;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import androidx.core.content.res.ResourcesCompat;

import app.adapters.TrackingHistoryAdapter;
import app.analytics.ActionLogger;
import app.analytics.AnalyticsKeys;
import app.analytics.AnalyticsTracker;
import app.core.animation.FadeAnimator;
import app.base.FormHost;
import app.base.FormOpenedListener;
import app.base.RemoveListener;
import app.base.UpdateListener;
import app.database.AndromedaDataManager;
import app.network.sync.DataSyncHelper;
import app.core.sync.RemoteApi;
import app.core.sync.RemoteApiImpl;
import app.util.AppHelpers;
import app.util.CommonUtils;
import app.util.DialogFactory;
import app.util.DialogUtils;
import app.util.DraftManager;
import app.util.EventNavigator;
import app.util.ToastHelper;
import app.core.callbacks.ErrorHandler;
import app.core.callbacks.TaskHandler;
import app.core.callbacks.TaskCancelAction;
import app.image.ImageLoader;
import app.search.query.DataStoreFactory;
import app.core.response.ApiException;
import app.core.settings.AppPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class ActWorkflowInstance extends BaseActivity implements RemoveListener, FormOpenedListener, FormHost, Toggleable {
    /**
     * Static, so every instance of this activity shares it. initOnCreate assigns it, and
     * hideBottomSheet and showBottomSheet do nothing while it is still null.
     */
    public static BottomSheetBehavior sheetBehavior;
    private Button acceptButton;
    private LinearLayout acceptRejectContainer;
    private TextView acceptRejectDescText;

    private Button rejectButton;
    /**
     * Handle for the workflow fetch in flight. loadWorkflow replaces it on each call after
     * cancelling the old one, and onDestroy cancels it.
     */
    private TaskCancelAction pendingRequest;
    private String title;
    private TextView titleRight;
    private View dimBackground;
    private TextView noNetworkText;
    private TextView titleLeft;
    private RelativeLayout bottomSheetLayout;
    private View rejectedTaskDetails;
    private LinearLayout reassignedContainer;
    private Button reassignedViewCommentButton;
    private ImageView assetImage;
    private TextView assetTitleText;
    private TextView assetSubtitleText;
    private RelativeLayout assetHeaderLayout;
    private TextView assetTimestampText;
    /**
     * Null until the first non-null result reaches setWorkflow. finish, onActivityResult and the
     * FormHost methods read it, and only the first two check it for null.
     */
    public WorkflowInstance workflowInstance;
    RecyclerView trackingHistoryList;
    AssetFormObject assetForm;
    RecyclerView.LayoutManager layoutManager;
    TrackingHistoryAdapter taskAdapter;
    String workflowInstanceId;
    String taskUuid;
    /**
     * Tasks in display order, with the current task at index 0 and older history below it. The
     * same list is handed to the adapter, so adapter positions index straight into it.
     */
    ArrayList<TaskRecord> tasks;
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private TextView toolbarTitle;
    private UpdateListener navigator;
    /**
     * Passed to FormFragment as an argument. saveAsDraft sets it to true and nothing in this class
     * sets it back to false.
     */
    boolean forceCreatorFieldCreation = false;
    private RemoteApi workflowRequester = new RemoteApiImpl();

    /**
     * Built on the thread that creates the activity. It delays fragment swaps by 200 ms in
     * onTaskSelected and showTrackingFragment.
     */
    private Handler handler = new Handler();
    /**
     * Does nothing before the first loadWorkflow call.
     */
    private void cancelPendingRequest() {
        if (this.pendingRequest != null) {
            this.pendingRequest.cancel();
        }
    }

    /**
     * Number of tasks that report isDone(). It is 0 when the list has not been built.
     * renderWorkflow shows it in the right-hand title of the sheet.
     */
    private int countCompletedTasks() {
        int c = 0;
        ArrayList<TaskRecord> list = this.tasks;
        if (list != null) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                if (((TaskRecord) it.next()).isDone()) {
                    c++;
                }
            }
        } else {
            c = 0;
        }
        return c;
    }

    /**
     * Returns the row below the given position, which in the reversed list is the task just before
     * it in history. It returns null while no adapter exists, and position + 1 must be below
     * tasks.size() for the list lookup.
     */
    private TaskRecord nextTask(int position) {
        TaskRecord task = null;
        if (this.taskAdapter != null) {
            task = this.tasks.get(position + 1);
        }
        return task;
    }

    private String actionForTask(TaskRecord task) {
        if ("DONE".equals(task.getStatus())) {
            return "ACTION_DISPLAY";
        }
        if ("DRAFT".equals(task.getStatus()) || (!task.isInternalRequest() && ("TODO".equals(task.getStatus())))) {
            return "ACTION_MODIFY";
        }
        return "ACTION_DISPLAY";
    }

    /**
     * Returns null until renderWorkflow has created the adapter. After that, position must be a
     * valid index into tasks.
     */
    private TaskRecord taskAt(int position) {
        if (this.taskAdapter != null) {
            return this.tasks.get(position);
        }
        return null;
    }

    /**
     * Picks between two reject paths by the selected task's rejection form id. An id of zero or
     * less asks for a free-text comment in a dialog. A positive id opens the rejection form, and
     * its outcome returns through onActivityResult. Any exception is printed and reported to
     * analytics with that form id.
     */
    private void rejectTask(TaskRecord selectedTask, TaskRecord currentTask) {
        final EditText etRejectComment;
        try {
            if (selectedTask.getRejectionFormId() <= 0) {
                etRejectComment = new EditText(this);
                etRejectComment.setInputType(InputType.TYPE_CLASS_TEXT);
                etRejectComment.setMaxLines(10);
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                builder.setTitle(R.string.title_confirm);
                builder.setMessage(R.string.msg_please_put_comment_below);
                builder.setView(etRejectComment);
                builder.setNegativeButton(R.string.cancel_task_reject, null);
                builder.setPositiveButton(R.string.confirm_reject_task_reject, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A blank comment only marks the field with an error, and the task is left
                        // unchanged.
                        String comment = etRejectComment.getText().toString().trim();
                        if (comment.isEmpty()) {
                            etRejectComment.setError(getString(R.string.enter_comment));
                            return;
                        }
                        int position = taskAdapter.getSelectedPosition();
                        TaskRecord taskAt = taskAt(position);
                        TaskRecord currentTask = currentTask();
                        // When the selected row is the current task itself, the row below it (the
                        // previous task in history) becomes the rejection target.
                        if (taskAt == currentTask)
                            taskAt = nextTask(position);

                        // The rejection is stored on the current task: the localized "you" string
                        // as tracking ref, the comment as tracking code, status REJECT, and the
                        // target task's id in the draft note, then a local save.
                        currentTask.setTrackingRef(getString(R.string.you));

                        currentTask.setTrackingCode(comment);
                        currentTask.setStatus("REJECT");
                        currentTask.setDraftNote(taskAt.getTaskId());
                        currentTask.save(ActWorkflowInstance.this);
                        // finish runs first so the activity result is set, and syncAfterReject
                        // then starts a sync only if auto sync is on.
                        finish();
                        syncAfterReject();
                    }
                });
                builder.show();
            } else {
                // The form id comes from the selected task, but the optional form name comes from
                // the current task. A non-blank name opens the named variant of the rejection
                // form.
                String name = currentTask.getRejectionFormName();
                if (CommonUtils.isBlank(name)) {
                    EventNavigator.getInstance().openRejectionForm(this, selectedTask.getRejectionFormId(), currentTask());
                } else {
                    EventNavigator.getInstance().openRejectionFormNamed(this, selectedTask.getRejectionFormId(), name, currentTask());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsTracker.getInstance().trackRejectionFormNotFound(selectedTask.getRejectionFormId());
        }
    }

    private void hideAcceptReject() {
        this.acceptRejectContainer.setVisibility(View.GONE);
    }

    private void hideDimBackground() {
        FadeAnimator.fadeOut(this.dimBackground).start();
        this.dimBackground.setVisibility(View.GONE);
    }

    private void hideNoNetwork() {
        // INVISIBLE rather than GONE, so the text keeps its place in the layout.
        this.noNetworkText.setVisibility(View.INVISIBLE);
    }

    private void hideProgress(){
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void hideRejectedDetails() {
        rejectedTaskDetails.setVisibility(View.GONE);
    }

    private void hideReassigned() {
        this.reassignedContainer.setVisibility(View.GONE);
    }

    private boolean openedFromLog = false;
    @Override
    protected int getLayout() {
        return R.layout.activity_act_workflow_instance;
    }

    /**
     * Requests the workflow in the background; the result is delivered to requestCallback.
     * @param workflowInstanceIdValue: id sent with the request
     */
    private void loadWorkflow(String workflowInstanceIdValue) {
        // Clears any earlier error text and shows progress before the request is sent.
        hideNoNetwork();
        showProgress();
        cancelPendingRequest();
        // Each call sends a new random request id. initOnCreate passes the task UUID from the
        // intent as the id argument.
        String requestId = UUID.randomUUID().toString();
        this.pendingRequest = this.workflowRequester.getWorkflow(workflowInstanceIdValue, requestId, this.requestCallback);
    }

    /**
     * The toast appears only when startDataSyncIfAuto reports that a sync was started.
     */
    private void triggerSync() {
        if (new SyncStarter().startDataSyncIfAuto()) {
            AppHelpers.showToast(this, "Syncing data");
        }
    }

    /**
     * Handles the accept button. It marks the selected task DRAFT in three stores through one data
     * manager, which is opened with initCacheHelper and closed afterwards. It then updates the
     * in-memory status and reselects the same row, so the fragment is rebuilt as a draft with
     * forceCreatorFieldCreation set to true.
     */
    private void saveAsDraft() {
        int selectedPosition = taskAdapter.getSelectedPosition();
        TaskRecord selectedTask = taskAt(selectedPosition);
        AndromedaDataManager dataManager = new AndromedaDataManager(this);
        dataManager.initCacheHelper();
        dataManager.saveTaskWithStatus(selectedTask, "DRAFT");

        dataManager.updateCurrentTaskStatus(selectedTask.getLocalId(), "DRAFT");
        dataManager.setRecordStatus(selectedTask.getFormName(), "DRAFT");
        dataManager.close();
        hideAcceptReject();
        selectedTask.setStatus("DRAFT");
        this.forceCreatorFieldCreation = true;
        onTaskSelected(taskAdapter.getSelectedPosition());
    }

    private void acceptOrRejectTask() {
        int selectedPosition = taskAdapter.getSelectedPosition();
        TaskRecord selectedTask = taskAt(selectedPosition);
        TaskRecord currentTask = currentTask();
        if (selectedTask.getTaskId().equals(currentTask.getTaskId())) {
            selectedTask = nextTask(selectedPosition);
        }
        if ("REJECT".equals(selectedTask.getStatus())) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle(R.string.title_error);
            builder.setMessage(R.string.msg_you_cannot_reject_already_rejected_task);
            builder.setNegativeButton(R.string.ok, null);
            builder.show();
        } else if (("TODO".equals(selectedTask.getStatus())) || ("DRAFT".equals(selectedTask.getStatus())) || !selectedTask.isInternalRequest()) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle(R.string.title_error);
            builder.setMessage(R.string.msg_you_cannot_reject_this_task);
            builder.setNegativeButton(R.string.ok, null);
            builder.show();
        } else {
            rejectTask(selectedTask, currentTask);
        }
    }

    /**
     * The selected task's result status holds the id of the task it was reassigned to. A null or
     * empty value shows a warning. Otherwise the first task with that id opens its rejection
     * comment, and with no match nothing happens.
     */
    private void reassignTask() {
        int selected = taskAdapter.getSelectedPosition();
        TaskRecord taskRecord = taskAt(selected);
        if (taskRecord.getResultStatus() == null || taskRecord.getResultStatus().equals("")) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.title_warning));
            builder.setMessage(R.string.msg_this_task_is_not_reassigned);
            builder.setNegativeButton(getString(R.string.ok), null);
            builder.show();
            return;
        }
        for (TaskRecord task : this.tasks) {
            if (task.getTaskId().equals(taskRecord.getResultStatus())) {
                openRejectionComment(task);
                return;
            }
        }
    }

    /**
     * The thumbnail URL is BASE_URL followed by the form's thumbnail path, with ic_default_form as
     * the placeholder. The timestamp view shows the section name.
     */
    private void bindAssetHeader(AssetFormObject assetForm) {
        ImageLoader.getInstance().loadUrlInto(AppHelpers.BASE_URL + assetForm.getThumbnail(), R.drawable.ic_default_form, this.assetImage);
        this.assetTitleText.setText(assetForm.getTitle());
        this.assetSubtitleText.setText(assetForm.getSubtitle());
        this.assetTimestampText.setText(assetForm.getSectionName());
    }

    /**
     * renderWorkflow reads the field assigned here, so the assignment must come first.
     */
    private void setWorkflow(WorkflowInstance workflowInstance) {
        this.workflowInstance = workflowInstance;
        renderWorkflow();
    }

    /**
     * The views must already be found by initOnCreate. Accept saves a draft, reject checks whether
     * rejection is allowed, the reassigned button opens the linked comment, and tapping the asset
     * header opens the tracking fragment.
     */
    private void setClickListeners() {
        this.rejectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                acceptOrRejectTask();
            }
        });
        this.acceptButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                saveAsDraft();
            }
        });
        this.reassignedViewCommentButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                reassignTask();
            }
        });
        assetHeaderLayout.setOnClickListener(view -> {
            showTrackingFragment();
        });
    }

    /**
     * With showAccept false, the accept button is hidden and the text switches to the reject-only
     * description.
     */
    private void showAcceptReject(boolean showAccept) {
        this.acceptRejectContainer.setVisibility(View.VISIBLE);
        if (showAccept) {
            this.acceptButton.setVisibility(View.VISIBLE);
            this.acceptRejectDescText.setText(R.string.workflow_task_accept_reject_desc_text);
            return;
        }
        this.acceptButton.setVisibility(View.GONE);
        this.acceptRejectDescText.setText(R.string.workflow_task_reject_desc_text);
    }

    /**
     * Collapses the sheet at once, then after 200 ms shows the asset form's tracking fragment,
     * passing the asset form's uid and title as arguments. It uses the tag "FRAG_FORM" like task
     * fragments, so it replaces whichever task fragment is open. commitAllowingStateLoss lets the
     * delayed commit run even after the activity state has been saved. It needs assetForm, which
     * renderWorkflow sets.
     */
    private void showTrackingFragment() {
        handler.postDelayed(() -> {
            Fragment tracking_af = new AfoFormFragment();
            Bundle bundle = new Bundle();

            bundle.putString("com.cysavex.args.AFO_ID", assetForm.getUid());
            bundle.putString("com.cysavex.args.TOOLBAR_TITLE", assetForm.getTitle());
            tracking_af.setArguments(bundle);

            hideAcceptReject();

            toolbarTitle.setText(assetForm.getTitle());

            hideRejectedDetails();
            hideAcceptReject();
            hideReassigned();


            ActionLogger.logWorkflow("Loading Tracking history Asset Object (FragAFOForm): " + assetForm.getUid());
            tracking_af.setArguments(bundle);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.containerActWorkFlowInstance, tracking_af, "FRAG_FORM");
            transaction.commitAllowingStateLoss();
        }, 200);
        hideBottomSheet();
    }

    /**
     * Row 0 is the current task after the list is reversed in renderWorkflow.
     */
    private void showFirstTask() {
        onTaskSelected(0);
    }

    private void showDimBackground() {
        this.dimBackground.setVisibility(View.VISIBLE);
        FadeAnimator.fadeIn(this.dimBackground).start();
    }

    /**
     * Errors that ErrorHandler reports as handled stop here. Status 404 or 4 opens a dialog that
     * cannot be cancelled by back or an outside touch and finishes the activity on OK. Every other
     * status ends with the exception's message shown in noNetworkText.
     */
    private void showError(ApiException e) {
        if (!ErrorHandler.handleCommonError(e, this)) {
            if (-4 == e.getStatusCode()) {
                this.noNetworkText.setText(R.string.error_unable_to_download_tracking_history);
                this.noNetworkText.setVisibility(View.VISIBLE);
            }
            if (404 == e.getStatusCode() || 4 == e.getStatusCode()) {
                AlertDialog alertDialog = DialogUtils.showMessageDialog(this, e, getResources().getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        ActWorkflowInstance.this.finish();
                    }
                });
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
                this.noNetworkText.setVisibility(View.INVISIBLE);
                return;
            }
            this.noNetworkText.setText(e.getMessage());
            this.noNetworkText.setVisibility(View.VISIBLE);
        }
    }

    private void showProgress(){
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The button label follows the same rule as reassignedButtonLabel: "rejection details" when
     * the record names a rejection form, "view comment" otherwise. The click opens
     * openRejectionComment for this record.
     */
    private void showRejectionDetails(TaskRecord record) {
        TextView details = (TextView) findViewById(R.id.actWorkFlowInstanceTaskRejectionDetails);
        Button viewComment = (Button) findViewById(R.id.actWorkFlowInstanceTaskRejectionViewComment);
        details.setText(getString(R.string.task_rejected_by_user_name, record.getTrackingRef()));
        String title = getString(R.string.title_view_comment);
        if (!CommonUtils.isBlank(record.getRejectionFormName())) {
            title = getString(R.string.title_rejection_details);
        }
        viewComment.setText(title);
        viewComment.setOnClickListener(view -> openRejectionComment(record));
        this.rejectedTaskDetails.setVisibility(View.VISIBLE);
    }

    /**
     * Labels the button from the task whose id equals the record's result status. The container is
     * made visible even when no task matches or an argument is null.
     */
    private void updateReassignedButton(TaskRecord record, WorkflowInstance workflowInstance) {
        if (record != null && workflowInstance != null) {
            for (TaskRecord task : workflowInstance.getTasks()) {
                if (record.getResultStatus().equals(task.getTaskId())) {
                    this.reassignedViewCommentButton.setText(reassignedButtonLabel(task));
                    break;
                }
            }
        }
        this.reassignedContainer.setVisibility(View.VISIBLE);
    }

    private void syncAfterReject() {
        triggerSync();
    }

    /**
     * A record with no rejection form name shows its tracking code, which the comment dialog
     * stores as the rejection comment, in a dialog. Otherwise the asset form of the rejection form
     * is opened by uid.
     */
    private void openRejectionComment(TaskRecord record) {
        if (CommonUtils.isBlank(record.getRejectionFormName())) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle(R.string.title_rejection_comment);
            builder.setMessage(record.getTrackingCode());
            builder.setNegativeButton(R.string.ok, null);
            builder.show();
            return;
        }
        EventNavigator.getInstance().openAssetForm(this, record.getRejectionForm().getUid());
    }

    /**
     * Collapses the sheet and fades out the dim overlay. It is a no-op before initOnCreate has set
     * sheetBehavior.
     */
    public void hideBottomSheet() {
        if (sheetBehavior == null) {
            return;
        }

        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        hideDimBackground();
    }

    public String reassignedButtonLabel(TaskRecord reassignedTo) {
        String label = getString(R.string.title_view_comment);
        if (!CommonUtils.isBlank(reassignedTo.getRejectionFormName())) {
            label = getString(R.string.title_rejection_details);
        }
        return label;
    }

    /**
     * Requires workflowInstance to be set. When the activity was opened from the log, handleResult
     * clears the task record after the first render, so later calls return null.
     */
    public TaskRecord currentTask() {
        return this.workflowInstance.getTaskRecord();
    }

    @Override
    public void onFormCancelled() {
        int selectedPosition = taskAdapter.getSelectedPosition();
        TaskRecord selectedTask = taskAt(selectedPosition);
        DataSyncHelper.deleteForm(selectedTask.getTaskId());
        finish();
    }

    @Override
    public void finish() {
        if (workflowInstance != null) {
            Intent intent = new Intent();
            intent.putExtra("com.cysavex.extras.WORKFLOW_ASSET_TITLE", this.workflowInstance.getFormRecord().getTitle());
            this.setResult(RESULT_CANCELED, intent);
        }

        super.finish();
    }

    @Override
    public void onTaskSaved(TaskRecord record, String status) {
        DraftManager.updateStatus(this, record, status);
        if ("DONE".equals(status)) {
            AppPreferences appPreferences = new AppPreferences(this);
            if (appPreferences.isOnlineMode()) { // online mode
                if (AppHelpers.isNetworkConnected()) {
                    finish();
                } else {
                    final androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(this);
                    dialog.setTitle(Cysavex.getContext().getString(R.string.title_alert));
                    dialog.setMessage("Task has been saved successfully and is Ready to Sync. It will be synced when device connects to Internet");
                    dialog.setPositiveButton(getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    dialog.setCancelable(false);
                    final androidx.appcompat.app.AlertDialog alertDialog = dialog.show();
                    alertDialog.setCanceledOnTouchOutside(false);
                }
            } else { // offline mode
                DialogFactory.buildRecordStoredDialog(this,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(ActWorkflowInstance.this, ActSettings.class);
                                startActivity(intent);
                                finish();
                            }
                        },
                        (dialog, which) -> finish()
                );
            }
        } else if ("DRAFT".equals(status)) {
            AppHelpers.showToast(this, "Task Drafted");
            finish();
        }
    }

    /**
     * Opens the sheet half-expanded and fades in the dim overlay. It does nothing while
     * sheetBehavior is null.
     */
    public void showBottomSheet() {
        if (sheetBehavior == null) {
            return;
        }
        sheetBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
        showDimBackground();
    }

    @Override
    protected void initOnCreate() {
        /**
         * Log Start Step
         **/
        logStep("init or create start");

        /**
         *  Getting workflow instance id and task uuid
         */
        Intent intent = getIntent();
        workflowInstanceId = intent.getExtras().getString("com.cysavex.extras.WIID");
        taskUuid = intent.getExtras().getString("com.cysavex.extras.TASK_UUID");

        // Without this extra, openedFromLog keeps its false default.
        if (intent.getExtras().containsKey("com.cysavex.extras.SHOWING_THIS_ACTIVITY_FROM_LOG"))
            openedFromLog = intent.getExtras().getBoolean("com.cysavex.extras.SHOWING_THIS_ACTIVITY_FROM_LOG");

        ActionLogger.logWorkflowOpen(workflowInstanceId, taskUuid);

        /**
         * Title shown until the workflow has loaded
         */
        String savedTitle = intent.getExtras().getString("com.cysavex.extras.CURRENT_TASK_TITLE");
        // A stored title such as "null: Pump 3" counts as missing, so the toolbar keeps its layout
        // text until the workflow loads.
        if (savedTitle == null || savedTitle.contains("null"))
            savedTitle = "";
        intent.getBooleanExtra("com.cysavex.extras.FETCH_WORKFLOW_ONLINE", false);

        toolbar = (Toolbar) findViewById(R.id.toolBarActWorkFlowInstance);
        setSupportActionBar(toolbar);
        this.toolbarTitle = (TextView) this.toolbar.findViewById(R.id.toolbar_title);

        this.trackingHistoryList = (RecyclerView) findViewById(R.id.recycler_view_tracking_history_bottom_sheet);
        this.trackingHistoryList.setHasFixedSize(false);
        this.progressBar = (ProgressBar) findViewById(R.id.progress_bar_act_workflow_instance);

        this.noNetworkText = (TextView) findViewById(R.id.actWorkFlowInstanceNoNetwork);
        this.acceptRejectContainer = (LinearLayout) findViewById(R.id.actWorkFlowInstanceAcceptRejectContainer);
        this.acceptButton = (Button) findViewById(R.id.actWorkFlowInstanceTaskAccept);
        this.rejectButton = (Button) findViewById(R.id.actWorkFlowInstanceTaskReject);
        this.reassignedViewCommentButton = (Button) findViewById(R.id.actWorkFlowInstanceTaskReassignedViewComment);
        this.rejectedTaskDetails = findViewById(R.id.actWorkFlowInstanceRejectedTaskDetails);
        this.acceptRejectDescText = (TextView) findViewById(R.id.txtAcceptRejectDesc);
        this.reassignedContainer = (LinearLayout) findViewById(R.id.actWorkFlowInstanceTaskReassignedContainer);


        this.layoutManager = new LinearLayoutManager(this);
        this.trackingHistoryList.setLayoutManager(this.layoutManager);

        bottomSheetLayout = (RelativeLayout) findViewById(R.id.bottom_sheet_tracking_history);
        // Assigns the shared static sheetBehavior from this activity's sheet layout.
        sheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);

        this.titleRight = (TextView) findViewById(R.id.title_right);
        this.dimBackground = findViewById(R.id.view_dim_background);
        this.titleLeft = (TextView) findViewById(R.id.title_left);
        this.titleLeft.setText(getString(R.string.title_workflow_history));
        this.titleLeft.setVisibility(View.VISIBLE);


        this.assetImage=(ImageView)findViewById(R.id.imageview_asset);
        this.assetTitleText=(TextView)findViewById(R.id.textview_asset_title);
        this.assetSubtitleText=(TextView)findViewById(R.id.textview_asset_subtitle);
        this.assetTimestampText=(TextView)findViewById(R.id.textview_asset_timestamp);
        this.assetHeaderLayout = (RelativeLayout) findViewById(R.id.relative_layout_asset_header);
        // Only the collapsed state needs work here: it hides the dim overlay, which also covers a
        // sheet that the user drags shut.
        sheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {


            @Override
            public void onStateChanged( View view, int i) {
                if (i == BottomSheetBehavior.STATE_EXPANDED) {
                    return;
                } else if (i == BottomSheetBehavior.STATE_COLLAPSED) {
                    hideDimBackground();
                }

            }

            @Override
            public void onSlide( View view, float v) {

            }
        });

        // Tapping the dim overlay toggles the sheet. From the half-expanded state this collapses
        // it.
        this.dimBackground.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                toggleBottomSheet();
            }
        });


        // Runs on a later turn of the message queue. The history icon is the home button, which
        // onOptionsItemSelected turns into a sheet toggle. When opened from the log, no icon is
        // set.
        this.toolbar.post(new Runnable() {
            public void run() {
                if(!openedFromLog) {
                    Drawable d = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_history, null);
                    toolbar.setNavigationIcon(d);
                }
            }
        });

        if (!CommonUtils.isBlank(savedTitle)) {
            this.toolbarTitle.setText(savedTitle);
        }
        setClickListeners();
        hideAcceptReject();
        loadWorkflow(this.taskUuid);
        logStep("init or create done");
    }

    /**
     * mapResult stores a loaded workflow and its copied values, handleResult renders the workflow
     * and hides progress, and mapError returns the exception unchanged for handleError.
     */
    private TaskHandler<WorkflowInstance, WorkflowInstance, ApiException, ApiException> requestCallback = new TaskHandler<WorkflowInstance, WorkflowInstance, ApiException, ApiException>() {
        @Override
        public void handleError(ApiException ex) {
            showError(ex);
            hideProgress();
        }

        @Override
        public void handleResult(WorkflowInstance result) {
            logStep("onSuccessUi start");
            if (result != null) {
                // From the log, the first history task is made the task record only for rendering.
                // The record is then cleared and the task id set to 0, so afterwards currentTask()
                // returns null and a row is current only if its local id is 0.
                if(openedFromLog) {
                    TaskRecord taskRecord = result.getTasks().get(0);
                    result.setTaskRecord(taskRecord);
                    setWorkflow(result);
                    result.setTaskRecord(null);
                    result.setTaskId(0);
                }else {
                    setWorkflow(result);
                }
            }

            // Progress is hidden even when the result is null.
            hideProgress();
            logStep("onSuccessUi done");
        }

        @Override
        public WorkflowInstance mapResult(WorkflowInstance result) {
            logStep("onSuccessBackground");
            if (result != null) {
                // Only loaded results are persisted. Their copied field values are saved with
                // foreign keys disabled, and the keys are re-enabled only when the disable call
                // returned a non-blank key.
                if (result.isLoaded()) {
                    result.persist(Cysavex.getContext());
                    ActionLogger.logWorkflow("Workflow Saved");
                    AssetFormObject afo = result.getFormRecord();
                    ActionLogger.logWorkflow("Workflow Asset Form object: "+afo.getFieldValueJson());
                    if(afo != null){
                        if(afo.getCopiedValues() != null){
                            // Store the copied field values
                            AndromedaDataManager dataManager = new AndromedaDataManager(getApplicationContext());
                            dataManager.initCacheHelper();
                            String LAST_TRANSFER_KEY = dataManager.disableForeignKeys();

                            for(Map.Entry<String, String> it : afo.getCopiedValues().entrySet()) {
                                // Each copied entry is stored under the form object's id and uid,
                                // with the entry key as the field key.
                                DataStoreFactory.getStore().saveValue(true, afo.getId(), afo.getUid(), it.getKey(), it.getValue());
                            }

                            if(!CommonUtils.isBlank(LAST_TRANSFER_KEY))
                                dataManager.enableForeignKeys(LAST_TRANSFER_KEY);

                            dataManager.close();
                            // Clearing the copied values after storing them keeps this object from
                            // storing them a second time.
                            afo.clearCopiedValues();
                        }
                    }
                }
                logStep("onSuccessBackground done");
                return result;
            }
            return null;
        }

        @Override
        public ApiException mapError(ApiException ex) {
            return ex;
        }
    };

    /**
     * Builds the task list, header and adapter from workflowInstance and then selects row 0. It
     * must run before anything uses tasks, assetForm or taskAdapter.
     */
    public void renderWorkflow() {

        AnalyticsTracker.getInstance().trackTaskAcceptWait(AnalyticsKeys.finished);

        this.assetForm = this.workflowInstance.getFormRecord();
        this.tasks = new ArrayList();
        ArrayList<TaskRecord> tempTasks = new ArrayList();
        ArrayList<TaskRecord> allTasks = new ArrayList<>(this.workflowInstance.getTasks());
        // The current task record is appended after the history and the list is reversed, so the
        // current task is row 0. For example, history [A, B] with current C gives [C, B, A].
        // From the log, the task record is the first history task; it is moved, not listed twice.
        if (openedFromLog)
            allTasks.remove(this.workflowInstance.getTaskRecord());
        allTasks.add(this.workflowInstance.getTaskRecord());
        for (int i = allTasks.size() - 1; i >= 0; i--) {
            this.tasks.add(allTasks.get(i));
        }
        TaskRecord reportedTask = this.workflowInstance.getTaskRecord();
        // Outside log mode, a missing task record shows a toast and closes the activity before
        // anything else is bound.
        if (reportedTask == null) {
            if(!openedFromLog) {
                new ToastHelper(this).showShortMessage("Task is not available.");
                finish();
                return;
            }
        }
        // The title is "<report name>: <asset title>", for example "Inspection: Pump 3". A null
        // report name falls back to the localized task title.
        String reportName = reportedTask.getReportName() == null ? getString(R.string.title_task) : reportedTask.getReportName();
        this.title = String.format("%s: %s", reportName, this.assetForm.getTitle());
        this.toolbarTitle.setText(this.title);
        bindAssetHeader(this.assetForm);
        currentTask();
        AndromedaDataManager dataManager = new AndromedaDataManager(this);
        dataManager.initCacheHelper();
        // When the stored form and the asset's field JSON both exist, the image URL found through
        // the stored last-visit prompt replaces the thumbnail.
        FormItem mRItem = dataManager.getStoredForm(this.assetForm.getId());
        if(mRItem != null && !CommonUtils.isBlank(this.assetForm.getFieldValueJson())){
            String url = CommonUtils.getImageUrl(mRItem.getLastVisitPrompt(), this.assetForm.getFieldValueJson());
            if(url != null)
                this.assetForm.setThumbnail(url);
        }
        dataManager.close();
        this.taskAdapter = new TrackingHistoryAdapter(this, this.assetForm, this.tasks);

        this.trackingHistoryList.setAdapter(this.taskAdapter);
        this.titleRight.setVisibility(View.VISIBLE);
        this.titleRight.setText(getString(R.string.task_completed, Integer.valueOf(countCompletedTasks())));
        showFirstTask();
    }

    @Override
    public void onTaskSelected(final int pos) {
        this.taskAdapter.setSelectedPosition(pos);
        handler.postDelayed(() -> {
            hideReassigned();
            hideRejectedDetails();
            boolean isCurrentTask = false;
            // A row is the current task when its local id equals the instance's task id.
            if (workflowInstance.getTaskId() == taskAt(pos).getLocalId()) {
                isCurrentTask = true;
            }
            TaskRecord currentTask = currentTask();
            TaskRecord selectedTask = taskAt(pos);
            long taskId = taskAt(pos).getLocalId();
            boolean shouldSkip = false;
            if ("TODO".equals(selectedTask.getStatus())) {
                if (pos + 1 < tasks.size()) {
                    TaskRecord nextTask = tasks.get(pos + 1);
                    showAcceptReject(true);
                    if ("DONE".equals(nextTask.getStatus()) && nextTask.isInternalRequest()) {
                        selectedTask = nextTask(pos);
                        taskId = nextTask.getLocalId();
                        isCurrentTask = false;
                        shouldSkip = true;
                    }
                }
            }

            Bundle bundle = new Bundle();
            String title = selectedTask.getReportName() == null ? "Task"
                    : selectedTask.getReportName();
            Fragment fragment = null;


            Object[] formTemplate = {title, assetForm.getTitle()};

            ActionLogger.logWorkflow("Loading task type: "+selectedTask.getTaskPriority());
            String titlePattern = "";
            // fill_form, assign_task_fill_form and start open a FormFragment titled "%s: %s",
            // which passes the task id swapped in above. assign_task opens an AssignTaskFragment
            // titled from a string resource and always passes the selected row's own local id. Any
            // other priority leaves the fragment null, which leads to the not-supported dialog.
            switch (selectedTask.getTaskPriority()) {
                case "fill_form":
                case "assign_task_fill_form":
                case "start":
                    fragment = new FormFragment();
                    bundle.putBoolean("com.cysavex.args.IS_CURRENT_TASK", isCurrentTask);
                    bundle.putBoolean("com.cysavex.args.ARG_CONSIDER_FORCE_CREATOR_FIELD_CREATION", forceCreatorFieldCreation);
                    bundle.putLong("com.cysavex.args.TASK_ID", taskId);
                    bundle.putLong("com.cysavex.args.WORKFLOW_INSTANCE_ID", workflowInstance.getRecordId());
                    titlePattern = "%s: %s";
                    if(toolbarTitle.getText() != null)
                        bundle.putString("com.cysavex.args.TOOLBAR_TITLE", toolbarTitle.getText().toString());
                    else
                        bundle.putString("com.cysavex.args.TOOLBAR_TITLE", "");
                    // From the log, the fragment reports form events back to this activity.
                    if(openedFromLog)
                        ((FormFragment) fragment).setFormCallback(this);
                    break;
                case "assign_task":
                    fragment = new AssignTaskFragment();
                    bundle.putString("ACTION", actionForTask(selectedTask));
                    bundle.putBoolean("com.cysavex.args.IS_CURRENT_TASK", isCurrentTask);
                    bundle.putLong("com.cysavex.args.TASK_ID", taskAt(pos).getLocalId());
                    bundle.putLong("com.cysavex.args.WORKFLOW_INSTANCE_ID", workflowInstance.getRecordId());
                    bundle.putLong("com.cysavex.args.ASSET_FORM_OBJECT_ID", assetForm.getId());
                    bundle.putString("com.cysavex.args.ASSET_FORM_TITLE",""+assetForm.getTitle());
                    titlePattern = getString(R.string.msg_assign_task_for);
            }
            // The arguments are the report name (or "Task") and the asset title. For an
            // unsupported priority the pattern is empty, so the title is empty. A non-blank tct
            // text on the task form replaces either result.
            title = String.format(titlePattern, formTemplate);
            if(!CommonUtils.isBlank(selectedTask.getTaskForm().getTctText())){
                title = selectedTask.getTaskForm().getTctText();
            }
            toolbarTitle.setText(title);
            if (fragment == null) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                builder.setTitle(R.string.title_task_not_supported);
                builder.setMessage(R.string.msg_this_task_cannot_be_rendered);
                builder.setNegativeButton(R.string.alert_dialog_ok, null);
                builder.show();
            } else {
                if (!shouldSkip) {
                    if (("TODO".equals(selectedTask.getStatus()) || "DONE".equals(selectedTask.getStatus())) && currentTask != null && !"REJECT".equals(currentTask.getStatus()) && !"DONE".equals(currentTask.getStatus()) && selectedTask.isInternalRequest()) {
                        showAcceptReject("TODO".equals(selectedTask.getStatus()));
                        hideRejectedDetails();
                        bundle.putBoolean("com.cysavex.ARG_SHOW_DRAFT_SUBMIT_CONTAINER", false);
                    } else if ("REJECT".equals(selectedTask.getStatus())) {
                        showRejectionDetails(selectedTask);
                        bundle.putBoolean("com.cysavex.ARG_SHOW_DRAFT_SUBMIT_CONTAINER", false);
                        hideAcceptReject();
                    } else if ("DONE".equals(selectedTask.getStatus())) {
                        hideRejectedDetails();
                        bundle.putBoolean("com.cysavex.ARG_SHOW_DRAFT_SUBMIT_CONTAINER", false);
                        bundle.putBoolean("com.cysavex.ARG_SHOW_EDIT_TASK", isCurrentTask);
                    } else {
                        hideRejectedDetails();
                        bundle.putBoolean("com.cysavex.ARG_SHOW_DRAFT_SUBMIT_CONTAINER", true);
                        hideAcceptReject();
                    }
                    // The reassigned panel depends on the result status, which holds the id of the
                    // task this one was reassigned to (see reassignTask).
                    if (selectedTask.getResultStatus() != null && (!selectedTask.getResultStatus().equals("") || selectedTask.getResultStatus().equals("null"))) {
                        updateReassignedButton(selectedTask, this.workflowInstance);
                    } else {
                        hideReassigned();
                    }
                }
                fragment.setArguments(bundle);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Uses the same tag as the tracking fragment, so only one of them occupies the
                // container at a time.
                transaction.replace(R.id.containerActWorkFlowInstance, fragment, "FRAG_FORM");
                transaction.commitAllowingStateLoss();


            }
        }, 200);
        hideBottomSheet();
    }

    /**
     * When set, back presses that do not close the sheet go to this listener.
     */
    public void setNavigator(UpdateListener navigator) {
        this.navigator = navigator;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123) {
            if (this.workflowInstance == null) {
                return;
            }
            if (data == null) {
                return;
            }
            switch (resultCode) {
                case 1:
                    if (data.getBooleanExtra("DRAFT", false) && data.hasExtra("com.cysavex.DATA_REJECT_ASSET_FORM_OBJECT_ID")) {
                        String assetFormObjectId = data.getStringExtra("com.cysavex.DATA_REJECT_ASSET_FORM_OBJECT_ID");
                        workflowInstance.getTaskRecord().setRejectionFormName(assetFormObjectId);
                        workflowInstance.persist(this);
                        return;
                    }
                    return;
                case 2:
                    if (data.hasExtra("com.cysavex.DATA_REJECT_ASSET_FORM_OBJECT_ID")) {
                        String rejectionObjectId = data.getStringExtra("com.cysavex.DATA_REJECT_ASSET_FORM_OBJECT_ID");
                        int position = taskAdapter.getSelectedPosition();
                        TaskRecord selectedTask = taskAt(position);
                        TaskRecord currentTask = currentTask();
                        // Same target rule as the comment dialog: if the selected row is the
                        // current task, the row below it is rejected instead.
                        if (selectedTask == currentTask) {
                            selectedTask = nextTask(position);
                        }
                        currentTask.setTrackingRef("You");
                        currentTask.setTrackingCode("");
                        currentTask.setStatus("REJECT");
                        currentTask.setDraftNote(selectedTask.getTaskId());
                        currentTask.setRejectionFormName(rejectionObjectId);
                        currentTask.save(this);
                        finish();
                        syncAfterReject();
                        return;
                    }
                    return;
                case 3:
                    this.workflowInstance.getTaskRecord().setRejectionFormName("");
                    this.workflowInstance.persist(this);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only the fully expanded state is checked here. A half-expanded sheet lets the back press
        // pass on to the navigator or the default handling.
        if (sheetBehavior != null && sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            hideBottomSheet();
        } else if (this.navigator != null) {
            this.navigator.handleBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the fetch so its callback does not run against a destroyed activity.
        cancelPendingRequest();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button carries the history icon and toggles the sheet. The item still goes on
        // to the superclass.
        if(item.getItemId() == android.R.id.home){
            toggleBottomSheet();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public AssetFormObject getFormRecord() {
        return this.workflowInstance.getFormRecord();
    }

    @Override
    public boolean isActive() {
        return !openedFromLog;
    }


    /**
     * Writes the message at info level under a fixed tag.
     */
    public void logStep(String message){
        Log.i("Act Workflwo Instance", message);
    }

    /**
     * Any state other than half-expanded, including fully expanded, opens the sheet to half.
     * Half-expanded collapses it. It needs sheetBehavior, which initOnCreate sets.
     */
    public void toggleBottomSheet(){
        if(sheetBehavior.getState() != BottomSheetBehavior.STATE_HALF_EXPANDED) {
            showBottomSheet();
        }else {
            hideBottomSheet();
        }
    }
}
