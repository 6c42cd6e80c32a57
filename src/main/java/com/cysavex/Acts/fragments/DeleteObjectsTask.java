/*
 * Background half of record deletion: run deletes the confirmed rows through the fragment, shows
 * the syncing message, then posts DeleteObjectsUiUpdate to the activity's UI thread so the list
 * and adapter change there.
 */
package com.cysavex.Acts.fragments;

import com.cysavex.Utilities.sync.SyncStarter;

import app.util.ToastHelper;

import java.util.Objects;

class DeleteObjectsTask implements Runnable {
    final DeleteConfirmListener confirm;
    final ToastHelper toast;

    DeleteObjectsTask(DeleteConfirmListener confirm, ToastHelper toast) {
        this.confirm = confirm;
        this.toast = toast;

    }

    @Override
    public void run() {
        ObjectListFragment frag = confirm.action.fragment;
        frag.deleteRecords(confirm.selected);
        SyncStarter syncStarter = new SyncStarter();
        syncStarter.showSyncingDataMessage(frag.host.getApp(), frag.requireActivity());
        Objects.requireNonNull(frag.requireActivity()).runOnUiThread(new DeleteObjectsUiUpdate(this));
    }
}
