/*
 * Base callback for a contextual action bar over a list: it inflates a menu, collects selected
 * items, and on a menu click runs the action registered under that item id with the whole
 * selection. The caller must hand over the started mode through setActionMode; otherwise
 * isActionModeActive stays false and finishActionMode does nothing. Ending the mode empties the
 * selection and asks the subclass to redraw.
 */
package app.actionmode;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ListActionMode<MODEL> implements ActionMode.Callback {

    private ActionMode actionMode;
    private List<MODEL> items = new ArrayList<>();
    private int menuResId;
    private Map<Integer, SelectionAction> actions = new HashMap<>();

    /**
     * Only the menu resource id is kept; the selection starts empty and fills through addItem.
     */
    public ListActionMode(Activity activity, List<MODEL> items, int menu) {
        this.menuResId = menu;
    }

    @Override public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(menuResId, menu);
        return true;
    }

    @Override public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed on this pass.
        return false;
    }

    @Override public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Ids with no registered action return false, so the framework may handle the click
        // elsewhere.
        SelectionAction action = actions.get(item.getItemId());
        if (action != null) {
            action.perform(items);
            return true;
        }
        return false;
    }

    @Override public void onDestroyActionMode(ActionMode mode) {
        items.clear();
        actionMode = null;
        refreshUi();
    }

    public void registerAction(int id, SelectionAction action) {
        actions.put(id, action);
    }

    public void addItem(MODEL item) {
        items.add(item);
    }

    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    public boolean hasNoItems() {
        return items.isEmpty();
    }

    public boolean containsItem(MODEL item) {
        return items.contains(item);
    }

    public boolean isActionModeActive() {
        return actionMode != null;
    }

    public void removeItem(MODEL item) {
        items.remove(item);
    }

    public void setActionMode(ActionMode actionMode) {
        this.actionMode = actionMode;
    }

    protected abstract void refreshUi();

    public static abstract class SelectionAction<MODEL> {
        protected abstract void perform(List<MODEL> items);
    }
}
