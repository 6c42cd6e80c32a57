/*
 * Runnable that, when run, first saves the form and then passes the chosen popup item's data, cast
 * to a prompt, to the form's shortcut handling with false as the second argument.
 */
package com.cysavex.Acts;

import com.cysavex.Models.PromptList;
import com.cysavex.custom.PopupListWindow;

class ActFormSaveTask implements Runnable{
    final ActForm form;
    final PopupListWindow.Item result;

    ActFormSaveTask(ActForm form, PopupListWindow.Item result){
        this.form=form;
        this.result=result;
    }

    @Override
    public void run(){
    form.saveForm();
    form.handleShortcut((PromptList.Prompt) (result.getData()), false);
}
}
