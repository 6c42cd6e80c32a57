/*
 * Serves two deletion paths from one dialog listener. Each constructor fills only its own pair of
 * fields and leaves the other pair null, and onClick picks the path by whether taskAction is set.
 * Either way the user sees a short count message at once, while the delete itself is submitted to
 * the shared TaskExecutor instead of running in the click handler.
 */
package com.cysavex.Acts.fragments;

import android.content.DialogInterface;

import app.model.Trip;
import app.util.ToastHelper;
import app.core.callbacks.TaskExecutor;

import java.util.List;

/**
 * On confirm, tells the user and runs deletion off the main thread: selected records through
 * DeleteObjectsTask, or selected tasks (built from a DeleteAction) through DeleteWorker.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DeleteObjectsAction action;
    final List<Trip> selected;
    final DeleteAction taskAction;
    final List records;

    DeleteConfirmListener(DeleteObjectsAction act, List<Trip> selected) {
        this.action = act;
        this.selected = selected;
        this.taskAction = null;
        this.records = null;
    }

    DeleteConfirmListener(DeleteAction action, List records) {
        this.action = null;
        this.selected = null;
        this.taskAction = action;
        this.records = records;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The task path is checked first; when taskAction is null, action and selected must have
        // come from the other constructor.
        if (taskAction != null) {
            ToastHelper helper = new ToastHelper(taskAction.fragment.getContext());
            helper.showShortMessage("Deleting " + records.size() + " record(s) in background");
            TaskExecutor.getInstance().submit(new DeleteWorker(this, helper));
            return;
        }
        ToastHelper toast = new ToastHelper(action.fragment.getActivity());
        toast.showShortMessage("Deleting "+selected.size()+" record(s) in background");
        TaskExecutor.getInstance().submit(new DeleteObjectsTask(this, toast));
    }
}
