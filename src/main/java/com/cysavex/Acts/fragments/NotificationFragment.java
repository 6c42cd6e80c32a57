/*
 * Hosts the notification list under a toolbar that it installs as the activity's action bar. On
 * every resume, and on every APP_PUBLISHED or APP_UPDATED local broadcast while resumed, it
 * replaces the list with a new NotificationsFragment. That fragment is built from the scope and
 * app stored by newInstance.
 */
package com.cysavex.Acts.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cysavex.Models.AppInfo;
import com.cysavex.Models.NotificationItem;
import com.cysavex.R;

public class NotificationFragment extends Fragment {

  private Toolbar toolbar;

  private NotificationsFragment listFragment;

  /**
   * The keys scope and currentApp must match the ones showNotifications reads.
   */
  public static NotificationFragment newInstance(
      NotificationItem.NotificationScope scope, AppInfo appInfo) {
    Bundle args = new Bundle();
    args.putSerializable("scope", scope);
    args.putSerializable("currentApp", appInfo);
    NotificationFragment fragment = new NotificationFragment();
    fragment.setArguments(args);
    return fragment;
  }

  private BroadcastReceiver publishReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      showNotifications();
    }
  };

  private void registerReceiver() {
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.cysavex.actions.APP_PUBLISHED");
    filter.addAction("com.cysavex.actions.APP_UPDATED");
    // It is registered in onResume and unregistered in onPause, so updates only arrive while the
    // fragment is active.
    LocalBroadcastManager.getInstance(getContext()).registerReceiver(publishReceiver, filter);
  }

  private void unregisterReceiver() {
    LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(publishReceiver);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View rootView = inflater.inflate(R.layout.fragment_notification_new, container, false);

    toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
    toolbar.setTitle("");

    ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
    ((AppCompatActivity) getActivity()).getSupportActionBar()
        .setDisplayHomeAsUpEnabled(false);

    return rootView;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        getActivity().finish();
        break;
    }
    // The superclass result is returned even after home finishes the activity.
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();
    unregisterReceiver();
  }

  @Override
  public void onResume() {
    super.onResume();
    registerReceiver();
    // The list is rebuilt on each resume, after the receiver starts listening.
    showNotifications();
  }

  public void showNotifications() {
    Bundle args = getArguments();
    // The scope defaults to the host-app scope with no AppInfo. The app is read only when the
    // arguments contain a scope.
    NotificationItem.NotificationScope scope = NotificationItem.NotificationScope.NOTIFICATION_SCOPE_HOSTAPP;
    AppInfo appInfo = null;
    if (args != null && args.containsKey("scope")) {
      scope = (NotificationItem.NotificationScope) args.getSerializable("scope");
      appInfo = (AppInfo) args.getSerializable("currentApp");
    }
    // Each call creates a new list fragment. The replace goes through the activity's fragment
    // manager, so containerActNotification must be in the activity's view hierarchy.
    listFragment = NotificationsFragment.newInstance(scope, appInfo);
    FragmentTransaction trans = getActivity()
        .getSupportFragmentManager().beginTransaction();
    trans.replace(R.id.containerActNotification, listFragment,
        "NOTIFICATION_FRAG_TAG");
    trans.commit();
  }
}
