/*
 * Runnable that opens the given widget at the stored position on the task, reading the task's
 * inline-mode flag when it runs rather than when it is built.
 */
package com.cysavex.Acts;

import app.form.widget.BaseWidget;

class AdhocTaskUpdater implements Runnable {
    final ActAdhocTask task;
    final int position;
    final BaseWidget item;

    AdhocTaskUpdater(ActAdhocTask task, int position, BaseWidget item){
        this.task=task;
        this.position=position;
        this.item=item;
    }
    @Override
    public void run() {
        task.openWidget(task.isInlineMode, position, item);
    }
}
