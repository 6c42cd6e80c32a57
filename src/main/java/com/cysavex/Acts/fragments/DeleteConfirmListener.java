package com.cysavex.Acts.fragments;

import android.content.DialogInterface;

import app.model.Trip;
import app.util.ToastHelper;
import app.core.callbacks.TaskExecutor;

import java.util.List;

/**
 * On confirm, tells the user and runs deletion off the main thread.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DeleteObjectsAction action;
    final List<Trip> selected;

    DeleteConfirmListener(DeleteObjectsAction act, List<Trip> selected) {
        this.action = act;
        this.selected = selected;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ToastHelper toast = new ToastHelper(action.fragment.getActivity());
        // The count is the selection at confirm time, which is also what gets deleted.
        toast.showShortMessage("Deleting "+selected.size()+" record(s) in background");
        TaskExecutor.getInstance().submit(new DeleteObjectsTask(this, toast));
    }
}
