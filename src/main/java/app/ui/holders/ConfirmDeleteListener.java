/*
 * Carries out a confirmed child record delete for the holder and widget captured by
 * RemoveItemListener. It deletes the record by uid from the store and writes it back as a draft
 * tagged with the child form's id. It then removes the uid from the widget value and the row from
 * childRecords, renumbers, revalidates and refreshes the holder's views, and finally reloads the
 * list from the store.
 */
package app.ui.holders;

import android.content.DialogInterface;

import app.database.AndromedaDataManager;
import app.form.state.FormUtils;
import app.form.widget.ChildRecordsField;
import app.model.Stop;

import java.util.ArrayList;
import java.util.List;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final int position;
    final Stop stop;
    final RemoveItemListener removeListener;

    ConfirmDeleteListener(RemoveItemListener removeListener, Stop stop, int position) {
        this.removeListener = removeListener;
        this.stop = stop;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AndromedaDataManager dataManager = new AndromedaDataManager(this.removeListener.holder.itemView.getContext());
        dataManager.initCacheHelper();
        dataManager.deleteRecordByUid(this.stop.getUid());
        List<Stop> stops = new ArrayList<>();
        stops.add(this.stop);
        dataManager.saveDraftFormsWithTag(stops, removeListener.holder.formItem.getAssetFormId() + "");
        dataManager.close();
        // The value is rewritten before the final loadChildRecords, which rebuilds the list from
        // that value.
        this.removeListener.holder.removeChildRecord(this.stop.getUid(), this.removeListener.widget);
        this.removeListener.holder.childRecords.remove(this.position);
        FormUtils.updateRecordNumbers(this.removeListener.holder.formItem, this.removeListener.holder.childRecords, this.position);
        // Validation runs before the mandatory and empty-state refresh so both read the new
        // result.
        this.removeListener.widget.validate();
        this.removeListener.holder.setMandatoryState(this.removeListener.widget.isRequired(), this.removeListener.widget.isEmpty());
        this.removeListener.holder.updateEmptyState(this.removeListener.widget.getValidationResult());
        this.removeListener.holder.adjustListHeight();
        RemoveItemListener removeItemListener = this.removeListener;
        removeItemListener.holder.loadChildRecords((ChildRecordsField) removeItemListener.widget, this.removeListener.holder.itemView.getContext());
    }
}
