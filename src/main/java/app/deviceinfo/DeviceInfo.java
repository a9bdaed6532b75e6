package app.deviceinfo;

import android.os.Build;

import app.preferences.PreferenceRepository;

import javax.inject.Inject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Facts about this device that requests and payloads carry: OS version, manufacturer and model.
 */
public final class DeviceInfo {
    public final PreferenceRepository preferenceRepository;
    public final Lazy<String> manufacturer = LazyKt.lazy(() -> Build.MANUFACTURER);

    @Inject
    public DeviceInfo(PreferenceRepository preferenceRepository) {
        Intrinsics.checkNotNullParameter(preferenceRepository, "preferenceRepository");
        this.preferenceRepository = preferenceRepository;
    }

    /** The Android release, e.g. "14". */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
