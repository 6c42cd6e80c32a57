package com.cysavex.Acts.fragments;

import android.content.DialogInterface;

import app.util.ToastHelper;
import app.core.callbacks.TaskExecutor;

import java.util.List;

/**
 * On confirmation, deletes the captured selection on a background executor and reports the count.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DeleteAction action;
    final List records;

    DeleteConfirmListener(DeleteAction action, List records) {
        this.action = action;
        this.records = records;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ToastHelper helper = new ToastHelper(action.fragment.getContext());
        helper.showShortMessage("Deleting " + records.size() + " record(s) in background");
        TaskExecutor.getInstance().submit(new DeleteWorker(this, helper));
    }
}
