/*
 * Shows a label widget as a button whose text is the widget prompt, hides the usual prompt row,
 * and applies the shared value style. Only when there are pending changes does a click forward the
 * widget to the hosting context, and only if that context implements ItemAddedListener.
 */
package com.cysavex.Widgets.Fragments;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cysavex.R;

import app.base.ItemAddedListener;
import app.form.widget.LabelWidget;
import app.util.ValueStyler;

public class ButtonFragment extends WidgetFragment<LabelWidget> {
    private Button button;
    private LinearLayout promptLayout;


    /**
     * The prompt moves onto the button, so the separate prompt row is hidden to avoid showing it
     * twice.
     */
    private void updateButtonText() {
        button.setText(widget.getPrompt());
        promptLayout.setVisibility(View.GONE);
        ValueStyler.getInstance().applyStyle(button);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void bindWidget() {
        super.bindWidget();
        updateButtonText();
    }

    @Override
    protected void initAdapters() {

    }

    @Override
    protected void setListeners() {
        if (hasPendingChanges()) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the context is not an ItemAddedListener, the click does nothing.
                    if (context instanceof ItemAddedListener) {
                        ((ItemAddedListener) context).onButtonClicked(widget);
                    }
                }
            });
        }
    }

    @Override
    protected void findViews() {
        View parent = getView();
        if (parent == null) return;
        button = parent.findViewById(R.id.button);
        promptLayout = parent.findViewById(R.id.prompt_main_ll);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_frag_button;
    }
}
