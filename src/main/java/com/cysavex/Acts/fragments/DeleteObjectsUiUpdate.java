package com.cysavex.Acts.fragments;

import app.model.Trip;

/**
 * Removes deleted rows from the list, or reloads it fully when any row was not a draft or done
 * record.
 */
class DeleteObjectsUiUpdate implements Runnable {
    final DeleteObjectsTask task;

    DeleteObjectsUiUpdate(DeleteObjectsTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        boolean reload = false;
        for (Trip record : task.confirm.selected) {
            // Rows of other or missing status cannot just be removed locally, so the loop stops
            // and a full reload rebuilds the list.
            if (record.getStatus() == null || !record.getStatus().equals("DRAFT") && !record.getStatus().equals("DONE")) {
                reload = true;
                break;
            }
            task.confirm.action.fragment.records.remove(record);
        }
        ObjectListFragment frag = task.confirm.action.fragment;
        if (reload) {
            frag.reloadList(frag.host.getQuery());
        } else {
            frag.adapter.notifyDataSetChanged();
        }
        task.toast.showShortMessage(task.confirm.selected.size()+" record(s) deleted");
        frag.host.refreshAfterDelete();
        frag.actionMode.finishActionMode();
    }
}
