package com.obridex.androidservice;

import android.app.Activity;
import android.os.Bundle;

import javax.inject.Inject;

import analytics.AnalyticsLogger;
import app.preferences.PreferenceRepository;
import app.preferences.UserPreferenceRepositoryProvider;
import app.settings.ui.UninstallUserInterfaceHelper;
import app.ui.SettingsClickListener;

/**
 * Settings: App Lock, the Play subscription, back to the main screen, developer tools and
 * uninstall, one SettingsClickListener kind each (0 to 4).
 */
public final class CESettingsActivity extends Activity {
    public static final int DEFAULT_FLAG = 0;

    @Inject
    public AnalyticsLogger analyticsProxy;

    @Inject
    public PreferenceRepository preferenceRepository;

    @Inject
    public UserPreferenceRepositoryProvider userPreferenceRepositoryProvider;

    @Inject
    public UninstallUserInterfaceHelper uninstallUserInterfaceHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((CEApplication) getApplication()).getAppComponent().inject(this);
        setContentView(R.layout.activity_settings);

        findViewById(R.id.settings_app_lock).setOnClickListener(new SettingsClickListener(this, 0));
        findViewById(R.id.settings_manage_subscription).setOnClickListener(new SettingsClickListener(this, 1));
        findViewById(R.id.settings_back).setOnClickListener(new SettingsClickListener(this, 2));
        findViewById(R.id.settings_developer_tools).setOnClickListener(new SettingsClickListener(this, 3));
        findViewById(R.id.settings_uninstall).setOnClickListener(new SettingsClickListener(this, 4));
    }
}
