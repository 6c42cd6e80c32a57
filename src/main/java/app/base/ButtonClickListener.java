package app.base;

import app.form.widget.BaseWidget;

public interface ButtonClickListener {
    /**
     * Passes the button widget that was tapped.
     */
    public void onButtonClicked(BaseWidget button);
}
