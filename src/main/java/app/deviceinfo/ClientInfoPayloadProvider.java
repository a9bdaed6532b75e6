/*
 * Builds a ClientInfoPayload on each call by pairing AppVersionInfo's client description with the
 * preference repository's current timestamp formatted as UTC; as a Function0 it can be passed
 * wherever a no-argument factory is expected.
 */
package app.deviceinfo;

import app.preferences.PreferenceRepository;

import com.obridex.androidservice.ceapi.ClientInfoPayload;

import javax.inject.Inject;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * The record inside install, login and uninstall activity logs: this client's description and the
 * current (server-corrected) time in UTC.
 */
public final class ClientInfoPayloadProvider implements Function0<ClientInfoPayload> {
    public final AppVersionInfo appVersionInfo;
    public final PreferenceRepository preferenceRepository;

    @Inject
    public ClientInfoPayloadProvider(AppVersionInfo appVersionInfo, PreferenceRepository preferenceRepository) {
        Intrinsics.checkNotNullParameter(appVersionInfo, "appVersionInfo");
        Intrinsics.checkNotNullParameter(preferenceRepository, "preferenceRepository");
        this.appVersionInfo = appVersionInfo;
        this.preferenceRepository = preferenceRepository;
    }

    @Override
    public final ClientInfoPayload invoke() {
        // Nothing is cached: each call reads the clock and device facts again, so payloads built
        // at different moments carry different times.
        return new ClientInfoPayload(appVersionInfo.getClientInfo(), preferenceRepository.currentTimestamp().formatUtc());
    }
}
