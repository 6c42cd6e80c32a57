/*
 * Contextual-menu delete action for the task list. For the selected places it opens a
 * delete-confirmation dialog whose listener keeps both this action and the selection, so the
 * fragment can be reached later.
 */
package com.cysavex.Acts.fragments;

import com.cysavex.R;

import app.actionmode.ListActionMode;
import app.model.Place;
import app.util.DialogFactory;

import java.util.List;

class DeleteAction extends ListActionMode.SelectionAction<Place> {
    final TaskListFragment fragment;

    DeleteAction(TaskListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void perform(List<Place> selected) {
        DialogFactory.buildDeleteDialogWithMessage(fragment.getActivity(), new DeleteConfirmListener(this, selected), String.format(fragment.getString(R.string.dialog_message_delete_task_objects)));
    }
}
