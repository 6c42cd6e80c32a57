/*
 * Binds a signature form field into a list row. When the widget has no value, it shows a
 * tap-to-sign prompt with placeholder text. Otherwise it shows the signature container and fetches
 * the signature image through the download overlay. The overlay's completion listener loads the
 * file from the storage directory as a scaled bitmap and then hides the overlay, so the listener
 * is set before the download starts.
 */
package app.ui.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.downloader.DownloadOverlay;

import app.form.widget.BaseWidget;
import app.form.widget.SignatureField;
import app.form.widget.TextSizeUtils;
import app.form.widget.WidgetHints;
import app.util.AppHelpers;
import app.util.BitmapUtils;

import java.io.File;

public class SignatureViewHolder extends WidgetHolder {
    private ImageView signatureImage;
    private View signContainer;

    private TextView tapToSign;
    private TextView signatureNote;
    private DownloadOverlay downloadOverlay;

    public SignatureViewHolder(View itemView, boolean editable) {
        super(itemView, editable);
        mandatoryIcon = itemView.findViewById(com.cysavex.R.id.mandatoryIcon);
        downloadOverlay = itemView.findViewById(com.cysavex.R.id.downloadOverlay);
        tapToSign = itemView.findViewById(com.cysavex.R.id.tapToSign);
        signatureImage = itemView.findViewById(com.cysavex.R.id.signatureImage);
        signContainer = itemView.findViewById(com.cysavex.R.id.signContainer);
        signatureNote =  itemView.findViewById(com.cysavex.R.id.signatureNote);
    }

    @Override
    public void bind(BaseWidget widget) {
        super.bind(widget);
        TextSizeUtils.applyHintSizes(widget, signatureNote, tapToSign);
        // The empty state drives both the mandatory marker and which of the two views is shown,
        // and an empty value takes the placeholder branch.
        boolean isReadonly = widget.isEmpty();
        setMandatoryState(widget.isRequired(), isReadonly);
        String value = widget.getValue();
        signatureNote.setText(((SignatureField) widget).getNote());
        if (isReadonly) {
            signContainer.setVisibility(View.GONE);
            tapToSign.setVisibility(View.VISIBLE);

            bindValueText(value, isReadonly, WidgetHints.getPlaceHolderText(Cysavex.getContext(),widget),
                    WidgetHints.getReadonlyPlaceHolderText(Cysavex.getContext(),widget), tapToSign);
        } else {
            signContainer.setVisibility(View.VISIBLE);
            tapToSign.setVisibility(View.GONE);
            String realValue = widget.getValue();
            // The path is rebuilt from the value captured at bind time, so a value of sig.png
            // resolves to the storage directory followed by a separator and sig.png.
            downloadOverlay.setDownloadCompletionListener(() -> {
                // on download completion
                String fullPath = Cysavex.getStorageDirectory() + File.separator + realValue;
                signatureImage.setImageBitmap(BitmapUtils.loadScaledBitmap(itemView.getContext(), fullPath));
                downloadOverlay.hide();
            });
            // The download URL is API_BASE plus the field's getValues(). The widget value goes in
            // as the second argument, the same name the completion listener reads back from
            // storage.
            downloadOverlay.startOrResumeDownload(AppHelpers.API_BASE + ((SignatureField) widget).getValues(), value);
            downloadOverlay.subscribeProgress();
        }
    }
}
