package api;

import app.deviceinfo.DeviceInfo;

import javax.inject.Inject;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class UserAgentProvider implements Function0<String> {
    public final DeviceInfo deviceInfoProvider;

    @Inject
    public UserAgentProvider(DeviceInfo deviceInfo) {

        Intrinsics.checkNotNullParameter(deviceInfo, "deviceInfoProvider");
        this.deviceInfoProvider = deviceInfo;

    }

    @Override
    public final String invoke() {
        DeviceInfo deviceInfo = this.deviceInfoProvider;
        // Throws NullPointerException if deviceInfoProvider is null.
        deviceInfo.getClass();
        // Produces the form "SampleAppAndroid/5.28.6 (Android <os>; <manufacturer> <model>)".
        return "SampleAppAndroid/5.28.6 (Android " + DeviceInfo.getOsVersion() + "; " + deviceInfo.manufacturer.getValue() + " " + DeviceInfo.getModel() + ")";
    }
}
