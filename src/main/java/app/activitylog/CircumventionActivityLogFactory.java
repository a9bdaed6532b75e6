package app.activitylog;

import app.deviceinfo.DeviceInfo;
import app.preferences.PreferenceRepository;
import app.timestamp.Timestamp;

import com.obridex.androidservice.ceapi.activityLog.CircumventionActivityLog;
import com.obridex.androidservice.ceapi.activityLog.CircumventionActivityRecord;

import javax.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.format.DateTimeFormat;

/**
 * Builds the activity-log entry for an attempt to get around monitoring in an app: this device,
 * the current time in UTC with the local zone offset, and the app and window involved.
 */
public final class CircumventionActivityLogFactory {
    public final PreferenceRepository preferenceRepository;
    public final DeviceInfo deviceInfo;

    @Inject
    public CircumventionActivityLogFactory(PreferenceRepository preferenceRepository, DeviceInfo deviceInfo) {
        Intrinsics.checkNotNullParameter(preferenceRepository, "preferenceRepository");
        Intrinsics.checkNotNullParameter(deviceInfo, "deviceInfo");
        this.preferenceRepository = preferenceRepository;
        this.deviceInfo = deviceInfo;
    }

    public final CircumventionActivityLog create(String appName, String appWindowTitle) {
        Timestamp now = preferenceRepository.currentTimestamp();
        // The offset of the device's zone at that time, e.g. "+01:00".
        String timezoneOffset = DateTimeFormat.forPattern("ZZ").print(now.toDateTime());
        return new CircumventionActivityLog(new CircumventionActivityRecord(DeviceInfo.getModel(), deviceInfo.getDeviceUUID(),
                now.formatUtc(), timezoneOffset, appName, appWindowTitle));
    }
}
