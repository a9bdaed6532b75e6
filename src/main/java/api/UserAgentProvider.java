package api;

import app.deviceinfo.DeviceInfo;
import s8.a_2;

public final class UserAgentProvider implements a_2<String> {
    public final DeviceInfo deviceInfoProvider;

    public UserAgentProvider(DeviceInfo deviceInfo) {

        t8.j_2.e("deviceInfoProvider", deviceInfo);
        this.deviceInfoProvider = deviceInfo;

    }

    @Override
    public final String d() {
        DeviceInfo deviceInfo = this.deviceInfoProvider;
        // Throws NullPointerException if deviceInfoProvider is null.
        deviceInfo.getClass();
        // Produces the form "SampleAppAndroid/5.28.6 (Android <os>; <manufacturer> <model>)".
        return "SampleAppAndroid/5.28.6 (Android " + DeviceInfo.getOsVersion() + "; " + ((String) deviceInfo.manufacturer.a()) + " " + DeviceInfo.getModel() + ")";
    }
}
