/*
 * Builds a new UpdateCheckRequestPayload for UpdateChecker. invoke takes the OS version, CPU
 * architecture and device UUID from DeviceInfo and the stored user from PreferenceRepository, and
 * the payload constructor adds the fixed client fields.
 */
package app.updatecheck;

import app.deviceinfo.DeviceInfo;

import app.preferences.PreferenceRepository;

import javax.inject.Inject;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Reads device info and the stored username on every invoke() call, so each check sends current values.
 */
public final class UpdateCheckRequestPayloadBuilder implements Function0<UpdateCheckRequestPayload> {

    public final PreferenceRepository preferenceRepository;

    public final DeviceInfo deviceInfoProvider;

    @Inject
    public UpdateCheckRequestPayloadBuilder(PreferenceRepository preferenceRepository, DeviceInfo deviceInfoProvider) {
        Intrinsics.checkNotNullParameter(preferenceRepository, "preferenceRepository");
        Intrinsics.checkNotNullParameter(deviceInfoProvider, "deviceInfoProvider");
        this.preferenceRepository = preferenceRepository;
        this.deviceInfoProvider = deviceInfoProvider;
    }

    @Override
    public final UpdateCheckRequestPayload invoke() {
        DeviceInfo deviceInfo = this.deviceInfoProvider;
        deviceInfo.getClass();
        // getOsVersion is called statically on DeviceInfo, and the user is wrapped in a
        // one-element list. A null architecture or UUID makes the payload constructor throw, and
        // UpdateChecker.invoke catches that.
        return new UpdateCheckRequestPayload(DeviceInfo.getOsVersion(), deviceInfo.getArchitecture(), deviceInfo.getDeviceUUID(), CollectionsKt.listOf(this.preferenceRepository.getUser()));
    }
}
