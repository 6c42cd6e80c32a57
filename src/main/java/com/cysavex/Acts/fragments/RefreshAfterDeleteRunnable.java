/*
 * Runs on the UI thread after a deletion: reloads the list with the host's current query, toasts
 * the deleted count, notifies the host and ends the selection action mode.
 */
package com.cysavex.Acts.fragments;

class RefreshAfterDeleteRunnable implements Runnable {
    final DeleteWorker worker;

    RefreshAfterDeleteRunnable(DeleteWorker worker) {
        this.worker = worker;
    }

    @Override
    public void run() {
        TaskListFragment host = worker.confirmListener.taskAction.fragment;
        host.reload(host.host.getQuery());
        worker.toast.showShortMessage(worker.confirmListener.records.size() + " record(s) deleted");
        host.host.onRecordsDeleted();
        host.actionMode.finishActionMode();
    }
}
