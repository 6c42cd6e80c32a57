package app.base;

import android.view.View;

public interface ViewClickListener {
    /**
     * Receives the view that was clicked, so one listener can serve several views.
     */
    public void onViewClicked(View view);
}
