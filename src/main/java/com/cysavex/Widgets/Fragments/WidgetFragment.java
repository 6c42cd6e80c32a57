/*
 * An abstract fragment that shows one form widget taken from the host activity's page items, with
 * its prompt, a required-field icon, an optional HTML help panel and a validation message.
 * onAttach casts the host into four callback interfaces, and onCreate reads the arguments and
 * picks the widget model by index. onViewCreated finds the shared prompt views, then runs the
 * subclass hooks findViews, initAdapters and setListeners in that order, and finally bindWidget
 * fills the views. Each validation outcome is reported back to the host through setBusy.
 */
package com.cysavex.Widgets.Fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cysavex.R;

import app.base.ErrorCallbacks;
import app.base.FormInfo;
import app.base.FormPageContext;
import app.form.ValueCallback;
import app.flow.action.Action;
import app.flow.action.ActionFactory;
import app.flow.action.Screen;
import app.form.widget.BaseWidget;
import app.form.widget.TextSizeUtils;
import app.util.AppHelpers;
import form.validation.ValidationResult;

/**
 * A subclass layout from getLayoutId must contain the prompt, help and validation view IDs used
 * below, because helpView, mandatoryIcon, promptText, helpButton, helpContainer and validationText
 * are dereferenced without null checks.
 */
public abstract class WidgetFragment<WIDGET_MODEL extends BaseWidget> extends Fragment
        implements  ValueCallback {
    protected FormInfo headlineListener;
    protected ErrorCallbacks formHost;
    protected FormPageContext resultListener;
    protected Screen widgetCallback;

    protected WIDGET_MODEL widget;

    protected TextView promptText;
    protected ImageView mandatoryIcon;
    protected ImageView widgetIcon;
    protected TextView validationText;
    private LinearLayout helpContainer;
    protected WebView helpView;
    protected ImageButton helpButton;
    private boolean helpVisible = false;
    protected int widgetIndex;
    protected boolean showValidations;
    protected boolean allowInlineEditing;
    protected Action inlineEditor;

    protected Context context;
    protected String action;

    protected abstract void findViews();

    protected abstract void setListeners();

    protected abstract int getLayoutId();

    protected abstract void initAdapters();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement all four interfaces; a failed cast is rethrown as a
            // ClassCastException whose message begins with the host's toString().
            headlineListener = (FormInfo) context;
            formHost = (ErrorCallbacks) context;
            resultListener = (FormPageContext) context;
            widgetCallback = (Screen) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before the fragment is created, since getArguments() is
        // dereferenced directly.
        action = getArguments().getString("ACTION");
        showValidations = getArguments().getBoolean("com.cysavex.args.SHOW_VALIDATIONS", false);
        widgetIndex = getArguments().getInt("com.cysavex.args.CURRENT_WIDGET_INDEX");
        allowInlineEditing =
                getArguments().getBoolean("com.cysavex.args.ALLOW_INLINE_EDITING");
        // widgetIndex must be a valid position in getPageItems(). The generic cast is unchecked,
        // so a model of the wrong type only fails later, where a subclass uses it as its concrete
        // type.
        widget = (WIDGET_MODEL) resultListener.getPageItems().get(widgetIndex);
        context = requireActivity();

        // Must follow the ACTION read above, because hasPendingChanges() compares that value.
        inlineEditor = ActionFactory.chooseAction(hasPendingChanges(), allowInlineEditing);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Inflating with a null parent means layout parameters declared on the layout's root
        // element are not applied.
        return inflater.inflate(getLayoutId(), null);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Callbacks are dropped when the fragment detaches, so methods that use them must not run
        // after onDetach().
        resultListener = null;
        headlineListener = null;
        formHost = null;
        widgetCallback = null;
    }

    public boolean hasPendingChanges() {
        // Constant-first equals gives false when the ACTION argument was absent and action is
        // null.
        return "ACTION_MODIFY".equals(action);
    }

    /**
     * Empty default; subclasses that persist values override it.
     */
    public void saveValue(){
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        if (view != null) {
            mandatoryIcon = view.findViewById(R.id.promptLayoutMandatoryIcon);
            widgetIcon = view.findViewById(R.id.promptLayoutWidgetIcon);
            promptText = view.findViewById(R.id.promptLayoutWidgetPromptMessage);
            helpButton = view.findViewById(R.id.helpButton);
            validationText = view.findViewById(R.id.promptLayoutWidgetValidationMessage);
            helpContainer = view.findViewById(R.id.helpViewContainer);
            helpView = view.findViewById(R.id.helpView);
            helpView.setBackgroundColor(getResources().
                    getColor(R.color.widget_help_background_color));
            // The message starts hidden; bindWidget later shows it again through
            // updateValidationMessage if the model already holds a failed result.
            setValidationVisibility(View.GONE);

            if (widgetIcon != null && AppHelpers.isCustomOs())
                widgetIcon.setVisibility(View.GONE);
        }

        // Base views are found first so bindWidget, which runs last, sees both base and subclass
        // views populated.
        findViews();

        initAdapters();

        setListeners();

        bindWidget();
    }

    protected void bindWidget() {
        if (widget.isRequired()) {
            mandatoryIcon.setVisibility(View.VISIBLE);
        } else {
            mandatoryIcon.setVisibility(View.GONE);
        }

        // -1 means no icon, leaving whatever image the layout supplies.
        if (widget.getIconRes() != -1) {
            widgetIcon.setImageResource(widget.getIconRes());
        }

        promptText.setText(widget.getPrompt());

        // Help is enabled only for non-null, non-empty text; the button then toggles the panel,
        // and isExpandHelp sets the starting state.
        if (widget.getHelpText() != null && !widget.getHelpText().equals("")) {
            helpView.loadDataWithBaseURL(null, widget.getHelpText(), "text/html", "utf-8", null);
            helpButton.setVisibility(View.VISIBLE);
            helpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setHelpVisible(!helpVisible);
                }
            });
            setHelpVisible(widget.isExpandHelp());
        } else {
            helpButton.setVisibility(View.GONE);
            // Clearing the WebView keeps help from an earlier bind from remaining loaded.
            helpView.loadData("", "text/html", "utf-8");
            hideHelp();
        }

        applyPromptStyle();

        updateValidationMessage();
    }

    private void applyPromptStyle() {

        // scaledDensity is the number of pixels per sp, used below to scale the margin.
        float textSize1Dp = context.getResources().getDisplayMetrics().scaledDensity;

        // Size priority is the widget's own prompt size, then the host's prompt font size in
        // pixels, then the sp_16 dimension with zero margins.
        if (widget.getPromptTextSize() > 0)
            TextSizeUtils.applyLabelSize(promptText, widget);
        else if (resultListener.getPermissions().getPromptFont().getSize() != 0) {
            promptText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resultListener.getPermissions().getPromptFont().getSize());
            // For example, a font size of 30 with scaledDensity 1.5 gives 1.5 * 30 / 20 = 2.25,
            // truncated to a 2-pixel top and bottom margin.
            int textMargin = (int) (textSize1Dp * resultListener.getPermissions().getPromptFont().getSize() / 20);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) promptText.getLayoutParams();
            layoutParams.setMargins(0, textMargin, 0, textMargin);
        } else {
            promptText.
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().
                            getDimension(R.dimen.sp_16));
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) promptText.getLayoutParams();
            layoutParams.setMargins(0,0,0,0);
        }


        // Only the exact style "b" gives bold; any other value resets to normal, and a null style
        // throws NullPointerException.
        if (resultListener.getPermissions().getPromptFont().getStyle().equals("b")) {
            promptText.setTypeface(promptText.getTypeface(), Typeface.BOLD);
        } else {
            promptText.setTypeface(promptText.getTypeface(), Typeface.NORMAL);
        }
    }

    private void hideHelp() {
        helpContainer.setVisibility(View.GONE);
        helpButton.setImageResource(R.drawable.ic_help_normal);
    }

    public boolean isHelpVisible() {
        return helpVisible;
    }

    /**
     * helpVisible is kept in step with the container so the button's click handler flips to the
     * opposite state.
     */
    private void setHelpVisible(boolean visible) {
        if (visible) {
            showHelp();
            helpVisible = true;
        } else {
            hideHelp();
            helpVisible = false;
        }
    }

    private void showHelp() {
        helpContainer.setVisibility(View.VISIBLE);
        helpButton.setImageResource(R.drawable.ic_help_filled);
    }

    @Override
    public void onValueChanged(String newValue) {
    }

    /**
     * Always returns true; the outcome shows only through the validation message and the host's
     * busy flag.
     */
    public boolean validateWidget() {
        widget.validate();
        updateValidationMessage();
        return true;
    }

    private void updateValidationMessage() {
        ValidationResult result = widget.getValidationResult();

        // status 0 marks a value that failed validation
        if (result != null && result.status == 0) {
            validationText.setText(result.message);
            setValidationVisibility(View.VISIBLE);
            validationText.setText(result.message);
            // A failed result marks the host busy, and every other result clears it, so the last
            // validated widget decides the flag.
            widgetCallback.setBusy(true);
        } else {
            setValidationVisibility(View.GONE);
            widgetCallback.setBusy(false);
        }
    }

    /**
     * Sets the flag, then validates at once so the current message is shown immediately.
     */
    public void enableValidation() {
        showValidations = true;
        validateWidget();
    }

    /**
     * On a custom OS the message is forced hidden whatever visibility is requested.
     */
    public void setValidationVisibility(int visible) {
        validationText.setVisibility(visible);
        if(AppHelpers.isCustomOs()){
            validationText.setVisibility(View.GONE);
        }
    }
}
