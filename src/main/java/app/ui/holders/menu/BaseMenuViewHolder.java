package app.ui.holders.menu;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.base.OptionSelectedListener;
import com.cysavex.Models.config.BaseConfig;

/**
 * Base holder for menu rows. A click reports a null config and position -1, together with
 * getBindingAdapterPosition(), to the listener.
 */
public class BaseMenuViewHolder extends RecyclerView.ViewHolder {
    public OptionSelectedListener listener;

    public BaseMenuViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(v -> {
            // Nothing happens on click until setListener has been called.
            if (listener != null) {
                listener.onOptionSelected(null, -1, getBindingAdapterPosition());
            }
        });
    }

    public void setListener(OptionSelectedListener listener ) {
        this.listener = listener;
    }

    /**
     * Does nothing here; subclasses fill their views.
     */
    public void bind(BaseConfig baseConfig) {

    }
}
