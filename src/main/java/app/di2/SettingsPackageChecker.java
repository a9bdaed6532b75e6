/*
 * Tells whether a package name belongs to the device's settings app or contains "accessibility".
 * The settings package is looked up once, on first use, by resolving the system settings intent.
 * The result, or "com.android.settings" when nothing resolves or the lookup throws, is cached for
 * the life of this object.
 */
package app.di2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

import javax.inject.Inject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import timber.log.Timber;

public final class SettingsPackageChecker {

    public final Context context;

    public final Lazy<String> settingsAppPackageName;

    @Inject
    public SettingsPackageChecker(final Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        // LazyKt.lazy uses synchronized initialization by default, so concurrent first calls run
        // the lookup only once.
        this.settingsAppPackageName = LazyKt.lazy(new SettingsPackageResolver());
    }

    // Lazily resolves the package of the device's settings app, falling back to the AOSP default.
    private final class SettingsPackageResolver extends Lambda<String> implements Function0<String> {

        SettingsPackageResolver() {
            super(0);
        }

        @Override
        public final String invoke() {
            Timber.d("Initializing settingsAppPackageName by lazy");
            SettingsPackageChecker checker = SettingsPackageChecker.this;
            String ret = "com.android.settings";

            try {
                Intent intent = new Intent("android.settings.SETTINGS");
                // MATCH_DEFAULT_ONLY keeps only activities that accept the default category.
                List<ResolveInfo> list = checker.context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                String result = null;
                Intrinsics.checkNotNullExpressionValue(list, "context.packageManager.q\u2026tent, MATCH_DEFAULT_ONLY)");
                if (list.size() > 0) {
                    // When several activities match, the first one in the returned order wins.
                    result = ((ResolveInfo) CollectionsKt.first(list)).activityInfo.packageName;
                } else {
                    Timber.d("Couldn't find settings app package, using default");
                    result = ret;
                }
                Intrinsics.checkNotNullExpressionValue(result, "{\n        val intent = I\u2026S_PACKAGE\n        }\n    }");
                ret = result;
            } catch (Exception exception) {
                // A failure also caches the default, and the lookup is not retried.
                Timber.e(exception, "Exception trying to findDeviceSettingsPackageName(); using default");
            }

            return ret;
        }
    }

    public final boolean isSettingsOrAccessibilityPackage(final String packageName) {
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        // Uses an exact, case-sensitive match against the settings package, or a case-sensitive
        // substring test. For example, "com.example.accessibility.tool" passes and
        // "com.example.Accessibility" does not.
        return StringsKt.equals(packageName, settingsAppPackageName.getValue(), false) || StringsKt.contains(packageName, "accessibility", false);
    }
}
