/*
 * Shows a settings list for one app and acts on taps on its rows. The app comes from the
 * two-argument constructor, which also puts it in the arguments, or, after recreation, from those
 * arguments in onCreate, and its host metadata is parsed into appPrefs. onCreateView inflates the
 * layout, and setupViews fills a RecyclerView from buildSettingItems with this fragment as the
 * click listener. onSettingRowSelected branches on the value it receives: 2 starts an offline
 * download unless sync or form caching is running, 3 opens the notifications screen for this app,
 * and 4 counts quick taps that can turn off the static Room database flag.
 */
package com.cysavex.Acts.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.Acts.ActNotifications;
import com.cysavex.Models.AppInfo;
import com.cysavex.Models.AppSettings;
import com.cysavex.Models.NotificationItem;
import com.cysavex.R;
import com.cysavex.Sync.SyncService;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.cache.FormCacheService;

import app.base.SuccessCallback;
import app.database.AndromedaDataManager;
import app.settings.AppSetting;
import app.settings.SettingsAdapter;
import app.util.DialogFactory;
import app.util.DialogUtils;
import app.util.OfflineManager;
import app.permission.storage.StoragePermission;
import app.core.settings.UserPreferences;

import java.util.ArrayList;

public class AppSettingsFragment
    extends Fragment
    implements SettingsAdapter.OnSettingClickListener {
  /**
   * Largest gap in milliseconds between two taps on the version row for them to count toward the
   * same run.
   */
  private static final int DELAY_TIME = 400;
  /**
   * Static, so the tap time and the count below are shared by every instance of this fragment and
   * outlive its recreation within the process.
   */
  private static long lastClickTime = 0;
  static int clickCount = 0;

  /**
   * Value shown on the offline row; it starts empty and is set to empty again before each
   * download.
   */
  private String offlineStatus = "";

  /**
   * Created in setupViews only when the SDK level is Lollipop or higher, from the context, the
   * toolbar and the value 99.
   */
  private StoragePermission statusBarHelper;

  /**
   * Settings parsed from the app's host metadata; they decide whether the offline rows are added.
   */
  private AppSettings appPrefs;

  /**
   * Used when Android recreates the fragment; onCreate reads the app back from the arguments.
   */
  public AppSettingsFragment() {
  }

  /**
   * The Context argument is not stored; only the app and its parsed settings are kept, and the
   * app goes into the arguments too.
   */
  public AppSettingsFragment(Context context, AppInfo app) {
    this.app = app;
    appPrefs = new AppSettings(app.getHostAppMetadata());
    Bundle args = new Bundle();
    args.putSerializable("currentApp", app);
    setArguments(args);
  }

  /**
   * Set by the two-argument constructor, or read back from the arguments in onCreate when it is
   * still null.
   */
  AppInfo app;

  TextView versionView;

  Toolbar toolbar;

  // The third argument is the row type, which is reported back on click.
  private ArrayList<AppSetting> buildSettingItems() {
    ArrayList<AppSetting> settings = new ArrayList<>();
    // The first row shows the app name with an empty value and type 0.
    settings.add(new AppSetting(app.getName(), "", 0));
    settings.add(
        new AppSetting(
            getString(R.string.label_version_for_settings),
            app.getVersion(),
            4));
    settings.add(
        new AppSetting(
            getString(R.string.label_owner_for_settings),
            app.getOwner(),
            1));
    if (appPrefs.isOfflineAccessEnabled()) {
      // An empty row of type 0 comes before the offline row, so with offline access enabled the
      // list has five rows and otherwise three.
      settings.add(new AppSetting("", "", 0));
      AppSetting setting = new AppSetting(
          getString(R.string.title_make_app_available_offline),
          offlineStatus,
          2);
      settings.add(setting);

    }
    return settings;
  }

  private void setupViews(View rootView) {
    versionView = (TextView) rootView.findViewById(R.id.appVersion);
    // The version view shows this fixed text, while the app's own version appears in the type 4
    // row.
    versionView.setText("0.9.9");
    RecyclerView settingRecyclerView = (RecyclerView) rootView.findViewById(R.id.setting_list);
    SettingsAdapter settingsAdapter = new SettingsAdapter(buildSettingItems());
    settingsAdapter.setOnSettingClickListener(this);
    settingRecyclerView.setAdapter(settingsAdapter);
    settingRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
      statusBarHelper = new StoragePermission(getContext(), toolbar, 99);
    }
  }

  private void applyStatusBar() {
    // Permissions are requested only when they are not already held.
    if (!statusBarHelper.hasPermissions()) {
      statusBarHelper.requestPermissions();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Non-null when the two-argument constructor ran on this instance; after the system recreates
    // the fragment, only the arguments hold the app, so both it and appPrefs are rebuilt here.
    if (app == null) {
      app = (AppInfo) getArguments().getSerializable("currentApp");
      appPrefs = new AppSettings(app.getHostAppMetadata());
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflated with no parent, so the root view's layout parameters are not taken from the
    // container.
    View rootView = inflater.inflate(R.layout.frag_app_home_app_setting, null);
    toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
    setupViews(rootView);
    return rootView;
  }

  @Override
  public void onSettingRowSelected(int position) {
    switch (position) {

      case 2:
        // A download is refused while sync or form caching runs; each case shows a warning dialog
        // and returns without changing offlineStatus.
        if (SyncService.isSyncRunning()) {
          DialogUtils.showSimpleDialog(getActivity(), getString(R.string.title_warning),
                                getString(R.string.msg_sync_is_in_process),
                                getString(R.string.ok), false);
          return;
        }
        if (FormCacheService.isRunning()) {
          DialogUtils.showSimpleDialog(getActivity(), getString(R.string.title_warning),
                        getString(R.string.msg_form_caching_is_in_process),
                        getString(R.string.ok), false);
          return;
        }
        offlineStatus = "";
        OfflineManager offlineManager = new OfflineManager();
        try {
          // A SecurityException from the download leads to a permission request through
          // applyStatusBar, and the success callback does nothing.
          offlineManager.downloadRecords(getActivity(),
                                    app, 0, 0, true, false, new SuccessCallback() {
                                      @Override
                                      public void onSuccess() {
                                        // nothing to do
                                      }
                                    });
        } catch (SecurityException ex) {
          applyStatusBar();
        }
        break;

      case 3:
        Bundle bundle = new Bundle();
        // The scope and the current app are passed to ActNotifications as serializable extras.
        bundle.putSerializable("scope", NotificationItem.NotificationScope.NOTIFICATION_SCOPE_APP);
        bundle.putSerializable("currentApp", app);
        Intent intent = new Intent(getContext(), ActNotifications.class);
        intent.putExtras(bundle);
        startActivity(intent);
        break;

      case 4:
        // Four quick taps on the version row switch back to the old database
        if (System.currentTimeMillis() - lastClickTime <= DELAY_TIME) {
          // For example, with the previous tap long past, taps at 0, 300, 600, 900 and 1200 ms go
          // like this: the first takes the else branch and sets the count to 0, and the next four
          // raise it to 1, 2, 3 and 4.
          clickCount++;
          lastClickTime = System.currentTimeMillis();

          if (clickCount == 4) {
            // Reaching 4 resets the count, so the next run starts from zero.
            clickCount = 0;
            lastClickTime = System.currentTimeMillis();
            if (!FormCacheService.isRunning()) {
              // The static flag is cleared before the data manager is created and opened, and it
              // is set back to true when no old-database apps are found or when the second dialog
              // listener runs.
              if (AndromedaDataManager.USE_ROOM_DB) {
                AndromedaDataManager.USE_ROOM_DB = false;
                AndromedaDataManager dataManager = new AndromedaDataManager(getContext());
                dataManager.open();
                if (dataManager.getOldDatabaseApps().size() > 0) {
                  DialogFactory.showConfirmation(getContext(),
                                          new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                              // Accepting also stores the old-database choice in
                                              // user preferences, so it is kept beyond the static
                                              // flag.
                                              new UserPreferences(Cysavex.getContext())
                                                  .setForceOldDb(true);
                                              AndromedaDataManager.USE_ROOM_DB = false;
                                            }
                                          },
                                          new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                              AndromedaDataManager.USE_ROOM_DB = true;
                                            }
                                          });
                } else {
                  AndromedaDataManager.USE_ROOM_DB = true;
                  Toast.makeText(getContext(), "Old database state not present", Toast.LENGTH_SHORT).show();
                }
              } else {
                Toast.makeText(getContext(), "Already on old database", Toast.LENGTH_SHORT).show();
              }
            } else {
              Toast.makeText(getContext(), "Please wait till form caching completes", Toast.LENGTH_SHORT).show();
            }
          }
        } else {
          // A slow tap restarts the count and the timing from this tap.
          clickCount = 0;
          lastClickTime = System.currentTimeMillis();
        }
        break;
    }
  }

}
