package app.deviceinfo;

import android.os.Build;

import app.preferences.PreferenceRepository;

import javax.inject.Inject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Facts about this device that requests and payloads carry: OS version, manufacturer, model,
 * hardware, architecture and the installation UUID.
 */
public final class DeviceInfo {
    public final PreferenceRepository preferenceRepository;
    public final Lazy<String> manufacturer = LazyKt.lazy(() -> Build.MANUFACTURER);
    /** The name of the device's hardware, e.g. "qcom"; read once. */
    public final Lazy<String> cpuNameDelegate = LazyKt.lazy(() -> Build.HARDWARE);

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

    /** The instruction set the app runs on, e.g. "aarch64". */
    public String getArchitecture() {
        return System.getProperty("os.arch", "");
    }

    /** The installation UUID the backend gave this device at registration; "" before that. */
    public String getDeviceUUID() {
        return preferenceRepository.getInstallationUuid();
    }
}
