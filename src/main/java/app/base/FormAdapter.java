/*
 * RecyclerView adapter base that holds an int view mode, where 0 counts as the default mode.
 */
package app.base;

import androidx.recyclerview.widget.RecyclerView;

public abstract class FormAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected int viewMode = 0;

    protected boolean isDefaultMode() {
        return viewMode == 0;
    }
}
