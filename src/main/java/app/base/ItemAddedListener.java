package app.base;

import app.form.widget.BaseWidget;

public interface ItemAddedListener {
    /**
     * Passes the widget that was just added.
     */
    public void onItemAdded(BaseWidget item);
}
