package app.base;

import app.form.widget.BaseWidget;

public interface ItemAddedListener {
    /**
     * Passes the button widget that was tapped.
     */
    public void onButtonClicked(BaseWidget button);
}
