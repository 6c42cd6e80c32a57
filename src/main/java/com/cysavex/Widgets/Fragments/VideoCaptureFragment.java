/*
 * Lets a form widget record a clip with the camera app and play it in place. bindWidget must
 * follow findViews: it creates the permission helper and media controller, and when a value exists
 * it downloads that clip through the overlay and shows it once the download completes. A record
 * tap first checks the camera permission, then starts the capture intent with a content URI for a
 * new file; a granted permission result retries the recording. When the camera reports success,
 * the name becomes recordedFileName, the clip is previewed and saveValue hands it to the form
 * host.
 */
package com.cysavex.Widgets.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.downloader.DownloadOverlay;
import com.cysavex.Utilities.file.CysavexFileProvider;

import app.form.widget.TextSizeUtils;
import app.form.widget.VideoWidget;
import app.permission.snackbar.CameraPermissionRequester;
import app.util.AppHelpers;

import java.io.File;

/**
 * Video widget: records a clip with the system camera into the storage directory and plays it
 * back. The value is the file name relative to Cysavex.getStorageDirectory(), as VideoHolder reads
 * it; an existing clip is downloaded from getValues() first.
 */
public class VideoCaptureFragment extends WidgetFragment<VideoWidget> {

    /**
     * Request code that ties onActivityResult to the capture intent started by recordVideo.
     */
    private static final int VIDEO_CAPTURE_REQUEST = 1082;
    /**
     * Request code given to the permission helper and checked again in onRequestPermissionsResult.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 118;

    private VideoView videoView;
    private ImageView playButton;
    private Button recordButton;
    private TextView stateText;
    private DownloadOverlay downloadOverlay;
    private CameraPermissionRequester permissionHelper;
    // File name of the clip being recorded; set as the value only once the camera returns it.
    private String pendingFileName;
    /**
     * Set only after a successful capture; saveValue reports nothing while it is null.
     */
    private String recordedFileName;

    @Override
    protected int getLayoutId() {
        return R.layout.widget_frag_video_capture;
    }

    @Override
    protected void findViews() {
        View root = getView();
        if (root == null) {
            return;
        }
        videoView = root.findViewById(R.id.videoWidgetVideoView);
        playButton = root.findViewById(R.id.videoWidgetPlay);
        recordButton = root.findViewById(R.id.btnRecordWidgetVideoCapture);
        stateText = root.findViewById(R.id.tvPromptMainWidgetVideoCapture);
        downloadOverlay = root.findViewById(R.id.downloadOverlay);
    }

    @Override
    protected void setListeners() {
        recordButton.setOnClickListener(v -> recordVideo());
        // The play overlay is hidden when playback starts, and the completion listener below shows
        // it again, so it is visible only while the clip is not playing.
        playButton.setOnClickListener(v -> {
            playButton.setVisibility(View.GONE);
            videoView.start();
        });
        videoView.setOnCompletionListener(mp -> playButton.setVisibility(View.VISIBLE));
    }

    @Override
    protected void initAdapters() {
    }

    @Override
    protected void bindWidget() {
        super.bindWidget();
        TextSizeUtils.applyHintSize(stateText, widget);
        // This is the only place permissionHelper is set, so recordVideo and saveValue need
        // bindWidget to have run first; it is rebuilt on every bind with the current activity.
        permissionHelper = new CameraPermissionRequester(requireActivity(), stateText, CAMERA_PERMISSION_REQUEST);
        videoView.setMediaController(new MediaController(context));

        // The record button is only ever shown here, never hidden.
        if (hasPendingChanges()) {
            recordButton.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(widget.getValue())) {
            stateText.setText(widget.getValue());
            downloadOverlay.setDownloadCompletionListener(() -> {
                showVideo(widget.getValue());
                downloadOverlay.hide();
            });
            // The download address is the API base joined to getValues(), and the local file is
            // named by getValue(); when it finishes, the listener above shows that local file and
            // hides the overlay.
            downloadOverlay.startOrResumeDownload(AppHelpers.API_BASE + widget.getValues(), widget.getValue());
            downloadOverlay.subscribeProgress();
        } else {
            downloadOverlay.hide();
            // With no clip, an editable widget prompts to record and a read-only one shows the
            // no-data text.
            stateText.setText(hasPendingChanges() ? R.string.tvPromptMainWidgetVideoCapture : R.string.widget_no_data_available_text);
        }
    }

    private void showVideo(String fileName) {
        // The path is built the same way recordVideo builds the output file, so a recorded clip
        // and a downloaded one are found in the same place.
        videoView.setVideoPath(Cysavex.getStorageDirectory() + File.separator + fileName);
        // Seeking to 1 ms shows the first frame as a preview.
        videoView.seekTo(1);
        videoView.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
    }

    private void recordVideo() {
        if (!permissionHelper.hasPermissions()) {
            permissionHelper.checkAndRequest();
            return;
        }
        // The name is kept in a field because onActivityResult takes it from here, not from the
        // intent the camera returns.
        pendingFileName = AppHelpers.buildExportFileName("VIDEO");
        File file = new File(Cysavex.getStorageDirectory(), pendingFileName);
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // The camera app writes to the file through the provider URI; the grant flags give it read
        // and write access to that URI.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, CysavexFileProvider.getFileUri(file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, VIDEO_CAPTURE_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for this request sets the value; after a cancel, nothing
        // changes and the earlier value stays.
        if (requestCode == VIDEO_CAPTURE_REQUEST && resultCode == Activity.RESULT_OK && pendingFileName != null) {
            recordedFileName = pendingFileName;
            stateText.setText(recordedFileName);
            showVideo(recordedFileName);
            saveValue();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Retries the recording only if the permission is now held, so a denial just returns.
        if (requestCode == CAMERA_PERMISSION_REQUEST && permissionHelper.hasPermissions()) {
            recordVideo();
        }
    }

    @Override
    public void saveValue() {
        super.saveValue();
        // Any permission snackbar still on screen is dismissed whenever the value is saved.
        permissionHelper.dismissSnackbars();
        // Only a clip recorded in this session is reported; an earlier value stays as it was.
        if (recordedFileName != null) {
            formHost.applyWidgetValue(recordedFileName, widgetIndex);
        }
        enableValidation();
    }
}
