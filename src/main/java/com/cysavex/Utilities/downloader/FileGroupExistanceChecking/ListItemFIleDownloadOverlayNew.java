/*
 * Overlay whose four child views, found in onFinishInflate, are switched so that one state shows
 * at a time: download text, progress bar, retry text or the downloaded container. Each show method
 * and updateStatus set the visibility of all four children, so they may be called in any order
 * without an earlier state showing through. Clicks are turned into OverlayNewListener callbacks by
 * view id. Progress values go to the progress bar, tinted green.
 */
package com.cysavex.Utilities.downloader.FileGroupExistanceChecking;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysavex.R;

/**
 * View that is overlaid over a list item and lets the user start a file download,
 * showing its progress, retry and downloaded states.
 */
public class ListItemFIleDownloadOverlayNew extends FrameLayout implements View.OnClickListener {

	private TextView downloadText;
	private TextView retryText;;
	LinearLayout downloadedContainer;
	private ProgressBar progressBar;
	
	private OverlayNewListener listener;

	/**
	 * The layout is inflated into this view here, but child lookups wait for onFinishInflate, so
	 * the show and progress methods need that to have run first.
	 */
	public ListItemFIleDownloadOverlayNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout();
	}

	private void inflateLayout(){
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService
						(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the layout's children directly under this FrameLayout,
		// where findViewById later finds them.
		layoutInflater.inflate(R.layout.custom_download_overlay_horizontal_new, this);
	}



	public void showDownloaded(){
		downloadText.setVisibility(GONE);
		progressBar.setVisibility(GONE);
		retryText.setVisibility(GONE);
		downloadedContainer.setVisibility(VISIBLE);
	}

	public void showProgress(){
		progressBar.setVisibility(VISIBLE);

		retryText.setVisibility(GONE);
		downloadText.setVisibility(GONE);
		downloadedContainer.setVisibility(GONE);
	}

	/**
	 * Only failed decides the state: any failure shows the retry text alone, otherwise the
	 * downloaded container alone. For example 3, 5, 2 shows retry and 5, 5, 0 shows downloaded.
	 */
	public void updateStatus(int completed, int total, int failed){

		String downloadText = "" + completed+"/"+total;
		if(failed >0){
			downloadText += "("+failed+" failed)";
			downloadText += " ";
		}
		if(failed >0){
		this.downloadText.setVisibility(GONE);
		progressBar.setVisibility(GONE);
		downloadedContainer.setVisibility(GONE);
		retryText.setVisibility(VISIBLE);
		}else{
			this.downloadText.setVisibility(GONE);
			progressBar.setVisibility(GONE);
			downloadedContainer.setVisibility(VISIBLE);
			retryText.setVisibility(GONE);
		}
	}

	public void showProgressIndicator(){
		downloadText.setVisibility(GONE);
		progressBar.setVisibility(VISIBLE);
		downloadedContainer.setVisibility(GONE);
		retryText.setVisibility(GONE);
	}

	/**
	 * Calling showDownloadButton first and then setting every child again leaves only the retry
	 * text visible.
	 */
	public void showRetry(){
		showDownloadButton();
		retryText.setVisibility(VISIBLE);

		downloadText.setVisibility(GONE);
		progressBar.setVisibility(GONE);
		downloadedContainer.setVisibility(GONE);
	}


	public void showDownloadButton(){
		downloadText.setVisibility(VISIBLE);
		progressBar.setVisibility(GONE);
		downloadedContainer.setVisibility(GONE);
		retryText.setVisibility(GONE);
	}

	public OverlayNewListener getListener() {
		return listener;
	}

	/**
	 * The clicked view's id picks the callback; ids outside the three cases, or a null listener,
	 * do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtDownload:
			if(listener != null){
				listener.onDownload();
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
		downloadText = (TextView) findViewById(R.id.txtDownload);
		retryText = (TextView) findViewById(R.id.retryDownload);
		progressBar = (ProgressBar) findViewById(R.id.downloadProgressBar);
		downloadedContainer = findViewById(R.id.downloaded);
	}

	public void setListener(OverlayNewListener listener) {
		this.listener = listener;
	}
	
	/**
	 * The SRC_IN filter paints the progress drawable solid green wherever it draws; setProgress
	 * applies it again, so either call alone tints the bar.
	 */
	public void setMaxProgress(int max){
		progressBar.getProgressDrawable().setColorFilter(
				Color.GREEN, android.graphics.PorterDuff.Mode.SRC_IN);
		progressBar.setMax(max);
	}
	
	public void setProgress(int progress){
		progressBar.getProgressDrawable().setColorFilter(
				Color.GREEN, android.graphics.PorterDuff.Mode.SRC_IN);
		progressBar.setProgress(progress);
	}
	public interface OverlayNewListener{
		public void onRetry();
		public void onDownload();
		public void onProgressClick();
	}

}
