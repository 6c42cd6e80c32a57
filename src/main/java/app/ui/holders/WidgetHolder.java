/*
 * Base view holder for one form row: the constructor looks up the shared row views, and bind fills
 * the prompt, indent strips, validation message, help button and row visibility from a BaseWidget,
 * setting the editable flag that subclasses read afterwards. Subclasses call super.bind first,
 * then use setMandatoryState and bindText or bindValueText to show their value. The adapter
 * supplies the click handler, dialog listener, position, group index, parent id, nesting and
 * indent through setters; these feed the row click callback and the visibility rules.
 */
package app.ui.holders;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.base.DataEventListener;
import app.base.ItemsLoadedListener;
import app.form.widget.BaseWidget;
import app.form.widget.TextSizeUtils;
import app.form.widget.WidgetGroup;
import app.util.AppHelpers;
import app.widget.state.WebDialogHelper;
import form.validation.ValidationResult;

/**
 * Base view holder for a form widget row.
 */

public abstract class WidgetHolder extends RecyclerView.ViewHolder {

    protected View formRow;
    protected ImageView iconView;
    protected ImageView mandatoryIcon;
    protected TextView promptView;
    protected TextView validationView;
    protected ImageButton helpButton;
    /**
     * Set on every bind: true only when the holder allows editing and the widget's display mode is
     * exactly "editable".
     */
    protected boolean editable;
    private WebDialogHelper.DialogDisplay rowListener;
    private String parentId;
    /**
     * groupIndex and position stay -1 until the adapter sets them, and are passed unchanged to the
     * row click callback.
     */
    private int groupIndex = -1;
    private int position = -1;
    /**
     * When true, updateRowVisibility hides the row unless bind found a validation result with
     * status 0, and isEnabled is ignored.
     */
    private boolean nested = false;
    private LinearLayout indentLayout;
    /**
     * Set only through setIndent and reported to the click handler; it is separate from the
     * widget's own indent used to draw the strips.
     */
    private int indent;
    protected boolean allowEditing;
    /**
     * Looked up by the same id as the subclasses' value views; bind only resizes its text, if
     * present.
     */
    private TextView valueView;
    protected ItemsLoadedListener clickHandler;
    protected DataEventListener dataSource;

    public WidgetHolder(View itemView, boolean allowEditing) {
        super(itemView);
        this.allowEditing = allowEditing;
        this.formRow = itemView.findViewById(R.id.widgetFormRow);
        this.iconView = itemView.findViewById(R.id.adapterWidgetIcon);
        this.promptView = itemView.findViewById(R.id.adapterWidgetPrompt);
        this.helpButton = itemView.findViewById(R.id.helpButton);
        this.validationView = itemView.findViewById(R.id.adapterWidgetValidation);
        this.indentLayout = itemView.findViewById(R.id.view_holder_indent);
        this.valueView = itemView.findViewById(R.id.textValueWidgetValue);
        // Group headers get no row click listener here; other rows report indent, position, group
        // index and parent id, and clicks before setClickHandler is called are ignored.
        if (!(this instanceof GroupHeaderHolder)) {
            itemView.setOnClickListener(v -> {
                if (clickHandler != null)
                    clickHandler.onWidgetRowClicked(getIndent(), getWidgetPosition(),
                            groupIndex, parentId, null);
            });
        }
        // On a custom OS the icon is hidden once at construction; bind still sets its image but
        // never makes it visible again.
        if (iconView != null && AppHelpers.isCustomOs()) {
            iconView.setVisibility(View.GONE);
        }
    }

    public void attachExtras(Extras extras) {
    }

    /**
     * Three outcomes: empty and required shows the mandatory icon, empty and optional makes it
     * INVISIBLE so it keeps its space, and any non-empty value shows the green tick whether
     * required or not. Layouts without the icon skip this entirely.
     */
    public void setMandatoryState(boolean isRequired, boolean isEmpty) {
        if (isEmpty) {
            if (mandatoryIcon != null) {
                if (isRequired) {
                    mandatoryIcon.setVisibility(View.VISIBLE);
                    mandatoryIcon.setImageResource(R.drawable.ic_mandatory);
                } else {
                    mandatoryIcon.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            if (mandatoryIcon != null) {
                mandatoryIcon.setVisibility(View.VISIBLE);
                mandatoryIcon.setImageResource(R.drawable.ic_widget_green_tick);
            }

        }

    }

    /**
     * Unlike bind, which shows the stored getValidationResult, this runs validate() afresh and
     * then recomputes row visibility from the result.
     */
    protected void refreshValidation(BaseWidget widget) {
        if (validationView != null) {
            ValidationResult vr = widget.validate();
            boolean valid = showValidation(vr);
            updateRowVisibility(widget, valid);
        }
    }

    // Returns true when a validation message is shown,
    // to assist with adjusting the visibility
    private boolean showValidation(ValidationResult vr) {
        // Only status 0 shows the message; null results or other statuses hide the view. On a
        // custom OS the message is always hidden and false returned.
        if (!AppHelpers.isCustomOs()) {
            boolean valid = false;
            if (vr != null) {
                if (vr.status == 0) {
                    valid = true;
                    validationView.setText(vr.message);
                    validationView.setVisibility(View.VISIBLE);
                }
            }
            if (!valid) {
                validationView.setVisibility(View.GONE);
            }
            return valid;
        } else {
            validationView.setVisibility(View.GONE);
            return false;
        }

    }

    private String getResourceString(int resid) {
        return Cysavex.getContext().getResources().getString(resid);
    }

    /**
     * Picks text and colour: an empty displayText is replaced by the hint resource when editable,
     * or the no-data resource when not, both in placeholder colour. If isEmpty, the chosen text
     * becomes the hint and the real text is cleared, e.g. editable with "" shows the hint string
     * greyed; otherwise it is set as text in the chosen colour.
     */
    protected final void bindText(String displayText, boolean isEmpty, int hintResId, int nodataResId, TextView valueTv) {

        // respect editable flag
        int colorRes = R.color.value_text_color_as_widget_value_color;
        if (editable) {
            if (TextUtils.isEmpty(displayText)) {
                displayText = getResourceString(hintResId);
                colorRes = R.color.value_text_color_as_placeholder_color;
            }
        } else {
            if (TextUtils.isEmpty(displayText)) {
                displayText = getResourceString(nodataResId);
                colorRes = R.color.value_text_color_as_placeholder_color;
            }
        }

        // isEmpty is checked separately from displayText, so a widget flagged empty still shows a
        // non-empty display value, but only as hint text.
        if (isEmpty) {
            valueTv.setHintTextColor(Cysavex.getContext().getResources().getColor(R.color.value_text_color_as_placeholder_color));
            valueTv.setHint(displayText);
            valueTv.setText("");
        } else {
            valueTv.setText(displayText);
            valueTv.setTextColor(Cysavex.getContext().getResources().getColor(colorRes));
        }
    }

    /**
     * Same choice as bindText but with ready strings instead of resource ids, and the text is
     * always set, never the hint; isEmpty only forces the placeholder colour.
     */
    protected final void bindValueText(String value,
                                       boolean isEmpty,
                                       String placeHolderText,
                                       String readonlyPlaceHolderText,
                                       TextView valueTextView) {

        // respect editable flag
        int colorRes = R.color.value_text_color_as_widget_value_color;
        if (editable) {
            if (TextUtils.isEmpty(value)) {
                value = placeHolderText;
                colorRes = R.color.value_text_color_as_placeholder_color;
            }
        } else {
            if (TextUtils.isEmpty(value)) {
                value = readonlyPlaceHolderText;
                colorRes = R.color.value_text_color_as_placeholder_color;
            }
        }
        if (isEmpty) {
            colorRes = R.color.value_text_color_as_placeholder_color;
        }
        valueTextView.setText(value);
        valueTextView.setTextColor(Cysavex.getContext().getResources().getColor(colorRes));
    }

    // Holders are reused when they're scrolled off the screen,
    // so we must be careful to re-set any optional fields as well
    // if they are shared by more than one widget type.
    @SuppressWarnings("WeakerAccess")
    public void bind(final BaseWidget widget) {
        boolean isVisible = false;

        // indentLayout is rebuilt on each bind, because reused holders may still hold strips from
        // another widget.
        if (indentLayout != null) {
            if (widget.getIndent() > 0) {
                indentLayout.setVisibility(View.VISIBLE);
                indentLayout.removeAllViews();
                // One 15 px strip per indent level; only the last is purple, e.g. indent 3 gives
                // white, white, purple.
                for (int i = 0; i < widget.getIndent(); i++) {
                    LinearLayout layout = new LinearLayout(indentLayout.getContext());
                    layout.setLayoutParams(new RecyclerView.LayoutParams(15, RecyclerView.LayoutParams.MATCH_PARENT));
                    if (i == widget.getIndent() - 1) {
                        layout.setBackgroundColor(indentLayout.getContext().getResources().getColor(R.color.purple));
                    } else
                        layout.setBackgroundColor(Color.WHITE);
                    indentLayout.addView(layout);
                }
            } else
                indentLayout.setVisibility(View.GONE);

        }
        // Must be set before subclasses bind their values, since bindText and bindValueText read
        // it.
        editable = allowEditing && widget.getDisplayMode().equals("editable");

        // -1 means no icon; in that case the previous image is left in place.
        if (widget.getIconRes() != -1 && iconView != null) {
            iconView.setImageResource(widget.getIconRes());
        }

        TextSizeUtils.applyLabelSize(promptView, widget);
        if (valueView != null)
            TextSizeUtils.applyHintSize(valueView, widget);

        promptView.setText(widget.getPrompt());
        if (validationView != null) {
            if (AppHelpers.isCustomOs()) {
                validationView.setVisibility(View.GONE);
            }
            // isVisible mirrors showValidation's result: true only for a non-null result with
            // status 0.
            ValidationResult vr = widget.getValidationResult();
            showValidation(vr);
            if (vr != null && vr.status == 0) {
                isVisible = true;
            } else isVisible = false;
        }

        // Called even when there is no validation view, then with isVisible false.
        updateRowVisibility(widget, isVisible);
        if (helpButton != null) {
            // The listener is re-set on each bind so it captures the current widget; taps do
            // nothing until setRowListener supplies a dialog display.
            if (widget.getHelpText() != null && !widget.getHelpText().equals("")) {
                try {
                    helpButton.setVisibility(View.VISIBLE);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                helpButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (rowListener != null) {
                            rowListener.showDialog(widget);
                        }
                    }
                });
            } else
                helpButton.setVisibility(View.GONE);
        }
    }

    private void updateRowVisibility(BaseWidget widget, boolean isVisible) {
        if (formRow != null) {
            // Missing params are replaced by MATCH_PARENT by WRAP_CONTENT ones, and setting them
            // on formRow means setRowVisible later finds params.
            RecyclerView.LayoutParams param = ((RecyclerView.LayoutParams) formRow.getLayoutParams());
            if (param == null) {
                param = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);

            }
            // Hidden rows get height 0 as well as GONE. Visible rows then pass through
            // setRowVisible: top-level rows follow isEnabled, so a visible but disabled widget is
            // collapsed too, while nested rows stay shown.
            if (!widget.isVisible() || (nested && !isVisible) || (!nested && !widget.isVisible())) {
                formRow.setVisibility(View.GONE);
                param.height = 0;
                formRow.setLayoutParams(param);
            } else {

                formRow.setVisibility(View.VISIBLE);
                param.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                formRow.setLayoutParams(param);
                if (!nested)
                    setRowVisible(widget.isEnabled(), widget);
                else
                    setRowVisible(true, widget);
            }
        }

    }

    public void setDataSource(DataEventListener dataSource) {
        this.dataSource = dataSource;
    }

    public void setClickHandler(ItemsLoadedListener clickHandler) {
        this.clickHandler = clickHandler;
    }

    /**
     * Group widgets are never changed here; for others the height switches between WRAP_CONTENT
     * and 0 alongside the visibility.
     */
    public void setRowVisible(boolean isVisible, BaseWidget widget) {
        if (!(widget instanceof WidgetGroup) && formRow != null) {
            ViewGroup.LayoutParams param = formRow.getLayoutParams();
            if (isVisible) {
                formRow.setVisibility(View.VISIBLE);
                param.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                formRow.setLayoutParams(param);
            } else {
                formRow.setVisibility(View.GONE);
                param.height = 0;
                formRow.setLayoutParams(param);
            }
        }
    }

    public void setRowListener(WebDialogHelper.DialogDisplay rowListener) {
        this.rowListener = rowListener;
    }

    public String getParentId() {
        return this.parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public int getWidgetPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setNested(boolean isNested) {
        this.nested = isNested;
    }

    public int getIndent() {
        return indent;
    }

    public void setIndent(int indent) {
        this.indent = indent;
    }
}
