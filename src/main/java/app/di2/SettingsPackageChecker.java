package app.di2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import i8.n_2;

import java.util.List;

import t8.j_2;
import t8.k_2;

public final class SettingsPackageChecker {

    public final Context context;

    public final h8.e_2 settingsAppPackageName;

    public SettingsPackageChecker(final Context context) {
        j_2.e("context", context);
        this.context = context;
        // The resolver runs only when settingsAppPackageName is read, so building the checker does
        // not query the package manager.
        this.settingsAppPackageName = new h8.e_2<>(new SettingsPackageResolver());
    }

    // Lazily resolves the package of the device's settings app, falling back to the AOSP default.
    private final class SettingsPackageResolver extends k_2 implements s8.a_2 {

        SettingsPackageResolver() {
            super(0);
        }

        @Override
        public final Object d() {
            da.a_2.b_2 appLogger = da.a_2.a;
            appLogger.c("Initializing settingsAppPackageName by lazy");
            SettingsPackageChecker checker = SettingsPackageChecker.this;
            // This default is returned when no activity handles the settings intent or when the
            // query throws.
            String ret = "com.android.settings";

            try {
                Intent intent = new Intent("android.settings.SETTINGS");
                List<ResolveInfo> list = checker.context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                String result = null;
                j_2.d("context.packageManager.q\u2026tent, MATCH_DEFAULT_ONLY)", list);
                // Only a non-empty result list is used. An empty list falls back to the default
                // package name.
                if (list.size() > 0) {
                    result = n_2.Q0(list).activityInfo.packageName;
                } else {
                    appLogger.c("Couldn't find settings app package, using default");
                    result = ret;
                }
                j_2.d("{\n        val intent = I\u2026S_PACKAGE\n        }\n    }", result);
                ret = result;
            } catch (Exception exception) {
                da.a_2.a.f(exception, "Exception trying to findDeviceSettingsPackageName(); using default");
            }

            return ret;
        }
    }

    /**
     * Compares against the resolved settings package first, then against the text "accessibility".
     * Reading settingsAppPackageName here may run the resolver.
     */
    public final boolean isSettingsOrAccessibilityPackage(final String packageName) {
        j_2.e("packageName", packageName);
        return z8.j_2.Y0(packageName, (String) settingsAppPackageName.a(), false) || z8.n_2.b1(packageName, "accessibility");
    }
}
