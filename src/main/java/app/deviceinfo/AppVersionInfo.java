package app.deviceinfo;

import com.obridex.androidservice.ceapi.ClientInfo;

import javax.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

/**
 * Describes this client for the activity log: platform and OS version, architecture, app version
 * and the device's model and installation UUID.
 */
public final class AppVersionInfo {
    public final DeviceInfo deviceInfo;

    @Inject
    public AppVersionInfo(DeviceInfo deviceInfo) {
        Intrinsics.checkNotNullParameter(deviceInfo, "deviceInfo");
        this.deviceInfo = deviceInfo;
    }

    /** The device name is its model, as device registration sends it. */
    public final ClientInfo getClientInfo() {
        return new ClientInfo("Android", DeviceInfo.getOsVersion(), deviceInfo.getArchitecture(), "5.28.6",
                DeviceInfo.getModel(), DeviceInfo.getModel(), deviceInfo.getDeviceUUID());
    }
}
