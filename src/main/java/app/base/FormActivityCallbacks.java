/*
 * Host callbacks: five void notifications carrying nothing, a query string, a MediaItem, or a
 * request code with its Intent, plus one boolean query.
 */
package app.base;

import android.content.Intent;

import app.form.widget.MediaItem;

public interface FormActivityCallbacks {

    public void onTabUnselected();

    public void onQueryChanged(String query);

    public void onReload();

    public void onItemChosen(MediaItem ans);

    public void handleResult(int requestCode, Intent data);

    /**
     * Reports whether the tab's list has any items.
     */
    public boolean hasItems();

}
