/*
 * Contract for a form screen: refresh and reset hooks, query text getters and setters, form, app,
 * adapter and permission accessors, keyboard and progress control, and follow-ups after records
 * are deleted. Implementers must provide every method, since none has a default body.
 */
package app.base;

import com.cysavex.Models.AppInfo;
import com.cysavex.Models.FormItem;
import com.cysavex.Models.FormSettings;
import com.cysavex.Models.config.ItemList;

public interface FormScreen {

    public void onRefresh();

    public void reset();

    public void refresh();

    public void openCreateRecord();

    /**
     * Takes the host's FormActivityCallbacks together with the int id of the form the screen works
     * with.
     */
    public void setListener(FormActivityCallbacks callback, int formId);

    public void hideProgress();

    public void setQuery(String query);

    public void setPermissionAction(ActionListener actionListener, int requestCode);

    public FormItem getSelectedForm();

    public FormSettings getPermissions();

    public FormItem getForm();

    public void refreshView();

    public void finishScreen();


    public int getPosition();
    public String getLastQuery();
    public ItemList getAdapter();

    public AppInfo getApp();
    public String getQuery();




    /**
     * Reports whether new records of the form can be created from this screen.
     */
    boolean canCreateRecord();

    public void hideKeyboard();

    public void loadRecords();

    public void onRecordsDeleted();

    public void refreshAfterDelete();
}
