/*
 * Binds a search row whose text field reports every finished edit to the data listener, with the
 * row's group index, position and parent id. It also reports the field gaining focus to the widget
 * callback. Both listeners are set from outside and may be null.
 */
package app.ui.holders;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.cysavex.R;

import app.base.DataChangedListener;
import app.form.widget.BaseWidget;

/**
 * Inline search row. Every edit of the query is passed to the listener together with this row's
 * list name (its parent id), which filters the form's widgets by prompt.
 */
public class SearchWidget extends WidgetHolder {
    private EditText searchText;
    private BaseWidget currentItem;
    private WidgetCallback callback;
    private DataChangedListener listener;

    /**
     * Only afterTextChanged acts, so each edit is reported once, with the whole current query.
     */
    private final TextWatcher queryWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (listener != null) {
                listener.onSearchTextChanged(getGroupIndex(), getWidgetPosition(), s.toString(), getParentId());
            }
        }
    };

    public SearchWidget(View itemView, boolean isEditable) {
        super(itemView, isEditable);
        searchText = itemView.findViewById(R.id.inlineSearchText);
        // Attached once in the constructor, because attaching it in bind would stack one more
        // watcher on every rebind.
        searchText.addTextChangedListener(queryWatcher);
        searchText.setOnFocusChangeListener((view, hasFocus) -> {
            // Losing focus is not reported, and nothing is reported before the first bind sets
            // currentItem.
            if (hasFocus && callback != null && currentItem != null) {
                callback.onFocusChanged(currentItem.getOrder(), currentItem.getDisplayIndex(), true);
            }
        });
    }

    public void setCallback(WidgetCallback callback) {
        this.callback = callback;
    }

    public void setListener(DataChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void bind(BaseWidget item) {
        super.bind(item);
        // Kept for the focus listener, which needs the bound widget's order and display index.
        this.currentItem = item;
        // The query is kept across rebinds, so filtering the list does not clear it.
        searchText.setHint(item.getPlaceHolder());
    }
}
