/*
 * Runnable that scans the task's widget list for a widget whose identifier equals the popup item's
 * value. On the first match it passes the item's prompt to the task's shortcut handling once and
 * stops. With no match, nothing happens.
 */
package com.cysavex.Acts;

import com.cysavex.Models.PromptList;
import com.cysavex.custom.PopupListWindow;

class AdhocWidgetMatcher implements Runnable {
    final ActAdhocTask task;
    final PopupListWindow.Item callback;

    AdhocWidgetMatcher(ActAdhocTask task, PopupListWindow.Item item) {
        this.task=task;
        this.callback=item;
    }
    @Override
    public void run() {
        for (int i = 0; i < task.widgetManager.getWidgetArrayList().size(); i++) {
            if (callback.getValue().equals(task.widgetManager.getWidgetArrayList().get(i).getIdentifier())) {
                task.handleShortcut(((PromptList.Prompt) callback.getData()), false);
                break;
            }
        }
    }
}
