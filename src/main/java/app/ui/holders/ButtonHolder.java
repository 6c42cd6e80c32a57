package app.ui.holders;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysavex.R;

import app.form.widget.BaseWidget;
import app.form.widget.LabelWidget;
import app.form.widget.TextSizeUtils;
import app.util.ValueStyler;

/**
 * A view holder that shows a label widget as a button.
 */

public class ButtonHolder extends WidgetHolder {
    private TextView button;
    private RelativeLayout promptContainer;

    public ButtonHolder(View itemView, boolean allowEditing) {
        super(itemView, allowEditing);
        this.button = itemView.findViewById(R.id.button);
        this.promptContainer = itemView.findViewById(R.id.ll_prompt_container);
        this.mandatoryIcon = itemView.findViewById(R.id.mandatoryIcon);
        itemView.setOnClickListener(null);
        // Row clicks are cleared above so only the button itself fires the handler; it passes
        // getItemViewType() where the base passes getIndent().
        button.setOnClickListener(v -> clickHandler.onWidgetRowClicked(getItemViewType(),
                getWidgetPosition(), getGroupIndex(), getParentId(), null));
        initButton(this.button);
    }

    public void initButton(TextView button) {
        ValueStyler.getInstance().applyStyle(button);
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    public void bind(BaseWidget widget) {
        super.bind(widget);
        LabelWidget item = (LabelWidget) widget;
        TextSizeUtils.applyHintSize(button, widget);
        // Buttons show their prompt as the button label, so the separate prompt row and mandatory
        // icon are hidden on every bind.
        promptContainer.setVisibility(View.GONE);
        mandatoryIcon.setVisibility(View.GONE);
        button.setText(item.getPrompt());
    }
}
