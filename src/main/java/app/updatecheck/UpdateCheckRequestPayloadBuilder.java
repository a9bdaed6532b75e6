package app.updatecheck;

import app.deviceinfo.DeviceInfo;

import app.preferences.PreferenceRepository;

import s8.a_2;

import t8.j_2;

/**
 * Reads device info and the stored username on every d() call, so each check sends current values.
 */
public final class UpdateCheckRequestPayloadBuilder implements a_2<UpdateCheckRequestPayload> {

    public final PreferenceRepository preferenceRepository;

    public final DeviceInfo deviceInfoProvider;

    public UpdateCheckRequestPayloadBuilder(PreferenceRepository preferenceRepository, DeviceInfo deviceInfoProvider) {
        j_2.e("preferenceRepository", preferenceRepository);
        j_2.e("deviceInfoProvider", deviceInfoProvider);
        this.preferenceRepository = preferenceRepository;
        this.deviceInfoProvider = deviceInfoProvider;
    }

    @Override
    public final UpdateCheckRequestPayload d() {
        DeviceInfo deviceInfo = this.deviceInfoProvider;
        deviceInfo.getClass();
        return new UpdateCheckRequestPayload(DeviceInfo.getOsVersion(), deviceInfo.getArchitecture(), deviceInfo.getStoredValue(), p5.b_2.S(this.preferenceRepository.getUsername()));
    }
}
