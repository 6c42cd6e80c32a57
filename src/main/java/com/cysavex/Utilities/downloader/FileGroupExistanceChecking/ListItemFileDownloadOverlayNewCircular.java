/*
 * Overlay that shows one of four children at a time: the progress bar or the start, retry or
 * downloaded icon, all found in onFinishInflate. Every show method and updateStatus set all four
 * visibilities, so calls may come in any order and no earlier state leaks through. onClick
 * forwards clicks from those views to CircularOverlayListener by view id. The progress setters
 * tint the bar with the circular_download_progress color before updating it.
 */
package com.cysavex.Utilities.downloader.FileGroupExistanceChecking;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cysavex.R;

/**
 * View that is overlaid over a list item and lets the user start a file download,
 * showing its progress, retry and downloaded states as icons.
 */
public class ListItemFileDownloadOverlayNewCircular extends FrameLayout implements View.OnClickListener {

	private ImageView retryIcon;
	private ImageView startDownloadIcon;
	private ImageView downloadedIcon;
	private ProgressBar progressBar;

	private CircularOverlayListener listener;

	/**
	 * The layout is inflated here, but the child fields are filled only in onFinishInflate, so the
	 * other methods rely on it having run.
	 */
	public ListItemFileDownloadOverlayNewCircular(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout();
	}

	private void inflateLayout(){
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService
						(Context.LAYOUT_INFLATER_SERVICE);
		// With this as the root, the inflated children become direct children of this FrameLayout.
		layoutInflater.inflate(R.layout.custom_download_overlay_circular_new, this);
	}



	public void showDownloaded(){
		progressBar.setVisibility(GONE);
		startDownloadIcon.setVisibility(GONE);
		downloadedIcon.setVisibility(VISIBLE);
		retryIcon.setVisibility(GONE);
	}

	public void showProgress(){
		progressBar.setVisibility(VISIBLE);
		startDownloadIcon.setVisibility(GONE);
		downloadedIcon.setVisibility(GONE);
		retryIcon.setVisibility(GONE);
	}

	/**
	 * The state depends only on failed: any failure shows the retry icon alone, and none shows the
	 * downloaded icon alone, whatever completed and total are. For instance 4, 6, 2 shows retry
	 * and 6, 6, 0 shows downloaded.
	 */
	public void updateStatus(int completed, int total, int failed){

		String downloadText = "" + completed+"/"+total;
		if(failed >0){
			downloadText += "("+failed+" failed)";
			downloadText += " ";
		}
		if(failed >0){
		progressBar.setVisibility(GONE);
		 downloadedIcon.setVisibility(GONE);
		startDownloadIcon.setVisibility(GONE);
		retryIcon.setVisibility(VISIBLE);
		}else{
			progressBar.setVisibility(GONE);
			downloadedIcon.setVisibility(VISIBLE);
			startDownloadIcon.setVisibility(GONE);
			retryIcon.setVisibility(GONE);
		}
	}

	/**
	 * Gives the same visibility result as showProgress.
	 */
	public void showProgressIndicator(){

		startDownloadIcon.setVisibility(GONE);
		progressBar.setVisibility(VISIBLE);
		downloadedIcon.setVisibility(GONE);
		retryIcon.setVisibility(GONE);
	}

	public void showRetryIcon(){
		progressBar.setVisibility(GONE);
		downloadedIcon.setVisibility(GONE);
		retryIcon.setVisibility(VISIBLE);
		startDownloadIcon.setVisibility(GONE);
	}


	public void showStartDownloadIcon(){
		progressBar.setVisibility(GONE);
		downloadedIcon.setVisibility(GONE);
		retryIcon.setVisibility(GONE);
		startDownloadIcon.setVisibility(VISIBLE);
	}

	public CircularOverlayListener getListener() {
		return listener;
	}

	@Override
	public void onClick(View v) {
		// The id of the clicked view selects the callback; other ids and a null listener do
		// nothing.
		switch (v.getId()) {
		case R.id.startDownload:
			if(listener != null){
				listener.onStartDownload();
			}
			break;
		case R.id.retryDownload:
			if(listener != null){
				listener.onRetry();
			}
			break;
			case R.id.downloadProgressBar:
				if(listener != null){
					listener.onProgressClick();
				}
				break;
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		progressBar = (ProgressBar) findViewById(R.id.downloadProgressBar);
		downloadedIcon = (ImageView) findViewById(R.id.downloaded);
		startDownloadIcon = (ImageView) findViewById(R.id.startDownload);
		retryIcon = (ImageView) findViewById(R.id.retryDownload);
	}

	public void setListener(CircularOverlayListener listener) {
		this.listener = listener;
	}
	
	/**
	 * SRC_IN paints the progress drawable in the resource color wherever it draws; setProgress
	 * sets the filter again, so either call alone tints the bar.
	 */
	public void setMaxProgress(int max){
		progressBar.getProgressDrawable().setColorFilter(
				getResources().getColor(R.color.circular_download_progress), android.graphics.PorterDuff.Mode.SRC_IN);
		progressBar.setMax(max);
	}
	
	public void setProgress(int progress){
		progressBar.getProgressDrawable().setColorFilter(
				getResources().getColor(R.color.circular_download_progress), android.graphics.PorterDuff.Mode.SRC_IN);
		progressBar.setProgress(progress);
	}
	public interface CircularOverlayListener {
		public void onRetry();
		public void onStartDownload();
		public void onProgressClick();
	}

}
