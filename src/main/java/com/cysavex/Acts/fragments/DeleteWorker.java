/*
 * Runnable that deletes the confirmed records through the fragment reached via the confirm
 * listener, then posts a RefreshAfterDeleteRunnable to the UI thread. requireNonNull throws there
 * if the fragment has no activity by then.
 */
package com.cysavex.Acts.fragments;

import app.util.ToastHelper;

import java.util.Objects;

class DeleteWorker implements Runnable {
    final DeleteConfirmListener confirmListener;
    final ToastHelper toast;

    DeleteWorker(DeleteConfirmListener confirmListener, ToastHelper toast) {
        this.confirmListener = confirmListener;
        this.toast = toast;
    }

    @Override
    public void run() {
        confirmListener.taskAction.fragment.deleteTasks(confirmListener.records);
        Objects.requireNonNull(confirmListener.taskAction.fragment.getActivity()).runOnUiThread(new RefreshAfterDeleteRunnable(this));
    }
}
