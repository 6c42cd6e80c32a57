/*
 * Lets a form user attach one document, shows its name and download progress, and stores it as the
 * widget value: a JSON array of objects whose "name" key names a file in the app storage
 * directory. Picking runs through pickFile and then onActivityResult, which sends the result to a
 * Google Drive notice, handleRecentFile or handleFilePath. Both handlers check extension and size
 * against the widget before copyFileToStorage copies the bytes in. documentArray is the shared
 * state: copy and remove rebuild it, saveValue writes it to the form host, and refreshDocumentView
 * redraws from the widget value. bindWidget must run before saveValue or any button, since it
 * creates permissionHelper.
 */
package com.cysavex.Widgets.Fragments;

import static android.app.Activity.RESULT_OK;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.downloader.DownloadOverlay;

import app.files.FileUtils;
import app.form.widget.DocumentUploadWidget;
import app.form.widget.TextSizeUtils;
import app.permission.storage.StoragePermission;
import app.util.AppHelpers;
import app.util.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentUploadFragment extends WidgetFragment<DocumentUploadWidget> implements View.OnClickListener{

    private TextView documentNameText;
    private ImageButton galleryButton, removeButton;
    private StoragePermission permissionHelper;
    /**
     * Holds the current or pending document list; an empty array makes saveValue store an empty
     * string rather than "[]".
     */
    private JSONArray documentArray = new JSONArray();
    private Button showButton;

    /**
     * Progress overlay for fetching the stored document; refreshDocumentView shows it only when
     * the widget reports values.
     */
    private DownloadOverlay downloadOverlay;

    @Override
    protected int getLayoutId() {
        return R.layout.widget_frag_document_upload;
    }

    @Override
    protected void findViews() {
        View frgView = getView();
        if(frgView==null){
            return;
        }
        documentNameText = frgView.findViewById(R.id.tvPromptMainWidgetCaptureImageFrag);
        galleryButton = frgView.findViewById(R.id.btnSelectImageFromGallery);
        removeButton = frgView.findViewById(R.id.btnRemoveWidgetCaptureImageFrag);
        showButton = frgView.findViewById(R.id.btnShow);
        downloadOverlay = frgView.findViewById(R.id.downloadOverlay);
    }

    @Override
    protected void setListeners() {}

    @Override
    protected void initAdapters() {}

    @Override
    protected void bindWidget() {
        super.bindWidget();
        refreshDocumentView();
        TextSizeUtils.applyHintSize(documentNameText, widget);
        // Request code 116 must match the check in onRequestPermissionsResult so the permission
        // result is routed back here.
        permissionHelper = new StoragePermission(getActivity(), promptText, 116);
        // Storage permission is requested each time the widget is bound, not only when the user
        // taps the picker.
        permissionHelper.requestPermissions();
        // Only showButton gets its listener here; removeButton and galleryButton are wired in
        // refreshDocumentView on every redraw.
        showButton.setOnClickListener(this);
    }


    /**
     * Redraws from widget.getValue(), not from documentArray, so a change shows only after it is
     * saved; resetDocument and copyFileToStorage call saveValue first for that reason.
     */
    private void refreshDocumentView() {
        removeButton.setOnClickListener(this);
        String documentName = "";
        if (widget.getValue() != null && widget.getValue().length() > 0) {
            try {
                documentArray = new JSONArray(widget.getValue().toString());
                // Only the last element's "name" survives the loop: with
                // [{"name":"a.pdf"},{"name":"b.pdf"}] the view shows b.pdf.
                for (int i = 0; i < documentArray.length(); i++) {
                    documentName = ((JSONObject) documentArray.get(i)).optString("name");
                }
                if (documentName != null && !documentName.equals("")) {
                    documentNameText.setText(documentName);
                    showButton.setVisibility(View.VISIBLE);
                    removeButton.setVisibility(View.VISIBLE);
                } else {
                    documentNameText.setText(getResources().getString(R.string.WidgetDocumentFragPromptText));
                    showButton.setVisibility(View.GONE);
                    removeButton.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The download URL is AppHelpers.API_BASE followed by widget.getValues(), saved under
            // documentName; the completion listener hides the overlay once the download finishes.
            if (!widget.hasNoValues()) {
                downloadOverlay.setDownloadCompletionListener(new DownloadOverlay.DownloadCompletionListener() {
                    @Override
                    public void onDownloadComplete() {
                        downloadOverlay.hide();
                    }
                });
                downloadOverlay.startOrResumeDownload(AppHelpers.API_BASE + widget.getValues(), documentName);
                downloadOverlay.subscribeProgress();
                showDownloadOverlay();
            } else {
                hideDownloadOverlay();
            }
        } else {
            documentNameText.setText(getResources().getString(R.string.WidgetDocumentFragPromptText));
            removeButton.setVisibility(View.GONE);
            showButton.setVisibility(View.GONE);
            hideDownloadOverlay();
        }
        // When hasPendingChanges is false, both the picker and remove buttons are hidden even if a
        // document is present, leaving only the show button.
        if (hasPendingChanges()) {
            galleryButton.setVisibility(View.VISIBLE);
            galleryButton.setOnClickListener(this);
        } else {
            removeButton.setVisibility(View.GONE);
            galleryButton.setVisibility(View.GONE);
        }
    }

    private void hideDownloadOverlay() {
        downloadOverlay.setVisibility(View.GONE);
    }

    private void showDownloadOverlay() {
        downloadOverlay.setVisibility(View.VISIBLE);
    }

    /**
     * Writes documentArray through saveValue and redraws; after a removal this leaves both the
     * widget value and the view empty.
     */
    public void resetDocument() {
        saveValue();
        refreshDocumentView();
    }

    /**
     * Opens the last named document from app storage in an external viewer. It uses a FileProvider
     * content URI whose authority is the package name plus ".fileprovider", and grants the viewer
     * read access.
     */
    private void openDocument() {
        String documentName = "";
        try {
            documentArray = new JSONArray(widget.getValue().toString());
            for (int i = 0; i < documentArray.length(); i++) {
                documentName = ((JSONObject) documentArray.get(i)).optString("name");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (documentName != null && !documentName.equals("")) {
            File currentFile = new File(Cysavex.getStorageDirectory(), documentName);
            Uri file1 = Uri.fromFile(currentFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = androidx.core.content.FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".fileprovider", currentFile);
            String url1 = uri.toString();
            // The MIME type comes from the extension of the encoded content URI; a name ending in
            // .pdf gives "pdf" and then "application/pdf".
            String extention = MimeTypeMap.getFileExtensionFromUrl(Uri.encode(url1));
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extention);
            intent.setDataAndType(uri, mime);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), "No application found to open this file", Toast.LENGTH_LONG).show();
            }
        } else
            Toast.makeText(getActivity(), "No document found", Toast.LENGTH_LONG).show();

    }


    @Override
    public void onClick(View v) {
        // The three buttons share this one listener and are told apart by view id.
        switch (v.getId()) {
            case R.id.btnShow:
                openDocument();
                break;
            case R.id.btnRemoveWidgetCaptureImageFrag:
                confirmRemoveDocument();
                break;
            case R.id.btnSelectImageFromGallery:
                // Without permission the request is started and the tap is dropped, so the user
                // must tap again after granting.
                if (checkStoragePermission()) {
                    pickFile();
                }
                break;
        }
    }

    /**
     * Asks for confirmation. On Yes, loadDocumentName deletes the stored file, documentArray is
     * emptied, and resetDocument saves an empty string and redraws.
     */
    private void confirmRemoveDocument() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadDocumentName();
                // Replacing the array before resetDocument is what makes saveValue store ""
                // instead of the old list; because the new array is empty, only the else branch
                // below runs.
                documentArray = new JSONArray();
                if(documentArray.length()>0) {
                    if (documentArray.length() == 0) {
                        resetDocument();
                    }
                }else {
                    resetDocument();
                }
            }
        });
        builder.setNegativeButton("No",null);
        builder.setTitle(Cysavex.getContext().getString(R.string.title_alert));
        builder.setMessage("Are you sure you want to remove this document?");
        final AlertDialog dialog=builder.create();
        dialog.show();
    }

    /**
     * Parses the current widget value, takes the last entry's name and asks AppHelpers.deleteFiles
     * to remove that file. An empty or unparsable value deletes nothing. documentArray is left
     * holding the parsed list, so callers replace it afterwards.
     */
    private void loadDocumentName() {
        String documentName = "";
        try {
            documentArray = new JSONArray(widget.getValue());
            for (int i = 0; i < documentArray.length(); i++) {
                documentName = ((JSONObject) documentArray.get(i)).optString("name");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (documentName != null && !documentName.equals("")) {
            ArrayList<String> deletefiles = new ArrayList<>();
            deletefiles.add(documentName);
            AppHelpers.deleteFiles(deletefiles);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * True only when the allowed-type list from widget.getDocumentTitle() has exactly one entry
     * equal to "pdf", ignoring case: ["PDF"] counts, ["pdf","doc"] does not.
     */
    private boolean isPdfOnly() {
        if (CommonUtils.isValidJsonArray(widget.getDocumentTitle())) {
            try {
                JSONArray allowedTypes = new JSONArray(widget.getDocumentTitle());
                if (allowedTypes.length() == 1) {
                    String ext = allowedTypes.getString(0);
                    return ext.equalsIgnoreCase("pdf");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    /**
     * Maps each allowed extension to a MIME type through MimeTypeMap and keeps list order; an
     * invalid or unparsable list gives an empty array.
     */
    private String[] getMimeTypes() {
        if (CommonUtils.isValidJsonArray(widget.getDocumentTitle())) {
            try {
                JSONArray allowedTypes = new JSONArray(widget.getDocumentTitle());
                String[] mimeTypes = new String[allowedTypes.length()];
                for (int i = 0; i < allowedTypes.length(); i++) {
                    String ext = allowedTypes.getString(i);
                    String mime = MimeTypeMap.getSingleton()
                            .getMimeTypeFromExtension(ext);
                    mimeTypes[i] = mime;

                }
                return mimeTypes;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new String[] {};
    }

    private void pickFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf");
        if (!CommonUtils.isBlank(widget.getDocumentTitle()) && !widget.getDocumentTitle().equals("[]") && !isPdfOnly()) {
            intent.setType("*/*");
            String[] mimeTypes = getMimeTypes();

            if (Build.VERSION.SDK_INT >=   Build.VERSION_CODES.KITKAT) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            } else if (mimeTypes != null && mimeTypes.length == 1) {
                intent.setType(mimeTypes[0]);
            }
        }
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            // Request code 2 is used here, but onActivityResult does not check it and handles any
            // successful result.
            startActivityForResult(Intent.createChooser(intent, "Select file"), 2);
        } catch (android.content.ActivityNotFoundException ex) {
            // If no app can handle the chooser, the app management settings screen opens instead.
            startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks are ignored, and the request code is not checked here.
        if (resultCode == RESULT_OK) {
            Uri uri = data.getData();

            // FileUtils.getFilePath returns either a real path or one of the marker strings
            // compared below.
            String uriPath = FileUtils.getFilePath(getActivity(), uri);
            // Google Drive picks are refused with a dialog asking the user to download the file
            // first, and nothing is saved.
            if (uriPath.equals("fromGoogleDrive")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.title_document_selection_error);
                builder.setMessage(R.string.msg_please_download_document_from_google_drive);
                builder.setNegativeButton("Ok", null);
                builder.create().show();
            } else {
                if (uriPath.equals("fromRecentProvider")) {
                    handleRecentFile(uri);
                } else {
                    handleFilePath(uri, uriPath);
                }
            }
        }
    }

    /**
     * Handles the recent-files provider, which gives no path: extension and size come from
     * FileUtils.getFileInfo on the URI. A null URI does nothing.
     */
    private void handleRecentFile(Uri uri) {
        if (uri != null) {
            FileUtils.FileInfo fileInfo = FileUtils.getFileInfo(getContext(), uri);

            // Only a result of 0 rejects. A result of -1, meaning no allowed list, accepts any
            // extension.
            if (indexOfAllowedType(fileInfo.getFileExtension()) == 0) {
                AppHelpers.showMessageDialog(getActivity(), getString(R.string.title_please_select_a_valid_file),
                        getString(R.string.msg_supported_file_types, buildAllowedTypesText()), "Ok");
                return;
            }
            if (!isSizeAllowed(fileInfo.getFileSize())) {
                Toast.makeText(getActivity(), getString(R.string.msg_please_select_file_size,
                        widget.getMaxFileSize() + ""), Toast.LENGTH_LONG).show();
            } else {
                copyFileToStorage(uri, fileInfo.getFileExtension());
            }
        }
    }



    /**
     * The extension comes from the path text and the size from the file on disk, but the bytes are
     * later copied through the URI.
     */
    private void handleFilePath(Uri uri, String uriPath) {
        File file = new File(uriPath);

        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(Uri.encode(uriPath));
        // The match in indexOfAllowedType is case-sensitive, so "PDF" against ["pdf"] returns 0
        // and shows the supported-types dialog.
        if (indexOfAllowedType(fileExtension) == 0) {
            AppHelpers.showMessageDialog(getActivity(), getString(R.string.title_please_select_a_valid_file),
                    getString(R.string.msg_supported_file_types, buildAllowedTypesText()), "Ok");
        } else if (!isFileSizeAllowed(file)) {
            Toast.makeText(getActivity(), getString(R.string.msg_please_select_file_size,
                    widget.getMaxFileSize() + ""), Toast.LENGTH_LONG).show();
        } else {
            copyFileToStorage(uri, fileExtension);
        }
    }


    /**
     * Joins the allowed extensions with a comma and a newline for the error dialog: ["pdf","docx"]
     * gives "pdf,\ndocx". If parsing fails, whatever was appended so far is returned.
     */
    public String buildAllowedTypesText() {
        StringBuilder builder = new StringBuilder();

        try {
            JSONArray arr = new JSONArray(widget.getDocumentTitle());
            for (int i = 0; i < arr.length(); i++) {
                if (i == 0) {
                    builder.append(arr.getString(i));
                } else {
                    builder.append(",\n");
                    builder.append(arr.getString(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    // 1 when the extension is allowed, 0 when it is missing from a non-empty list, -1 when no list applies
    private int indexOfAllowedType(String ext) {
        // An empty list never enters the loop, so the result stays -1 and nothing is rejected.
        int result = -1;
        if (CommonUtils.isValidJsonArray(widget.getDocumentTitle())) {
            try {
                JSONArray allowedTypes = new JSONArray(widget.getDocumentTitle());
                for (int i = 0; i < allowedTypes.length(); i++) {
                    if(allowedTypes.getString(i).equals(ext)) {
                        return 1;
                    }
                    result = 0;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Converts the size with CommonUtils.toMegabytes and compares it to widget.getMaxFileSize(). A
     * limit of 0 or less disables the check, and a file equal to the limit is rejected: 5.0 MB
     * against a limit of 5 fails.
     */
    private boolean isSizeAllowed(double fileSize) {
        fileSize = CommonUtils.toMegabytes(fileSize);
        if (widget.getMaxFileSize() > 0) {
            if (fileSize >= widget.getMaxFileSize()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Applies the same limit rule as isSizeAllowed, with the size measured on disk through
     * CommonUtils.getFileSizeMb.
     */
    private boolean isFileSizeAllowed(File file) {
        if (file == null || !file.exists()) {
            // The size check is skipped when the file is missing
            return true;
        }
        if (widget.getMaxFileSize() > 0) {
            double fileSize = CommonUtils.getFileSizeMb(file);
            if (fileSize >= widget.getMaxFileSize()) {
                return false;
            }
        }
        return true;
    }


    /**
     * Copies the picked content into a new file in the app storage directory, named from
     * AppHelpers.buildExportFileName("DOCUMENT") plus the extension, then replaces the widget
     * value with that single name.
     */
    public void copyFileToStorage(Uri uri, String ext) {

        String exportName = AppHelpers.buildExportFileName("DOCUMENT") + "." + ext;
        File documentFile = new File(Cysavex.getStorageDirectory(), exportName);

        boolean fault = false;

        try {
            if (!documentFile.exists()) {
                documentFile.createNewFile();
            }
            ParcelFileDescriptor parcelFileDescriptor = getContext().getContentResolver().openFileDescriptor(uri, "r");
            FileChannel inChannel = new FileInputStream(parcelFileDescriptor.getFileDescriptor()).getChannel();
            FileChannel outChannel = new FileOutputStream(documentFile).getChannel();
            // transferFrom copies inChannel.size() bytes into the new file, starting at offset 0,
            // in one call.
            outChannel.transferFrom(inChannel, 0, inChannel.size());
            inChannel.close();
            outChannel.close();
        } catch (IOException e) {
            e.printStackTrace();
            fault = true;
        }

        if (!fault) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("name", exportName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The old file is deleted before documentArray is replaced, because loadDocumentName
            // reads its name from the widget value that saveValue is about to overwrite.
            loadDocumentName();
            documentArray = new JSONArray();
            documentArray.put(jsonObject);
            saveValue();
            refreshDocumentView();
        } else {
            final String appName  = getString(R.string.app_name);
            AppHelpers.showMessageDialog(getActivity(), getString(R.string.title_error),
                    appName + " is not able to access the file you have selected.\n" +
                            "Please make sure that you have allowed the necessary Permissions to "
                            + appName + " or \ntry moving the file to another folder and try again.",
                    "Ok");
        }
    }

    @Override
    public void saveValue() {
        super.saveValue();
        permissionHelper.dismissSnackbars();
        if (documentArray.length() == 0) {
            formHost.applyWidgetValue("", widgetIndex);
        } else {
            formHost.applyWidgetValue(documentArray.toString(), widgetIndex);
            enableValidation();
        }
    }

    /**
     * Returns true only when permission is already held; otherwise it starts a request and returns
     * false.
     */
    private boolean checkStoragePermission() {
        if (!permissionHelper.hasPermissions()) {
            permissionHelper.requestPermissions();
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 116 matches the code set in bindWidget. On grant this only re-checks the permission and
        // does not open the picker.
        if (requestCode == 116) {
            if (permissionHelper.hasPermissions()) {
                checkStoragePermission();
            }
        }
    }

}
