/*
 * Captures a face photo, checks it with FaceValidator and stores the accepted image as the widget
 * value: a JSON object with "name" and "path", and optionally a "ux" string holding JSON display
 * hints. A capture starts in startCapture or onRetake, which check camera permission (request code
 * 117) and launch an ImageSource picker. onActivityResult passes request code 1 back to that
 * picker, which calls onImageReady. Validation success leads to onCaptureCompleted and failure
 * clears the value; both paths redraw through refreshCaptureView. bindWidget must run before any
 * capture, since it creates permissionHelper and may start one.
 */
package com.cysavex.Widgets.Fragments;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.file.CysavexFileProvider;
import com.cysavex.Widgets.WidgetListManager.WidgetServiceException;

import app.base.ValueCallback;
import app.form.state.WidgetPosition;
import app.form.widget.FaceRecognitionWidget;
import app.form.widget.MediaItem;
import app.image.ImageLoader;
import app.imagesource.ImageSource;
import app.imagesource.PickerConfig;
import app.imagesource.PickerListener;
import app.permission.snackbar.CameraPermissionRequester;
import app.util.AppHelpers;
import app.util.FaceValidator;
import app.util.BitmapLoader;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceRecognitionFragment extends WidgetFragment<FaceRecognitionWidget>
        implements PickerListener {

    private TextView statusText, titleText;
    private Button capturePicButton;
    private Button clearButton;
    private ImageView capturedImage;
    private CameraPermissionRequester permissionHelper;
    /**
     * The picker in flight. It is replaced on each capture and is needed later to read the
     * activity result.
     */
    ImageSource captureTask;

    @Override
    protected int getLayoutId() {
        return R.layout.widget_frag_face_recognition;
    }

    @Override
    protected void findViews() {
        View frgView = getView();
        if (frgView == null) {
            return;
        }
        statusText = frgView.findViewById(R.id.fr_status);
        titleText = frgView.findViewById(R.id.fr_found_title);
        capturePicButton = frgView.findViewById(R.id.fr_capture_pic);
        capturedImage = frgView.findViewById(R.id.capturedImage);
        clearButton = frgView.findViewById(R.id.button_clear_face_selection);
    }

    @Override
    protected void setListeners() {
        // Listeners are attached only when hasPendingChanges is true, so otherwise the buttons do
        // nothing.
        if (hasPendingChanges()) {
            capturePicButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startCapture();
                }
            });
            clearButton.setOnClickListener((view) -> {
                clearFaceSelection();
            });
        }
    }

    private void startCapture() {
        if (!permissionHelper.hasPermissions()) {
            permissionHelper.requestPermissions();
        } else {
            // The picker is configured from the widget's order, display index, auto-detect and
            // default camera settings.
            PickerConfig.Factory factory = new PickerConfig.Factory(new PickerConfig(
                    new WidgetPosition(widget.getOrder(), widget.getDisplayIndex(), widget),
                    false, "C", widget.getAutoDetect(), widget.getDefaultCamera()));
            captureTask = factory.create();
            // The picker result arrives through onActivityResult with request code 1 and is then passed
            // to onImageReady.
            captureTask.startForFragment(this);
        }
    }

    /**
     * Clearing sets the value to "", which refreshCaptureView cannot parse as a JSON object, so
     * the image, both texts and the clear button are hidden.
     */
    private void clearFaceSelection() {
        widget.setValue2("");
        refreshCaptureView();
    }

    @Override
    public void onImageReady(MediaItem mediaItem, PickerConfig pickerConfig) {
        Cysavex.saveLog("Image capture completed," + widget.getFormId());
        FaceValidator faceValidator = FaceValidator.create(getContext());
        // The captured file is passed to the validator as a shared content URI, and the callback
        // decides whether the capture is kept.
        faceValidator.validateFace(
                CysavexFileProvider.getSharedFileUri(new File(mediaItem.getFilePath())),
                new ValueCallback<Boolean>() {
                    @Override
                    public void onValueError(String error) {
                        // On failure the file named by the previous value is deleted and the value
                        // is cleared, so an earlier accepted face is removed too. The dialog shows
                        // only while an activity is attached.
                        showSavedImageName();
                        clearFaceSelection();
                        if (getActivity() != null) {
                            AppHelpers.showMessageDialog(getActivity(),
                                    getString(R.string.face_error_title),
                                    error,
                                    getString(R.string.alert_dialog_ok));
                        }
                    }

                    @Override
                    public void onValueResult(Boolean value) {
                        onCaptureCompleted(mediaItem);
                    }
                }
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 belongs to the picker; other codes only reach super.
        if (requestCode == 1) {
            // captureTask is not kept when the fragment is recreated, so the result cannot be read.
            if (captureTask == null)
                return;
            captureTask.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCancelled(PickerConfig pickerConfig) {
    }

    @Override
    public void onRetake(PickerConfig config) {
        // Uses the same permission gate as startCapture, then reuses the given config at quality
        // 50 for a new picker.
        if (!permissionHelper.hasPermissions()) {
            permissionHelper.requestPermissions();
        } else {
            Cysavex.saveLog("Image capture initiated," + widget.getFormId());
            config.setQuality(50);
            PickerConfig.Factory factory = new PickerConfig.Factory(config);
            captureTask = factory.create();
            captureTask.startForFragment(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once permission for 117 is granted, the capture the user asked for starts automatically.
        if (requestCode == 117 && permissionHelper.hasPermissions()) {
            startCapture();
        }
    }

    @Override
    protected void bindWidget() {
        super.bindWidget();
        // Request code 117 must match onRequestPermissionsResult. updateView comes after because
        // it may call startCapture, which needs permissionHelper.
        permissionHelper = new CameraPermissionRequester(getActivity(), promptText, 117);
        updateView();
    }

    @Override
    protected void initAdapters() {
    }

    @Override
    public void saveValue() {
        super.saveValue();
        // Setting showValidations here makes the validation state visible from the first save on;
        // the value is written unchanged.
        showValidations = true;
        formHost.applyWidgetValue(widget.getValue(), widgetIndex);
        enableValidation();
    }

    /**
     * Show Capture button & Image Name
     */
    private void updateView() {
        if (hasPendingChanges()) {
            capturePicButton.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.VISIBLE);
            // An editable widget with an empty value opens the camera as soon as it is bound.
            if ("".equals(widget.getValue())) {
                startCapture();
            }
        } else {
            capturePicButton.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
        }
        refreshCaptureView();
    }

    /**
     * Parses the value as a JSON object whose "ux" entry is itself a JSON string; e.g.
     * {"path":"/x.jpg","ux":"{\"msg\":\"Matched\",\"bgcolor\":\"00ff00\"}"} shows the image if
     * allowed, the status text and a green title background.
     */
    private void refreshCaptureView() {
        JSONObject uxObject = null;
        JSONObject pathObject = null;
        try {
            pathObject = new JSONObject(widget.getValue());
            if (pathObject.has("ux")) {
                uxObject = new JSONObject(pathObject.getString("ux"));
            }
        } catch (JSONException e) {
            // A bad "ux" string still leaves pathObject set, so the image can show while both
            // texts are hidden.
            e.printStackTrace();
        }

        if (pathObject != null) {
            if (widget.getShowImage() && pathObject.has("path")) {
                File imageFile = new File(pathObject.optString("path"));
                capturedImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadFileInto(imageFile, R.drawable.ic_photo, capturedImage);
            } else {
                capturedImage.setVisibility(View.GONE);
            }
            if (uxObject != null) {
                if (uxObject.has("msg")) {
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(uxObject.optString("msg"));
                }
                if (uxObject.has("text")) {
                    titleText.setVisibility(View.VISIBLE);
                    titleText.setText(uxObject.optString("text"));
                }
                if (uxObject.has("bgcolor")) {
                    // The colors are hex without '#', such as "ff0000"; a malformed value makes
                    // Color.parseColor throw, which is caught and the color skipped.
                    try {
                        setRoundedBackground(titleText, 10, Color.parseColor("#"+uxObject.optString("bgcolor", "ffffff")));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                if (uxObject.has("fgcolor")) {
                    try {
                        titleText.setTextColor(Color.parseColor("#"+uxObject.optString("fgcolor", "000000")));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                statusText.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
            }
            // The clear button shows whenever the value parses, whether or not hasPendingChanges
            // is true.
            clearButton.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);
            capturedImage.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
        }
    }

    @TargetApi(16)
    private void setRoundedBackground(TextView textView, int corners, int backgroundColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(corners);
        gradientDrawable.setColor(backgroundColor);
        textView.setBackground(gradientDrawable);
    }

    /**
     * Deletes the file named by the current value's "name" through AppHelpers.deleteFiles. Nothing
     * is deleted when the value has no "name" or is not JSON.
     */
    private void showSavedImageName() {
        try {
            final JSONObject materialObject = new JSONObject(widget.getValue());
            final String savedImageName = materialObject.getString("name");
            if (savedImageName != null && !savedImageName.equals("")) {
                ArrayList<String> fileToDelete = new ArrayList<>();
                fileToDelete.add(savedImageName);
                AppHelpers.deleteFiles(fileToDelete);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Deletes the previous image, compresses the new file at level 60, stores its name and path,
     * redraws, and raises the widget's onImageCapture event; a WidgetServiceException from that
     * event goes to the list manager's handler.
     */
    private void onCaptureCompleted(MediaItem mediaItem) {
        showSavedImageName();
        BitmapLoader.compressImage(mediaItem.getFilePath(), 60);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", mediaItem.getFileName());
            jsonObject.put("path", mediaItem.getFilePath());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        widget.setValue2(jsonObject.toString());
        refreshCaptureView();
        try {
            formHost.getWidgetListManager().raiseEvent(widget.getOnImageCapture());
        } catch (WidgetServiceException e) {
            formHost.getWidgetListManager().handleWidgetServiceException(e);
        }
    }

}
