/*
 * Fills in ActForm's hooks for a task-backed form. loadRecord finds the task and, through it, the
 * form and the record. saveRecord writes a draft, and completeSubmit copies the widget values,
 * marks the task DONE and returns result code 2. The taskId, formItem, record and widgetManager
 * fields it sets and reads are inherited from ActForm.
 */
package com.cysavex.Acts;

import android.content.Intent;
import android.os.Handler;

import com.cysavex.Models.TaskRecord;
import com.cysavex.Widgets.WidgetListManager.WidgetCollection;
import com.cysavex.custom.PopupListWindow;

import app.database.AndromedaDataManager;
import app.form.widget.BaseWidget;
import app.util.DraftManager;

import java.lang.ref.WeakReference;

/**
 * The form of an ad hoc task (CURRENT_TASK_ID) on the form screen: the values are stored as the
 * task's draft, and submitting marks the task DONE. Shortcuts and the first field are opened
 * through AdhocWidgetMatcher and AdhocTaskUpdater.
 */
public class ActAdhocTask extends ActForm {

    private TaskRecord task;

    @Override
    protected boolean loadRecord(Intent intent) {
        // 0 when the extra is missing.
        taskId = intent.getLongExtra("com.cysavex.extras.CURRENT_TASK_ID", 0L);
        AndromedaDataManager dataManager = new AndromedaDataManager(this);
        dataManager.initCacheHelper();
        task = dataManager.getTaskById(taskId);
        if (task != null) {
            formItem = dataManager.getFormById(task.getFormId());
            // The record is looked up by the task's getFormName used as a uid, not by a record id.
            record = dataManager.getAssetFormObjectByUid(task.getFormName());
        }
        dataManager.close();
        // True only when the task, its form and the record were all found.
        return task != null && formItem != null && record != null;
    }

    @Override
    protected void saveRecord() {
        DraftManager.saveAsDraft(this, task, new WeakReference<WidgetCollection>(widgetManager), formItem,
                getIntent().getStringExtra("com.cysavex.extras.CURRENT_WORK_FLOW_INSTANCE_ID"), true);
    }

    @Override
    protected void completeSubmit() {
        // Values are written into the task before the status change, so the DONE task carries the
        // final answers.
        DraftManager.fillFormFromWidgets(task, new WeakReference<WidgetCollection>(widgetManager), formItem, this, true, true);
        DraftManager.updateStatus(this, task, "DONE");
        setResult(2, buildResult(false));
        finish();
    }

    @Override
    protected void openFirstField(BaseWidget widget) {
        // A Handler created here posts to the current thread's looper, so opening the first field
        // waits until the code now running has finished.
        new Handler().post(new AdhocTaskUpdater(this, 0, widget));
    }

    @Override
    protected Runnable shortcutTask(PopupListWindow.Item item) {
        return new AdhocWidgetMatcher(this, item);
    }
}
