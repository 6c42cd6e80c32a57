package app.base;

import app.form.widget.BaseWidget;

import java.util.ArrayList;

public interface ItemsLoadedListener {

    /**
     * Reports a tap on a widget row: its type, group and child position, and the list it is in.
     */
    public void onWidgetRowClicked(int itemType, int groupPos, int childPos, String list, ArrayList<BaseWidget> items);

}
