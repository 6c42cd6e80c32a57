/*
 * Shows a video widget: when it holds a value, the file is fetched through the download overlay
 * and the VideoView is revealed once the download completes; otherwise a placeholder image is
 * drawn as the container background. The mandatory icon is set twice per bind, and the final
 * setMandatoryState call decides its state.
 */
package app.ui.holders;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.downloader.DownloadOverlay;

import app.form.widget.BaseWidget;
import app.form.widget.VideoWidget;
import app.image.ImageLoader;
import app.util.AppHelpers;
import app.util.ViewBackgrounds;

import java.io.File;

/**
 * A view holder that shows a video widget's video, or a placeholder image when there is none.
 */

public class VideoHolder extends WidgetHolder {

    private View videoContainer;
    private VideoView videoView;
    private ImageView playButton;
    private DownloadOverlay downloadOverlay;

    public VideoHolder(View itemView, boolean canDisplayEditOptions) {
        super(itemView, canDisplayEditOptions);
        this.mandatoryIcon = itemView.findViewById(R.id.mandatoryIcon);
        this.videoContainer = itemView.findViewById(R.id.videoWidgetContainer);
        this.downloadOverlay = itemView.findViewById(R.id.downloadOverlay);
        this.videoView = itemView.findViewById(R.id.videoWidgetVideoView);
        this.playButton = itemView.findViewById(R.id.videoWidgetPlay);
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    public void bind(BaseWidget item) {
        super.bind(item);

        // Provisional only: setMandatoryState at the end of bind overrides this, e.g. a required
        // video with a value ends with the green tick.
        if (item.isRequired()) {
            mandatoryIcon.setVisibility(View.VISIBLE);
        } else {
            mandatoryIcon.setVisibility(View.INVISIBLE);
        }
        String videoId = item.getValue();
        // Null and empty ids both take the placeholder branch.
        if (videoId != null && videoId.length() > 0) {
            final VideoWidget videoWidget = (VideoWidget) item;
            videoView.setBackgroundColor(Color.WHITE);
            videoContainer.setBackgroundColor(Color.WHITE);
            // Runs after the download finishes; the local path is built from the storage directory
            // and the widget's value, e.g. dir/abc.mp4 for the value abc.mp4.
            downloadOverlay.setDownloadCompletionListener(() -> {
                videoView.setVideoPath(Uri.parse(Cysavex.getStorageDirectory() +
                        File.separator + videoWidget.getValue()).toString());
                // Moves to the 1 ms position and swaps the white loading backgrounds for black
                // behind a transparent video before revealing it.
                videoView.seekTo(1);
                videoContainer.setBackgroundColor(Color.BLACK);
                videoView.setBackgroundColor(Color.TRANSPARENT);
                videoView.setVisibility(View.VISIBLE);
                downloadOverlay.hide();
            });
            // The URL joins API_BASE with getValues(), while videoId, read from getValue(), is
            // passed as the second argument.
            downloadOverlay.startOrResumeDownload(AppHelpers.API_BASE + videoWidget.getValues(), videoId);
            downloadOverlay.subscribeProgress();
            playButton.setVisibility(View.VISIBLE);
        } else {
            // Both views are hidden here because a reused holder may still show them from an
            // earlier video row.
            playButton.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            ImageLoader.getInstance().loadResourceIntoTarget(2131231525, R.drawable.ic_photo,
                    new ImageLoader.BitmapTarget() {
                        @Override
                        public void onImageLoaded(Bitmap bitmap) {
                            ViewBackgrounds.setBackground(videoContainer, new BitmapDrawable(videoContainer.getResources(), bitmap));
                        }

                        // onImageFailed does nothing, so on failure the container keeps whatever
                        // background it had before.
                        @Override
                        public void onImageFailed(Drawable error) {

                        }
                    });
        }
        setMandatoryState(item.isRequired(), item.isEmpty());
    }
}
