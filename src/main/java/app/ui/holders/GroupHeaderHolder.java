/*
 * Binds a group header row whose subtype controls an expand checkbox. Only the "header" subtype
 * shows the box and makes the whole row clickable; blank, "label" and any other subtype hide it.
 * The box mirrors the widget's enabled flag, and a row click or box change reports the new
 * expanded state with the row position to the WidgetListener.
 */
package app.ui.holders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cysavex.R;

import app.form.widget.BaseWidget;
import app.logging.Logger;
import app.util.CommonUtils;

public class GroupHeaderHolder extends WidgetHolder implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    CheckBox expandCheckBox;
    public TextView countView;
    WidgetListener listener;
    private BaseWidget item;

    public GroupHeaderHolder(View itemView, boolean editable) {
        super(itemView, editable);
        expandCheckBox = itemView.findViewById(R.id.ibCollapseButton);
        countView = itemView.findViewById(R.id.tvCount);
        TextView promptText = itemView.findViewById(R.id.adapterWidgetPrompt);
        countView.setVisibility(View.GONE);
    }

    public void setListener(WidgetListener actionListener) {
        this.listener = actionListener;
    }

    public void bindExpandedState(BaseWidget widget){
        if (expandCheckBox != null) {
            Logger.error("GroupHeaderExpandedStatus", "Identifier = " + widget.getIdentifier() + ", Expanded status = " + widget.isEnabled());
            expandCheckBox.setChecked(widget.isEnabled());
            itemView.setOnClickListener(this);
        }
    }

    @Override
    public void bind(BaseWidget widget) {
        super.bind(widget);
        item = widget;
        // Cleared on every bind so a view reused from a header row does not stay clickable;
        // bindExpandedState sets it again for headers.
        itemView.setOnClickListener(null);
        if (CommonUtils.isBlank(widget.getSubType())) {
            expandCheckBox.setVisibility(View.GONE);
        } else {
            if (widget.getSubType().equals("label")) {
                expandCheckBox.setVisibility(View.GONE);
            } else if (widget.getSubType().equals("header")) {
                expandCheckBox.setVisibility(View.VISIBLE);
                bindExpandedState(widget);
            } else {
                expandCheckBox.setVisibility(View.GONE);
            }
        }
        if (expandCheckBox != null) {
            expandCheckBox.setChecked(widget.isEnabled());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean value) {
        // Only changes to the collapse box are reported, and only while the box is visible and a
        // listener is set.
        if (buttonView.getId() == R.id.ibCollapseButton &&
                listener != null && expandCheckBox.getVisibility() == View.VISIBLE) {
            listener.onValueSelected(getPosition(), value);
        }
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            // The widget itself is not changed here: the box and the listener both receive the
            // inverse of its current enabled flag.
            expandCheckBox.setChecked(!item.isEnabled());
            listener.onValueSelected(getPosition(), !item.isEnabled());
        }
    }
}
