/*
 * Tests the screens that send the user to the system accessibility settings, and
 * AppAccessibilityService itself, with a user set in the preference repository before each test.
 * The service is created through Robolectric's ServiceController, connected by a direct call and
 * fed window-state events built by windowOf. The test then reads what the service records about
 * the app in front and which activities it starts. App lock is turned on by writing the user's
 * preferences directly, without going through the lock screens.
 */
package com.obridex.androidservice.base.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;

import app.preferences.PreferenceRepository;
import app.preferences.UserPreferences;

import com.obridex.androidservice.CEApplication;
import com.obridex.androidservice.R;
import com.obridex.androidservice.base.applock.ui.AppLockAccessLockedAppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import stubs.keystore.AndroidKeyStoreStandIn;

/**
 * The accessibility steps and service. In this package so that the test can connect the service
 * as the system does (onServiceConnected is protected).
 */
@RunWith(RobolectricTestRunner.class)
public class AccessibilityTest {
    private CEApplication app;
    private PreferenceRepository prefs;

    @Before
    public void signIn() {
        AndroidKeyStoreStandIn.install();
        // Uses the app's static instance; Robolectric has created the application by the time
        // @Before runs.
        app = CEApplication.instance;
        prefs = app.getAppComponent().getPreferenceRepository();
        prefs.setUser("alice@example.com");
    }

    private static AccessibilityEvent windowOf(String packageName, String className) {
        AccessibilityEvent event = new AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        event.setClassName(className);
        return event;
    }

    @Test
    public void requestScreenOpensTheAccessibilitySettings() {
        RequestAccessibilityActivity screen = Robolectric.buildActivity(RequestAccessibilityActivity.class).setup().get();
        screen.findViewById(R.id.enable_button).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        // Opening the settings records a start time, and the request screen finishes itself.
        assertTrue(prefs.getAccessibilitySettingsStartedMillis().isPositive());
        assertTrue(screen.isFinishing());

        AccessibilityBrokenActivity broken = Robolectric.buildActivity(AccessibilityBrokenActivity.class).setup().get();
        // Just showing the broken screen records when it was shown, before any click.
        assertTrue(prefs.getLastAccessibilityBrokenShownMillis().isPositive());
        broken.findViewById(R.id.enable_button).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(broken).getNextStartedActivity().getAction());
    }

    @Test
    public void theServiceReportsTheAppInFrontAndCoversALockedApp() {
        ServiceController<AppAccessibilityService> controller = Robolectric.buildService(AppAccessibilityService.class).create();
        AppAccessibilityService service = controller.get();
        // Before connection the resolver reports no app in front as an empty string, not null.
        assertEquals("", service.foregroundAppResolver.getForegroundPackageName());

        // Connecting records that accessibility has been on at least once.
        service.onServiceConnected();
        assertTrue(prefs.isAccessibilityEver());
        service.onAccessibilityEvent(windowOf("com.example.maps", "com.example.maps.MapActivity"));
        assertEquals("com.example.maps", service.foregroundAppResolver.getForegroundPackageName());
        assertEquals("com.example.maps.MapActivity", service.foregroundAppResolver.topActivityName().getClassName());
        // An unlocked app coming to the front starts no activity.
        assertNull(shadowOf(service).getNextStartedActivity());

        // App Lock on, with the chat app locked.
        UserPreferences user = service.shouldBlockPackage.userPreferenceRepositoryProvider.getUserPreferenceRepository();
        // Writes the same keys the lock screens use: the enabled flag and the set of locked
        // packages.
        user.setBoolean("appLockEnabled", true);
        user.addToStringSet("appLockPackages", "com.example.chat");
        service.onAccessibilityEvent(windowOf("com.example.chat", "com.example.chat.Main"));
        Intent gate = shadowOf(service).getNextStartedActivity();
        assertEquals(AppLockAccessLockedAppActivity.class.getName(), gate.getComponent().getClassName());
        // The gate intent names the locked package, so the lock screen knows which app it guards.
        assertEquals("com.example.chat", gate.getStringExtra("currentLockedAppPackage"));

        // Destroying the service makes its app-access record inactive and clears the package in
        // front.
        controller.destroy();
        assertFalse(service.appAccessInfo.isActive());
        assertEquals("", service.foregroundAppResolver.getForegroundPackageName());
    }
}
