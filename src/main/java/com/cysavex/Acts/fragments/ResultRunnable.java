/*
 * Runnable that, when run, passes the task item's data, cast to PromptList.Prompt, to the owner's
 * handleShortcut with false.
 */
package com.cysavex.Acts.fragments;

import com.cysavex.Models.PromptList;
import com.cysavex.custom.PopupListWindow;

class ResultRunnable implements Runnable {
    final FormFragment owner;
    final PopupListWindow.Item task;

    ResultRunnable(FormFragment owner, PopupListWindow.Item task) {
        this.owner = owner;
        this.task = task;
    }

    public void run() {
        this.owner.handleShortcut((PromptList.Prompt) this.task.getData(), false);
    }
}
