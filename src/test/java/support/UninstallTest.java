package support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.obridex.androidservice.R;
import com.obridex.androidservice.base.onboarding.ui.RequestUserConsentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.keystore.AndroidKeyStoreStandIn;

/** Uninstall from the consent screen: decline, then confirm; agreeing keeps the app. */
@RunWith(RobolectricTestRunner.class)
public class UninstallTest {
    private RequestUserConsentActivity screen;
    private DevicePolicyManager devicePolicy;
    private ComponentName admin;

    @Before
    public void openConsentScreen() {
        AndroidKeyStoreStandIn.install();
        screen = Robolectric.buildActivity(RequestUserConsentActivity.class).setup().get();
        devicePolicy = screen.getSystemService(DevicePolicyManager.class);
        admin = new ComponentName(screen, "com.obridex.androidservice.CEDeviceAdminReceiver");
    }

    private void declineAndAnswer(int button) {
        screen.findViewById(R.id.decline_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertUninstallStarted() {
        Intent uninstall = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.obridex.androidservice", uninstall.getDataString());
    }

    @Test
    public void confirmingDropsTheDeviceAdminAndStartsTheUninstall() {
        shadowOf(devicePolicy).setActiveAdmin(admin);
        declineAndAnswer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(devicePolicy.isAdminActive(admin));
        assertUninstallStarted();
    }

    @Test
    public void withoutDeviceAdminTheUninstallStillStarts() {
        declineAndAnswer(AlertDialog.BUTTON_POSITIVE);
        assertUninstallStarted();
    }

    @Test
    public void agreeingRecordsConsentInstead() {
        screen.findViewById(R.id.agree_button).performClick();
        assertTrue(screen.prefs.isUserConsentGiven());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void answeringNoKeepsTheApp() {
        shadowOf(devicePolicy).setActiveAdmin(admin);
        declineAndAnswer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(devicePolicy.isAdminActive(admin));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
