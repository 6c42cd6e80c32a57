/*
 * Lets the user draw a signature, saves it as a PNG in Cysavex's storage directory and stores the
 * file name as the widget value. bindWidget shows an existing signature from the local file or
 * through DownloadOverlay, and switches between the drawing pad and the saved image. It also
 * creates the StoragePermission that saveValue checks. signatureTouched and signatureFileName
 * decide what saveValue writes: a new file and its name after drawing, or an empty value after the
 * name is cleared. onResume and onPause subscribe and unsubscribe the overlay's progress.
 */
package com.cysavex.Widgets.Fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.downloader.DownloadOverlay;
import com.cysavex.Widgets.Views.SignatureView;
import com.google.android.material.snackbar.Snackbar;

import app.form.widget.SignatureField;
import app.util.AppHelpers;
import app.util.BitmapUtils;
import app.util.SnackbarHelper;
import app.util.ToastHelper;
import app.logging.Logger;
import app.permission.storage.StoragePermission;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SignatureWidgetFragment extends WidgetFragment<SignatureField> implements View.OnClickListener {
	
	private final String logTag = SignatureWidgetFragment.class.getSimpleName();
	
	private LinearLayout signatureLayout;
	private SignatureView signatureView;
	private ImageView signatureImage;
	private Button clearButton;
	private Button changeButton;
	private TextView noSignatureText;
	/**
	 * Name of the current signature file relative to the storage directory; null means no
	 * signature is kept, and saveValue stores that as an empty value.
	 */
	private String signatureFileName;
	private StoragePermission signatureManager;
	private TextView signatureNote;
	private TextView signatureNoteForView;
	/**
	 * Set by any touch on the pad in editable mode, and set to true up front when not editable;
	 * saveValue writes a new file only when it is true.
	 */
	boolean signatureTouched = false;
	private DownloadOverlay downloadOverlay;
	private RelativeLayout signatureContainer;
	
	/**
	 * Runs checkAndRequest on the StoragePermission created in bindWidget.
	 */
	private void releaseSignatureManager() {
		signatureManager.checkAndRequest();
	}
	
	/**
	 * Goes by the widget value, not by whether the file exists. With a value, the saved image
	 * replaces the pad and clear button, and the change button shows only in modify mode. Without
	 * a value, the pad and clear button return and the image and change button are hidden.
	 */
	private void updateSignatureVisibility() {
		if (hasSignatureFile()) {
			signatureLayout.setVisibility(View.GONE);
			clearButton.setVisibility(View.GONE);
			signatureContainer.setVisibility(View.VISIBLE);
			if (action.equals("ACTION_MODIFY"))
				changeButton.setVisibility(View.VISIBLE);
			
		} else {
			signatureLayout.setVisibility(View.VISIBLE);
			clearButton.setVisibility(View.VISIBLE);
			signatureContainer.setVisibility(View.GONE);
			changeButton.setVisibility(View.GONE);
		}
	}
	
	private void hideDownloadOverlay() {
		downloadOverlay.setVisibility(View.GONE);
	}
	
	private boolean hasSignatureFile() {
		return (widget.getValue() != null && widget.getValue().length() > 0);
	}
	
	/**
	 * Deletes the previous file, if any, then writes the pad's bitmap as a PNG under a fresh name
	 * from buildExportFileName("SIGN"). The new name is stored in signatureFileName before
	 * writing, so it stays set even when the write fails and shows a toast. PNG is lossless, so
	 * the quality of 100 has no effect.
	 */
	private void saveSignatureFile() {
		
		if (signatureFileName != null) {
			File file = new File(Cysavex.getStorageDirectory() + File.separator	+ signatureFileName);
			if (file.exists())
				file.delete();
		}
		
		signatureFileName = AppHelpers.buildExportFileName("SIGN");
		
		File signatureFile = new File(Cysavex.getStorageDirectory() + File.separator + signatureFileName);
		if (!signatureFile.exists()) {
			try {
				signatureFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		FileOutputStream signatureFileWriter = null;
		
		try {
			signatureFileWriter = new FileOutputStream(signatureFile);
			Bitmap bitmap = signatureView.getBitmap();
			bitmap = BitmapUtils.fitBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight());
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, signatureFileWriter);
			
		} catch (NullPointerException e) {
			e.printStackTrace();
			Toast.makeText(context, "Null error", Toast.LENGTH_SHORT).show();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(context, "File error", Toast.LENGTH_SHORT).show();
		}
		
		// The stream is flushed and closed only if it was opened.
		if (signatureFileWriter != null) {
			try {
				signatureFileWriter.flush();
				signatureFileWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(context, "IO error", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private  void showMissingSignatureMessage(){
		
		final Snackbar snackbar = SnackbarHelper.createSnackbar(promptText, R.string.alert_message_singature_widget_missing_signature_file);
		
		// The OK action only dismisses the snackbar.
		snackbar.setAction(R.string.ok, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				snackbar.dismiss();
			}
		});
	}
	
	private void showDownloadOverlay() {
		downloadOverlay.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with subscribeProgress in onResume.
		downloadOverlay.unsubscribeProgress();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		signatureLayout.invalidate();
		updateSignatureVisibility();
		downloadOverlay.subscribeProgress();
	}
	
	@Override
	public void onClick(View v) {
		// Both buttons null the file name and reset signatureTouched before saveValue, so with
		// storage permission saveValue applies an empty value and writes no file. The change
		// button also swaps the saved image back to the pad.
		switch (v.getId()) {
			case R.id.btnChangeWidgetSignatureFrag:
				signatureTouched = false;
				signatureFileName = null;
				saveValue();
				signatureView.clear();
				signatureImage.setImageDrawable(null);
				updateSignatureVisibility();
				break;
			case R.id.btnClearWidgetSignatureFrag:
				signatureTouched = false;
				signatureFileName = null;
				saveValue();
				signatureView.clear();
				signatureImage.setImageDrawable(null);
				break;
		}
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void bindWidget() {
		super.bindWidget();
		signatureNote.setText(widget.getNote());
		signatureNoteForView.setText(widget.getNote());
		
		if (hasSignatureFile()) {

			// The widget value holds only a file name, which is joined to the storage directory
			// here.
			final String signatureImagePath = Cysavex.getStorageDirectory()+ File.separator + widget.getValue();
			Logger.debug(logTag, "signed and current != null");
			signatureFileName = widget.getValue();
			
			signatureImage.setImageBitmap(BitmapUtils.loadScaledBitmap(context, signatureImagePath));
			
			// When isValuesMissing() is true the image comes only from local storage; if the file
			// is gone, the secondary value is cleared and the missing-file message is prepared.
			// Otherwise the file is downloaded from API_BASE plus getValues() into
			// signatureFileName and shown once the overlay reports completion.
			if(widget.isValuesMissing()){
				hideDownloadOverlay();
				
				// This local File hides the ImageView field, so the field is reached through this.
				File signatureImage = new File(signatureImagePath);
				if(signatureImage.exists())
					this.signatureImage.setImageBitmap(BitmapUtils.loadScaledBitmap(context, signatureImagePath));
				else{
					widget.setValue2("");
					showMissingSignatureMessage();
				}
				
			} else {
				downloadOverlay.setDownloadCompletionListener(new DownloadOverlay.DownloadCompletionListener() {
					@Override
					public void onDownloadComplete() {
						String signatureImagePath = Cysavex.getStorageDirectory() + File.separator + widget.getValue();
						signatureImage.setImageBitmap(BitmapUtils.loadScaledBitmap(context, signatureImagePath));
						downloadOverlay.hide();
					}
				});
				downloadOverlay.startOrResumeDownload(AppHelpers.API_BASE + widget.getValues(), signatureFileName);
				downloadOverlay.subscribeProgress();
				showDownloadOverlay();
			}
		}
		if(hasPendingChanges())
		{
			Logger.debug(logTag, "ACTION_MODIFY");
			
			signatureTouched = false;
			updateSignatureVisibility();
			// Returning false lets the SignatureView still receive the touch and draw; the
			// listener only records that drawing happened.
			signatureView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					signatureTouched = true;
					return false;
				}
			});
			signatureView.setVisibility(View.VISIBLE);
			clearButton.setOnClickListener(this);
			changeButton.setOnClickListener(this);
			
		} else {
			
			// In this branch the pad and clear button are hidden and the no-signature text is
			// shown.
			signatureTouched = true;
			clearButton.setVisibility(View.GONE);
			signatureView.setVisibility(View.GONE);
			noSignatureText.setVisibility(View.VISIBLE);
			updateSignatureVisibility();
			Logger.debug(logTag, "ACTION_DISPLAY");
		}
		
		// The permission helper is created last, with request code 116; saveValue dereferences it,
		// so saving before bindWidget throws a NullPointerException.
		signatureManager = new StoragePermission(getActivity(), promptText, 116);
		releaseSignatureManager();
	}
	
	@Override
	public void saveValue() {
		super.saveValue();
		
		// Without storage permission nothing is written or applied and validation is not enabled;
		// the user gets a toast and a new permission request.
		if(!signatureManager.hasPermissions())
		{
			new ToastHelper(getActivity()).showShortMessage("Signature not saved");
			signatureManager.requestPermissions();
		}
		else
		{
			// An untouched pad with an existing file name applies nothing here.
			if(signatureTouched){
				saveSignatureFile();
				formHost.applyWidgetValue(signatureFileName,widgetIndex);
			}
			else if(signatureFileName == null)
				formHost.applyWidgetValue("",widgetIndex);
			enableValidation();
		}
	}
	
	@Override
	protected void initAdapters() {
	}
	
	@Override
	protected void findViews() {
		View rootView = getView();
		// Without a root view every field below stays null.
		if (rootView == null)
			return;
		signatureLayout = (LinearLayout) rootView.findViewById(R.id.compoundViewWidgetSignatureFrag);
		signatureView = (SignatureView) rootView.findViewById(R.id.signatureViewWidgetSignatureFrag);
		signatureImage = (ImageView) rootView.findViewById(R.id.ivSignWidgetSignatureFrag);
		clearButton = (Button) rootView.findViewById(R.id.btnClearWidgetSignatureFrag);
		changeButton = (Button) rootView.findViewById(R.id.btnChangeWidgetSignatureFrag);
		signatureContainer = (RelativeLayout) rootView.findViewById(R.id.showSignatureContainer);
		noSignatureText = (TextView) rootView.findViewById(R.id.no_signature_available);
		downloadOverlay = (DownloadOverlay) rootView.findViewById(R.id.downloadOverlay);
		signatureNote = (TextView) rootView.findViewById(R.id.signatureNote);
		signatureNoteForView = (TextView) rootView.findViewById(R.id.signatureNoteForSignatureView);
	}
	
	@Override
	protected void setListeners() {
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.widget_frag_signature;
	}
	
}
