/*
 * Shows a link widget's URL in an editable field and opens it in another app when the button is
 * pressed. bindWidget fills the field from the widget's URL and saves at once when changes are
 * pending. saveValue passes a non-empty widget URL to the form host.
 */
package com.cysavex.Widgets.Fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cysavex.R;

import app.form.widget.LinkField;
import app.form.widget.TextSizeUtils;
import app.util.ToastHelper;

public class HyperlinkFragment extends WidgetFragment<LinkField> implements View.OnClickListener {

    private EditText urlInput;

    private Button openLinkButton;

    /**
     * Parses the entered URL, prepares an intent and opens the URL in an external application
     */
    private void openLink() {
        try {
            String url = urlInput.getText().toString();
            if (!url.contains("http")) url = "http://" + url;
            Uri uri = Uri.parse(url);
            Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(webIntent);
        } catch (ActivityNotFoundException exception) {
            new ToastHelper(getActivity()).showLongMessage("Invalid URL");
        }
    }

    @Override
    public void onClick(final View view) {
        // Only the open-link button triggers opening.
        if (view.getId() == R.id.open_link_button) openLink();
    }

    @Override
    protected void setListeners() {
        openLinkButton.setOnClickListener(this);
    }

    @Override
    protected void initAdapters() {
    }

    @Override
    protected void findViews() {
        View view = getView();
        if (view == null) return;
        urlInput = view.findViewById(R.id.edtURLPromptWidgetHyperLinkFrag);
        openLinkButton = view.findViewById(R.id.open_link_button);
    }

    @Override
    protected void bindWidget() {
        super.bindWidget();
        TextSizeUtils.applyLabelSize(urlInput, widget);
        urlInput.setText(widget.getUrl());
        if (hasPendingChanges()) saveValue();
    }

    @Override
    public void saveValue() {
        super.saveValue();
        // The value sent is the widget's stored URL, not the field's current text; an empty URL
        // sends nothing.
        if (!TextUtils.isEmpty(widget.getUrl()))
            formHost.applyWidgetValue(widget.getUrl(), widgetIndex);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_frag_hyperlink;
    }

}
