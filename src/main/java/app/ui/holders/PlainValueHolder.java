package app.ui.holders;

import android.view.View;

import app.form.widget.BaseWidget;

/**
 * A view holder for showing value in text format, used by various widget types.
 */

public class PlainValueHolder extends PlaceholderValueHolder {


    public PlainValueHolder(View itemView, boolean canDisplayEditOptions) {
        super(itemView, canDisplayEditOptions);
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    public void bind(BaseWidget item) {
        // The parent already sets the mandatory state with the same arguments, so this repeats it
        // without changing the outcome.
        super.bind(item);
        setMandatoryState(item.isRequired(), item.isEmpty());
    }

}
