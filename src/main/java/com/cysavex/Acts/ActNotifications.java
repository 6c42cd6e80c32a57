/*
 * Hosts a NotificationsFragment below a toolbar whose back arrow closes the screen. While the
 * screen is resumed, a local broadcast receiver rebuilds the fragment whenever an app is
 * published, updated or has its data cleared, and onResume rebuilds it once itself. The scope and
 * app passed to the fragment come from the launching intent; without a "scope" extra, the host-app
 * scope and a null app are used.
 */
package com.cysavex.Acts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cysavex.Acts.base.BaseActivity;
import com.cysavex.Acts.fragments.NotificationsFragment;
import com.cysavex.Models.AppInfo;
import com.cysavex.Models.NotificationItem;
import com.cysavex.R;

/**
 * This activity displays the notifications for the host app or for a given app.
 */
public class ActNotifications extends BaseActivity {

    private Toolbar toolbar;
    private NotificationsFragment notificationFragment;

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolBarActNotifications);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
    }

    /**
     * Ignores the action and the extras; any matching broadcast triggers a full fragment reload.
     */
    private BroadcastReceiver notificationReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    loadNotificationFragment();
                }
            };

    /**
     * Registered in onResume and removed in onPause, so broadcasts sent while the screen is paused
     * are missed, but the reload in onResume covers them.
     */
    private void registerNotificationReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cysavex.actions.APP_PUBLISHED");
        filter.addAction("com.cysavex.actions.APP_UPDATED");
        filter.addAction("com.cysavex.actions.APP_CLEAR_DATA");

        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, filter);

    }

    private void unregisterNotificationReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_notifications;
    }

    @Override
    protected void initOnCreate() {

        setupToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        unregisterNotificationReceiver();
    }

    @Override
    public void onResume() {

        super.onResume();

        registerNotificationReceiver();

        loadNotificationFragment();
    }

    /**
     * Each call builds a new fragment and replaces the one in the container under the same tag, so
     * the previous fragment and its state are discarded.
     */
    public void loadNotificationFragment() {
        AppInfo currentApp = null;
        NotificationItem.NotificationScope scope = NotificationItem.NotificationScope.NOTIFICATION_SCOPE_HOSTAPP;
        // get scope passed from intent here.
        if (getIntent() != null && getIntent().hasExtra("scope")) {
            scope = (NotificationItem.NotificationScope) getIntent()
                    .getSerializableExtra("scope");
            currentApp = (AppInfo) getIntent()
                    .getSerializableExtra("currentApp");
        }

        //Start Fragment
        notificationFragment = NotificationsFragment.newInstance(scope, currentApp);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(
                R.id.containerActNotification,
                notificationFragment,
                "NOTIFICATION_FRAG_TAG");
        // commit schedules the replacement on the main thread rather than running it at once.
        transaction.commit();
    }
}
