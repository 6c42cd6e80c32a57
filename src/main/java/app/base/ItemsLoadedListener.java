package app.base;

import app.form.widget.BaseWidget;

import java.util.ArrayList;

public interface ItemsLoadedListener {

    /**
     * limit, total and pos describe paging for items loaded for the given query.
     */
    public void onItemsLoaded(int limit, int total, int pos, String query, ArrayList<BaseWidget> items);

}
