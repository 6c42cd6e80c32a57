package app.base;

import android.view.View;

public interface ViewClickListener {
    /**
     * Receives the view that the hint is shown at.
     */
    public void showHint(View anchor);
}
