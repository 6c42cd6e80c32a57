/*
 * Wraps a styled, title-less Dialog whose error layout is set in the constructor, so setMessage
 * and setOkListener can find their views before show().
 */
package com.cysavex.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cysavex.R;

public class ErrorDialog {
    private Dialog dialog;

    public ErrorDialog(Context context) {
        dialog = new Dialog(context, R.style.ErrorDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_error_dialogbox);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setMessage(String message) {
        TextView textView = dialog.findViewById(R.id.alert_msg);
        textView.setText(message);
    }

    /**
     * Only attaches the given listener; nothing here dismisses on click, so the listener must call
     * dismiss() itself.
     */
    public void setOkListener(View.OnClickListener listener) {
        Button okButton = dialog.findViewById(R.id.btnok);
        okButton.setOnClickListener(listener);
    }

    public void show() {
        dialog.show();
    }
}
