/*
 * Provides a base activity that builds its screen through subclass hooks and ties location updates
 * to the time the activity is in front. onCreate calls setWindowOptions, stores the saved state,
 * sets the layout from getLayout and then calls initOnCreate, in that order. onResume registers
 * this activity as the settings-check listener, checks location settings and starts updates, while
 * onPause stops updates and removes the listener. When the settings need user action, a resolution
 * screen opens with request code 12, and a successful result restarts updates in onActivityResult.
 */
package com.cysavex.Acts.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cysavex.location.LocationClient;
import com.google.android.gms.common.api.ResolvableApiException;

import app.util.ToastHelper;

@SuppressLint("Registered")
public abstract class BaseActivity extends AppCompatActivity implements LocationClient.LocationSettingsCheckResultListener  {
  protected LocationClient mLocationClient;
  private Bundle mBundle;

  public BaseActivity() {
    // The client is created with the activity object, before any lifecycle callback, so every
    // callback below can use it.
    mLocationClient = new LocationClient();
  }
  /**
   * Runs before setContentView in onCreate, so an override can change the window before the layout
   * is added.
   */
  protected void setWindowOptions() {
  }

  protected abstract int getLayout();

  protected abstract void initOnCreate();

  /**
   * Null on a fresh start, and otherwise the bundle that onCreate received when state was
   * restored.
   */
  protected Bundle getSavedInstance() {
    return mBundle;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 12 is the request code of the location settings resolution
    if (requestCode == 12 && resultCode == RESULT_OK) {
      mLocationClient.startLocationUpdates();
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setWindowOptions();
    mBundle = savedInstanceState;
    setContentView(getLayout());
    initOnCreate();
  }

  @Override protected void onPause() {
    mLocationClient.stopLocationUpdates();
    mLocationClient.removeSettingsCheckListener();
    super.onPause();
  }

  @Override
  public void onResolutionRequired(ResolvableApiException status) {
    try {
      status.startResolutionForResult(this, 12);
    } catch (IntentSender.SendIntentException e) {
      e.printStackTrace();
      // A failed launch of the resolution screen shows a short message, and updates are not
      // restarted.
      new ToastHelper(this).showShortMessage("Can't open settings");
    }
  }

  @Override protected void onResume() {
    mLocationClient.setSettingsCheckListener(this);
    mLocationClient.checkLocationSettings();
    mLocationClient.startLocationUpdates();
    super.onResume();
  }

  @Override
  public void onSuccess() {
    mLocationClient.startLocationUpdates();
  }
}
