/*
 * Handles a delete tap on a child record by showing a confirmation dialog whose confirm action is
 * a ConfirmDeleteListener for that row.
 */
package app.ui.holders;

import app.adapters.ChildRecordAdapter;
import app.form.widget.BaseWidget;
import app.form.widget.ChildRecordsField;
import app.model.Stop;
import app.util.CommonUtils;
import app.util.DialogFactory;

class RemoveItemListener implements ChildRecordAdapter.OnDeleteListener {
    final ChildRecordHolder holder;
    final BaseWidget widget;

    RemoveItemListener(ChildRecordHolder holder, BaseWidget widget) {
        this.holder = holder;
        this.widget = widget;
    }

    @Override
    public void onDeleteClick(int position) {
        Stop stop = this.holder.childRecords.get(position);
        // Aborts only when the field names a delete function, an action listener exists, and that
        // listener's onItemResult for the function, position and uid returns false.
        if (!(CommonUtils.isBlank(((ChildRecordsField) this.widget).getDeleteFunction()) || this.holder.actionListener == null || ((Boolean) this.holder.actionListener.onItemResult(((ChildRecordsField) this.widget).getDeleteFunction(), this.holder.getAdapterPosition(), stop.getUid())).booleanValue())) {
            return;
        }
        // Dialog title: the form name alone, or for example "Inspection: Pump 2" when the record
        // has a title.
        DialogFactory.buildDeleteDialog(this.holder.itemView.getContext(), new ConfirmDeleteListener(this, stop, position), CommonUtils.isBlank(stop.getAssetFormObject().getTitle()) ? this.holder.formItem.getFormName() : this.holder.formItem.getFormName() + ": " + stop.getAssetFormObject().getTitle());
    }
}
