/*
 * Delete entry of the list's contextual menu: perform receives the selected rows and shows a
 * confirm dialog that names the fragment's assetName, handing the rows to DeleteConfirmListener.
 */
package com.cysavex.Acts.fragments;

import com.cysavex.R;

import app.actionmode.ListActionMode;
import app.model.Trip;
import app.util.DialogFactory;

import java.util.List;

class DeleteObjectsAction extends ListActionMode.SelectionAction<Trip> {
    final ObjectListFragment fragment;

    DeleteObjectsAction(ObjectListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void perform(List<Trip> items) {
        DialogFactory.buildDeleteDialogWithMessage(fragment.requireActivity(), new DeleteConfirmListener(this, items),
                String.format(fragment.getString(R.string.dialog_message_delete_frag_objects), fragment.assetName));
    }
}
