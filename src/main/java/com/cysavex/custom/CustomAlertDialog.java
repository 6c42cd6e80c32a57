/*
 * Builds and shows a full-window alert dialog from an inflated custom layout with two icons, a
 * title, a message, up to two buttons and a close icon. Builder gathers settings into an
 * AlertParams, and create() inflates the layout, binds the view fields, hands the view to the
 * dialog, applies the params and shows the dialog. The params are applied before show(), while
 * onCreate only attaches the stored view, so every widget is configured before the dialog is on
 * screen.
 */
package com.cysavex.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cysavex.R;

import app.logging.Logger;
import app.util.CommonUtils;

public class CustomAlertDialog extends Dialog {
    private View contentView;
    private ImageView closeButton, mainImage, childImage;
    private TextView titleView, messageView;
    private Button positiveButton, negativeButton;

    /**
     * The translucent no-title theme plus the MATCH_PARENT layout in onStart let the inflated
     * layout control all visible framing.
     */
    public CustomAlertDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    /**
     * Must run before AlertParams.apply, which reads these fields directly; the close icon
     * dismisses without calling any button listener.
     */
    private void bindViews(final View view) {
        closeButton = view.findViewById(R.id.imageview_close);
        mainImage = view.findViewById(R.id.imageview_main);
        childImage = view.findViewById(R.id.imageview_child);
        titleView = view.findViewById(R.id.textView_title);
        messageView = view.findViewById(R.id.textview_message);
        positiveButton = view.findViewById(R.id.button_positive);
        negativeButton = view.findViewById(R.id.button_negative);
        closeButton.setOnClickListener(v -> dismiss());
    }

    public void setCustomView(View view) {
        this.contentView = view;
    }

    /**
     * onCreate runs on the first show(), so setCustomView must be called before that or a null
     * view is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
    }

    @Override
    public void onStart() {
        super.onStart();
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    /**
     * Settings captured by Builder; fields left unset keep Java defaults (0 or null), and
     * messageColor has no setter here so it stays 0.
     */
    static class AlertParams {
        private int mainIconRes, childIconRes;
        private int titleColor, messageColor;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnDismissListener dismissListener;

        public void apply(final CustomAlertDialog dialog) {
            // Both icons are set even when unset, in which case the resource id is 0.
            dialog.mainImage.setImageResource(mainIconRes);
            dialog.childImage.setImageResource(childIconRes);
            // Colors of 0 or -1 leave the layout's text color; -1 is also opaque white
            // (0xFFFFFFFF), so a resolved white title color is skipped too.
            if (titleColor != -1 && titleColor != 0)
                dialog.titleView.setTextColor(titleColor);
            dialog.titleView.setText(title);
            if (messageColor != -1 && messageColor != 0)
                dialog.messageView.setTextColor(messageColor);
            dialog.messageView.setText(message);
            if (this.positiveText != null && !CommonUtils.isBlank(this.positiveText.toString())) {
                // A lone button wraps its text instead of keeping its layout width
                if (!hasNegativeText()) {
                    ViewGroup.LayoutParams layoutParams = dialog.positiveButton.getLayoutParams();
                    Logger.error("CustomAlertDialog", "Width before = " + layoutParams.width);
                    layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    Logger.error("CustomAlertDialog", "Width After = " + layoutParams.width);
                    dialog.positiveButton.setLayoutParams(layoutParams);
                }
                dialog.positiveButton.setVisibility(View.VISIBLE);
                dialog.positiveButton.setText(this.positiveText);
                // Without a listener the button is shown but gets no click handler from here, so
                // tapping it does not dismiss the dialog.
                if (this.positiveListener != null) {
                    dialog.positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The caller's listener runs first and the dialog is dismissed after
                            // it returns, so the listener still sees the dialog open.
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            dialog.dismiss();
                        }
                    });
                }
            }
            // A blank text, such as "  ", counts as absent and leaves the button with its layout
            // visibility.
            if (this.negativeText != null && !CommonUtils.isBlank(this.negativeText.toString())) {
                // Same lone-button width rule as above, checked against the positive text.
                if (!hasPositiveText()) {
                    ViewGroup.LayoutParams layoutParams = dialog.negativeButton.getLayoutParams();
                    Logger.error("CustomAlertDialog", "Width before = " + layoutParams.width);
                    layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    Logger.error("CustomAlertDialog", "Width After = " + layoutParams.width);
                    dialog.negativeButton.setLayoutParams(layoutParams);
                }
                dialog.negativeButton.setVisibility(View.VISIBLE);
                dialog.negativeButton.setText(this.negativeText);
                if (this.negativeListener != null) {
                    dialog.negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            negativeListener.onClick(dialog,
                                    DialogInterface.BUTTON_NEGATIVE);
                            dialog.dismiss();
                        }
                    });
                }
            }

            // Set last, and only when given, so a null listener does not clear one already on the
            // dialog.
            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }
        }

        /**
         * Uses the same null-and-blank test as apply, so the lone-button check agrees with whether
         * the other button is shown.
         */
        public boolean hasNegativeText() {
            return this.negativeText != null && !CommonUtils.isBlank(this.negativeText.toString());
        }

        public boolean hasPositiveText() {
            return this.positiveText != null && !CommonUtils.isBlank(this.positiveText.toString());

        }
    }

    /**
     * Each setter returns this for chaining; int overloads resolve string resources right away
     * through the stored context.
     */
    public static class Builder {
        private AlertParams params = null;
        Context context;

        public Builder(Context context) {
            params = new AlertParams();
            this.context = context;
        }

        public Builder setChildIcon(int iconRes) {
            params.childIconRes = iconRes;
            return this;
        }

        public Builder setIcon(int iconRes) {
            params.mainIconRes = iconRes;
            return this;
        }

        /**
         * Looks the text up when called, so a later locale change does not affect a builder that
         * already holds it.
         */
        public Builder setMessage(int messageRes) {
            params.message = context.getString(messageRes);
            return this;
        }

        public Builder setMessage(CharSequence messageRes) {
            params.message = messageRes;
            return this;
        }

        public Builder setNegativeButton(int resId,
                                         DialogInterface.OnClickListener listener) {
            params.negativeText = context.getString(resId);
            params.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text,
                                         DialogInterface.OnClickListener listener) {
            params.negativeText = text;
            params.negativeListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
            params.dismissListener = dismissListener;
            return this;
        }

        public Builder setPositiveButton(int resId,
                                         DialogInterface.OnClickListener listener) {
            params.positiveText = context.getString(resId);
            params.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(CharSequence text,
                                         DialogInterface.OnClickListener listener) {
            params.positiveText = text;
            params.positiveListener = listener;
            return this;
        }

        public Builder setTitle(int titleRes) {
            params.title = context.getString(titleRes);
            return this;
        }

        public Builder setTitle(CharSequence titleRes) {
            params.title = titleRes;
            return this;
        }

        /**
         * Takes a color resource id and stores the resolved color int, which apply then compares
         * against 0 and -1.
         */
        public Builder setTitleColor(int titleColor) {
            params.titleColor = ContextCompat.getColor(context, titleColor);
            return this;
        }

        /**
         * Shows the dialog before returning it, so callers get a dialog that is already visible.
         */
        public CustomAlertDialog create() {
            CustomAlertDialog dialog = new CustomAlertDialog(context);
            // Inflated with no parent, so the root's layout params come from the dialog window
            // when setContentView runs.
            View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_alert_dialog, null);
            dialog.bindViews(view);
            dialog.setCustomView(view);
            // Must follow bindViews, since apply writes through the bound view fields.
            params.apply(dialog);
            dialog.show();
            return dialog;
        }
    }
}
