package com.obridex.androidservice;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import javax.inject.Inject;

import app.preferences.UserPreferenceRepositoryProvider;
import app.preferences.UserPreferences;
import app.ui.AppLockDisableClickListener;
import app.ui.AppLockIconUpdater;
import app.ui.AppLockRowClickListener;
import app.ui.AppLockToggleListener;
import app.ui.UiAction;

import com.obridex.androidservice.util.ValueHolder;

import logging.Logger;

/**
 * App Lock settings, opened after the passcode is set or entered (AppLockCodeSetupActivity): the
 * installed apps with their lock switch, the lock-new-apps and lock-switch-user toggles, and the
 * button that turns App Lock off. Everything is stored in the signed-in user's preferences.
 */
public final class CEAppLockSettingsActivity extends Activity {
    public static final int MODE_DEFAULT = 0;

    @Inject
    public UserPreferenceRepositoryProvider userPreferenceRepositoryProvider;

    /** The signed-in user's preferences, which the locked-app gate reads. */
    public UserPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((CEApplication) getApplication()).getAppComponent().inject(this);
        prefs = userPreferenceRepositoryProvider.getUserPreferenceRepository();
        setContentView(R.layout.activity_app_lock_settings);

        findViewById(R.id.app_lock_settings_back).setOnClickListener(new AppLockDisableClickListener(this, 1));
        findViewById(R.id.disable_app_lock_button).setOnClickListener(new AppLockDisableClickListener(this, 0));

        CheckBox lockAllNewApps = findViewById(R.id.lock_all_new_apps_checkbox);
        lockAllNewApps.setChecked(prefs.getBoolean("lockAllNewapps", false));
        lockAllNewApps.setOnCheckedChangeListener(new AppLockToggleListener(this, lockAllNewApps, 0));
        CheckBox lockSwitchUser = findViewById(R.id.lock_switch_user_checkbox);
        lockSwitchUser.setChecked(prefs.getBoolean("lockSwitchUser", false));
        lockSwitchUser.setOnCheckedChangeListener(new AppLockToggleListener(this, lockSwitchUser, 1));

        // The setup screen started loading the list; opened any other way, it starts here.
        if (!InstalledAppList.cache.present) {
            InstalledAppList.cache = new ValueHolder<>(new InstalledAppList());
        }
        InstalledAppList installedApps = InstalledAppList.cache.value;
        new Thread(() -> {
            try {
                ArrayList<InstalledAppList.AppInfo> apps = installedApps.appListFuture.get();
                runOnUiThread(() -> showApps(apps));
            } catch (Exception e) {
                Logger.instance.report(e);
            }
        }).start();
    }

    /** One row per app; a tap locks or unlocks it and switches the row's look. */
    private void showApps(ArrayList<InstalledAppList.AppInfo> apps) {
        ViewGroup appList = findViewById(R.id.app_list);
        LayoutInflater inflater = getLayoutInflater();
        for (InstalledAppList.AppInfo appInfo : apps) {
            View row = inflater.inflate(R.layout.app_lock_row, appList, false);
            ImageView appIcon = row.findViewById(R.id.app_icon);
            TextView appName = row.findViewById(R.id.app_name);
            ImageView lockSwitch = row.findViewById(R.id.lock_switch);
            appIcon.setImageDrawable(appInfo.icon);
            appName.setText(appInfo.name);
            UiAction unlockedLook = new AppLockIconUpdater(this, lockSwitch, appName, appIcon, 0);
            UiAction lockedLook = new AppLockIconUpdater(this, lockSwitch, appName, appIcon, 1);
            if (prefs.isAppLockedPackage(appInfo.packageName)) {
                lockedLook.call();
            } else {
                unlockedLook.call();
            }
            row.setOnClickListener(new AppLockRowClickListener(this, appInfo, unlockedLook, lockedLook, 0));
            appList.addView(row);
        }
    }
}
