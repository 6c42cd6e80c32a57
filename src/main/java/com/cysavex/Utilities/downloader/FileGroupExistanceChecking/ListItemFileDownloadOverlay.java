/*
 * Overlay that shows download states over a list item by setting the visibility of views found in
 * onFinishInflate. These are a checking label, an offline marker, a flipper showing its first or
 * second child, a make-offline container, a progress bar, a file status label and a retry button.
 * Several methods change only some of these views, so the final look depends on the order of
 * calls. Clicks on the start, cancel and retry views are forwarded to OverlayListener.
 */
package com.cysavex.Utilities.downloader.FileGroupExistanceChecking;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysavex.R;
import com.cysavex.Utilities.downloader.AXViewFlipper;

/**
 * View that is overlaid over a list item and allows the user to initiate a file
 * download as well as provides user interfaces to cancel/retry download if necessary.
 */
public class ListItemFileDownloadOverlay extends FrameLayout implements View.OnClickListener {

	private AXViewFlipper stateFlipper;
	private ImageView startDownloadImage;
	private ImageView cancelDownloadImage;
	private Button retryButton;
	private LinearLayout offlineContainer;
	private ProgressBar progressBar;
	private ImageView offlineText;
	private TextView checkingText;
	private TextView fileStatusText;
	
	private OverlayListener listener;

	public ListItemFileDownloadOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout();
	}

	private void inflateLayout(){
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService
						(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.custom_download_overlay_circular_for_object_listing, this);
	}

	/**
	 * Hides everything except the checking label; the retry button keeps whatever visibility it
	 * had.
	 */
	public void showCheckingState(){
		progressBar.setVisibility(View.GONE);
		fileStatusText.setVisibility(GONE);
		stateFlipper.setVisibility(GONE);
		offlineContainer.setVisibility(View.GONE);
		offlineText.setVisibility(GONE);
		checkingText.setVisibility(VISIBLE);
	}

	public void showOfflineState(){
		progressBar.setVisibility(View.GONE);
		fileStatusText.setVisibility(GONE);
		stateFlipper.setVisibility(GONE);
		offlineContainer.setVisibility(View.GONE);
		offlineText.setVisibility(VISIBLE);
		checkingText.setVisibility(GONE);
	}


	/**
	 * Shows the progress bar, status label and flipper but leaves the flipper's displayed child,
	 * the make-offline container and the retry button unchanged, so the prior state shapes the
	 * result.
	 */
	public void showDownloading(){
		progressBar.setVisibility(VISIBLE);
		fileStatusText.setVisibility(VISIBLE);
		stateFlipper.setVisibility(VISIBLE);
		offlineText.setVisibility(GONE);
		checkingText.setVisibility(GONE);
	}

	/**
	 * Formats completed over total with a failure note. For example 3, 5, 2 gives "3/5(2 failed) "
	 * and shows the retry button, while 5, 5, 0 gives "5/5" and hides it. The label's own
	 * visibility is not changed here.
	 */
	public void showFileStatus(int completed, int total, int failed){

		String downloadText = "" + completed+"/"+total;
		if(failed >0){
			downloadText += "("+failed+" failed)";
			downloadText += " ";
		}
		this.fileStatusText.setText(downloadText);
		if(failed >0){
		retryButton.setVisibility(VISIBLE);
		}else{
			retryButton.setVisibility(GONE);
		}
	}

	/**
	 * Builds the same text as showFileStatus, but makes the label visible and leaves the retry
	 * button alone.
	 */
	public void showStatusText(int completed, int total, int failed){

		String downloadText = "" + completed+"/"+total;
		if(failed >0){
			downloadText += "("+failed+" failed)";
			downloadText += " ";
		}
		this.fileStatusText.setText(downloadText);

			fileStatusText.setVisibility(VISIBLE);

	}

	

	

	/**
	 * Switches the flipper to its second child, where showInitialState shows the first, and shows
	 * the make-offline container.
	 */
	public void showMakeOffline(){
		stateFlipper.setDisplayedChild(1);
		stateFlipper.setVisibility(VISIBLE);
		offlineContainer.setVisibility(VISIBLE);
		offlineText.setVisibility(GONE);
		checkingText.setVisibility(GONE);
	}

	public OverlayListener getListener() {
		return listener;
	}

	

	/**
	 * Builds on showInitialState, which hides the status label, then shows the label again and
	 * hides retry.
	 */
	public void showFileStatusOnly(){
		showInitialState();
		fileStatusText.setVisibility(VISIBLE);
		retryButton.setVisibility(GONE);
	}

	public void showInitialState(){
		stateFlipper.setDisplayedChild(0);
		progressBar.setVisibility(View.GONE);
		fileStatusText.setVisibility(GONE);
		stateFlipper.setVisibility(VISIBLE);
		offlineContainer.setVisibility(VISIBLE);
		offlineText.setVisibility(GONE);
		checkingText.setVisibility(GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.startDownloadImageView:
			if(listener != null){
				listener.onStartDownload();
			}
			break;
		case R.id.cancelDownloadImageView:
			if(listener != null){
				listener.onCancel();
			}
			break;
		case R.id.retryFailed:
			if(listener != null){
				listener.onRetry();
			}
			break;
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		stateFlipper = (AXViewFlipper) findViewById(R.id.downloadStateFlipper);
		startDownloadImage = (ImageView) findViewById(R.id.startDownloadImageView);
		cancelDownloadImage = (ImageView) findViewById(R.id.cancelDownloadImageView);
		retryButton = (Button) findViewById(R.id.retryFailed);
		progressBar = (ProgressBar) findViewById(R.id.downloadProgressBar);
		offlineContainer = (LinearLayout) findViewById(R.id.makeOfflineContainer);
		fileStatusText = (TextView) findViewById(R.id.fileStatus);
		offlineText = (ImageView) findViewById(R.id.offlineText);
		checkingText = (TextView) findViewById(R.id.checkingText);

		// Only these three views send clicks to onClick; retry starts hidden until showFileStatus
		// reports a failure.
		startDownloadImage.setOnClickListener(this);
		cancelDownloadImage.setOnClickListener(this);
		retryButton.setOnClickListener(this);
		retryButton.setVisibility(GONE);
	}

	public void setListener(OverlayListener listener) {
		this.listener = listener;
	}
	
	public void setMaxProgress(int max){
		progressBar.setMax(max);
	}
	
	public void setProgress(int progress){
		progressBar.setProgress(progress);
	}
	public	interface OverlayListener{
		 void onRetry();
		 void onStartDownload();
		 void onCancel();
	}

}
