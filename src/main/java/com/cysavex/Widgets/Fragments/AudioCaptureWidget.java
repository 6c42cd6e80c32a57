/*
 * Lets a form field record audio into a local file, replay it in an external player, and fetch an
 * already saved recording from the server with a progress overlay. bindWidget first chooses
 * between an editable and a read-only layout and between an existing and an empty value, and it
 * sets filePath, which the record, play and save paths then share. bindWidget also creates
 * audioRecorder and permissionHelper, which onClick and saveValue dereference, so it must run
 * before either of them. The hasRecording and stopped flags carry the button state from one click
 * to the next.
 */
package com.cysavex.Widgets.Fragments;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.audiorecorder.AudioCapture;
import com.cysavex.Utilities.downloader.DownloadOverlay;
import com.cysavex.Utilities.file.CysavexFileProvider;

import app.form.widget.TextSizeUtils;
import app.form.widget.VideoCaptureWidget;
import app.logging.Logger;
import app.permission.audio.AudioCapturePermission;
import app.util.AppHelpers;

import java.io.File;

/**
 * Widget for capturing audio recordings and downloading remote audio files.
 */
public class AudioCaptureWidget extends WidgetFragment<VideoCaptureWidget>
        implements Chronometer.OnChronometerTickListener,
        View.OnClickListener, MediaPlayer.OnCompletionListener {

    /**
     * Created in bindWidget. It only learns the target path when the record button is clicked,
     * through setFilePath.
     */
    private AudioCapture audioRecorder;

    private final String tag = AudioCaptureWidget.class.getSimpleName();

    /**
     * Built in bindWidget around the chronometer. Every click and openRecording asks it for
     * permission first and requests it again instead of acting when permission is missing.
     */
    private AudioCapturePermission permissionHelper;

    private ImageButton recordButton;
    private ImageButton playButton;
    private ImageButton stopButton;
    private DownloadOverlay downloadOverlay;
    private Chronometer chronometer;

    private TextView stateText;

    /**
     * Full path under the Cysavex storage directory. bindWidget sets it either to the existing
     * value's file or to a freshly named export file, and both recording and playback use it.
     */
    private String filePath;

    /**
     * Set only when the field has no existing value. The stop handler shows it in stateText ahead
     * of the widget value.
     */
    private String fileName;

    /**
     * Tracks whether any audio (local or remote) is loaded for playback.
     */
    boolean hasRecording;
    /**
     * {@code true} when in idle state (not recording).
     */
    boolean stopped;

    @Override
    protected int getLayoutId() {
        return R.layout.widget_frag_capture_audio_frag;
    }

    @Override
    protected void initAdapters() {
        // no sub-adapter needed
    }

    @Override
    protected void findViews() {
        // Returns early when the fragment has no view yet, which leaves every view field null.
        View view = getView();
        if (view == null) {
            return;
        }
        recordButton = (ImageButton) view
                .findViewById(R.id.btnRecordWidgetCaptureAudio);
        playButton = (ImageButton) view
                .findViewById(R.id.btnPlayWidgetCaptureAudio);
        stopButton = (ImageButton) view
                .findViewById(R.id.btnStopWidgetCaptureAudio);
        downloadOverlay = view.findViewById(R.id.downloadOverlay);
        stateText = view.findViewById(R.id.recording_state);
        chronometer = (Chronometer) view
                .findViewById(R.id.chronometerWidgetCaptureAudio);

    }

    @Override
    protected void setListeners() {
        recordButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        chronometer.setOnChronometerTickListener(this);
    }

    /**
     * Editable mode (hasPendingChanges) shows record, play and stop, with stop disabled until a
     * recording starts. Read-only mode shows only play.
     */
    @Override
    protected void bindWidget() {
        super.bindWidget();
        TextSizeUtils.applyHintSize(chronometer, widget);
        // Matches the H:mm:ss shape that formatDuration produces for zero.
        chronometer.setText("0:00:00");

        if (hasPendingChanges()) {
            recordButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.VISIBLE);

            recordButton.setEnabled(true);
            stopButton.setEnabled(false);
        } else {
            recordButton.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);

            playButton.setEnabled(true);
        }

        // Case 1: Editable + Existing audio
        if (hasPendingChanges()) {
            // An existing value names a recording stored on the server. The local copy goes under
            // that same name, and a download starts so playback works once it arrives.
            if (widget.getValue() != null && !widget.getValue().equals("")) {

                filePath = Cysavex.getStorageDirectory() + File.separator + widget.getValue();
                // If the file is not local yet, getAudioDuration fails and this shows 0:00:00.
                chronometer.setText(getAudioDuration(filePath));
                stateText.setText(widget.getValue());
                playButton.setEnabled(true);
                hasRecording = true;
                showDownloadOverlay();
                // When the download finishes, filePath is rebuilt from the value, play is
                // re-enabled and the overlay is hidden.
                downloadOverlay.setDownloadCompletionListener(new DownloadOverlay.DownloadCompletionListener() {
                    @Override
                    public void onDownloadComplete() {
                        filePath = Cysavex.getStorageDirectory() + File.separator + widget.getValue();
                        playButton.setEnabled(true);
                        hasRecording = true;
                        downloadOverlay.hide();
                    }
                });
                // The URL is built from getValues(), while the local file name comes from
                // getValue().
                downloadOverlay.startOrResumeDownload(AppHelpers.API_BASE + widget.getValues(), widget.getValue());
                downloadOverlay.subscribeProgress();

            } else {
                // With no value, a new export name is generated. Play stays disabled because
                // nothing exists at this path until a recording is stopped.
                fileName = AppHelpers.buildExportFileName("AUDIO");
                //  Local storage path
                filePath = Cysavex.getStorageDirectory() + File.separator + fileName;
                playButton.setEnabled(false);
                hasRecording = false;
                hideDownloadOverlay();

            }

        } else {
            // Case 2: Not editable + Existing value (Play only)
            if (widget.getValue() != null && !widget.getValue().equals("")) {

                filePath = Cysavex.getStorageDirectory() + File.separator + widget.getValue();
                chronometer.setText(getAudioDuration(filePath));
                stateText.setText(widget.getValue());

                playButton.setEnabled(true);
                hasRecording = true;

                downloadOverlay.setDownloadCompletionListener(new DownloadOverlay.DownloadCompletionListener() {
                    @Override
                    public void onDownloadComplete() {
                        filePath = Cysavex.getStorageDirectory() + File.separator + widget.getValue();
                        playButton.setEnabled(true);
                        hasRecording = true;
                        downloadOverlay.hide();
                    }
                });
                downloadOverlay.startOrResumeDownload(AppHelpers.API_BASE + widget.getValues(), widget.getValue());
                downloadOverlay.subscribeProgress();
                showDownloadOverlay();
            } else {
                // Read-only with no value leaves nothing to play, so the play button is hidden as
                // well.
                stateText.setText(R.string.widget_no_data_available_text);
                playButton.setVisibility(View.GONE);
                hideDownloadOverlay();
            }
        }

        audioRecorder = new AudioCapture(this);

        // Starts idle, so neither a stop click nor saveValue tries to stop a recorder that never
        // started.
        stopped = true;
        permissionHelper = new AudioCapturePermission(
                getActivity(), chronometer, 120);
        // Runs on every bind, so the permission prompt appears as soon as the widget is shown.
        permissionHelper.checkAndRequest();
    }

    @Override
    public void saveValue() {
        super.saveValue();
        permissionHelper.dismissSnackbars();
        // Writes a value only when the recorder reports a path. A recording still in progress is
        // stopped first so the file is complete before its name is stored.
        if (audioRecorder.getFilePath() != null) {
            if (!stopped)
                audioRecorder.stopRecording();

            // The value stored is the text after the last slash. For example, /dir/a.mp3 stores
            // a.mp3.
            String audioFileName = filePath.substring(audioRecorder.getFilePath().lastIndexOf("/") + 1);
            formHost.applyWidgetValue(audioFileName, widgetIndex);
            Logger.debug(tag, "Audio file :" + audioFileName);
        }
        enableValidation();
    }

    /**
     * Handles record / stop / play button clicks.
     *
     * @param view clicked button
     */
    @Override
    public void onClick(View view) {
        // Without permission no button acts; the request is simply shown again.
        if (!permissionHelper.hasPermissions()) {
            permissionHelper.checkAndRequest();
            return;
        }
        switch (view.getId()) {
            case R.id.btnRecordWidgetCaptureAudio:
                // ==== RECORD ====
                audioRecorder.setFilePath(filePath);
                recordButton.setEnabled(false);
                stopButton.setEnabled(true);
                playButton.setEnabled(false);
                stopped = false;
                audioRecorder.startRecording();
                // Resetting the base to now makes onChronometerTick count from 0:00:00.
                chronometer.setBase(SystemClock.elapsedRealtime());
                chronometer.start();
                stateText.setText(R.string.audio_state_recording_text);
                break;
            case R.id.btnStopWidgetCaptureAudio:
                // A stop click while recording finalizes the file, restores record and play, and
                // marks a recording as present. The label prefers the generated fileName and falls
                // back to the existing value.
                if (!stopped) {
                    // ==== STOP ====
                    recordButton.setEnabled(true);
                    playButton.setEnabled(true);
                    audioRecorder.stopRecording();
                    chronometer.stop();
                    hasRecording = true;
                    stopped = true;
                    if (!TextUtils.isEmpty(fileName)) {
                        stateText.setText(fileName);
                    } else if (!TextUtils.isEmpty(widget.getValue())) {
                        stateText.setText(widget.getValue());
                    }
                    break;
                } else if (!hasRecording) {
                    recordButton.setEnabled(true);
                    stopButton.setEnabled(false);
                    hasRecording = true;
                }
                break;
            case R.id.btnPlayWidgetCaptureAudio:
                // ==== PLAY ====
                if (hasRecording) {
                    openRecording();
                    hasRecording = true;
                    recordButton.setEnabled(false);
                    recordButton.setEnabled(true);
                    stopButton.setEnabled(false);
                }
                break;
            default:
                Log.d("AudioCaptureWdiget", "Invalid Id .");

        }
    }

    /**
     * Launches an external audio player for the local file.
     */
    private void openRecording() {
        if (!permissionHelper.hasPermissions()) {
            permissionHelper.checkAndRequest();
            return;
        }
        File file = new File(filePath);
        if (file.exists()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = CysavexFileProvider.getFileUri(file);
            intent.setDataAndType(uri, "audio/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } else {
            // Reached when no recording has been saved yet or a download has not finished.
            AppHelpers.showToast(getActivity(), "There is not file to play");
        }
    }

    private void showDownloadOverlay() {
        downloadOverlay.setVisibility(View.VISIBLE);
    }

    private void hideDownloadOverlay() {
        downloadOverlay.setVisibility(View.GONE);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Returns the buttons to the idle state with a recording available.
        stopButton.setEnabled(false);
        recordButton.setEnabled(true);
        hasRecording = true;
    }

    /**
     * Resumes download overlay on resume.
     */
    @Override
    public void onResume() {
        // Progress is subscribed only between onResume and onPause, so the overlay receives
        // updates only while the fragment is in the foreground.
        downloadOverlay.subscribeProgress();
        super.onResume();
    }

    /**
     * Pauses download overlay on pause.
     */
    @Override
    public void onPause() {
        downloadOverlay.unsubscribeProgress();
        super.onPause();
    }

    /**
     * Formats a duration in milliseconds as {@code H:mm:ss}.
     *
     * @param millis elapsed duration in milliseconds
     * @return formatted time string
     */
    private String formatDuration(long millis) {
        // Hours do not wrap. For example, 3,725,000 ms gives secs 3725 % 60 = 5, mins 62 % 60 = 2
        // and hours 1, which formats as "1:02:05".
        long secs = millis / 1000 % 60;
        long mins = millis / (1000 * 60) % 60;
        long hours = millis / (1000 * 60 * 60);
        return String.format("%d:%02d:%02d", hours, mins, secs);
    }


    /**
     * Returns the duration of an audio file as a formatted string.
     *
     * @param path local file path to audio file
     * @return duration formatted as {@code 0:00:00}, or "0:00:00" on failure
     */
    public String getAudioDuration(String path) {
        // The duration metadata is a millisecond count held in a string, and an empty result is
        // treated as 0. Any exception, such as a missing file or unreadable data, returns
        // "0:00:00".
        long timeInMillis = 0L;
        try {
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            metaRetriever.setDataSource(path);
            String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            metaRetriever.release();

            if (TextUtils.isEmpty(duration)) {
                duration = "0";
            }
            timeInMillis = Long.parseLong(duration);
        } catch (Exception e) {
            e.printStackTrace();
            return "0:00:00";
        }

        return formatDuration(timeInMillis);
    }

    /**
     * Updates the chronometer display on each tick.
     *
     * @param chronometer the tick source
     */
    @Override
    public void onChronometerTick(Chronometer chronometer) {
        // Replaces the chronometer's default text with H:mm:ss time elapsed since the base. For
        // example, 65 seconds after the record click it shows 0:01:05.
        chronometer.setText(formatDuration(SystemClock.elapsedRealtime() - chronometer.getBase()));
    }

}
