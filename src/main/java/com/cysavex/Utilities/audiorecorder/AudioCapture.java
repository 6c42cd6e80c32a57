/*
 * Records microphone audio as AAC in an MPEG-4 file through Android's MediaRecorder. Set the path
 * with setFilePath, then call startRecording and later stopRecording. A failed start releases and
 * clears the recorder, so a later stopRecording does nothing.
 */
package com.cysavex.Utilities.audiorecorder;

import android.media.MediaRecorder;
import android.util.Log;

import com.cysavex.Widgets.Fragments.AudioCaptureWidget;

import java.io.IOException;

public class AudioCapture {
    String filePath;
    private MediaRecorder recorder;

    /**
     * The widget argument is not stored or used.
     */
    public AudioCapture(AudioCaptureWidget audioCapture) {
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void startRecording() {
        try{
            recorder = new MediaRecorder();
            // MediaRecorder needs the source, format, output file and encoder set before prepare,
            // and prepare before start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setOutputFile(filePath);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

            recorder.prepare();
            recorder.start();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("AudioCapture", "prepare() failed");
            releaseFailedRecorder();
        }catch (Throwable e) {
            e.printStackTrace();
            releaseFailedRecorder();
        }
    }

    private void releaseFailedRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    public void stopRecording() {
        if (recorder != null) {
            recorder.stop();
            recorder.release();
        }
    }
}
