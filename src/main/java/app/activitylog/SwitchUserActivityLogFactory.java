package app.activitylog;

import app.deviceinfo.DeviceInfo;
import app.preferences.PreferenceRepository;
import app.timestamp.Timestamp;

import com.obridex.androidservice.ceapi.activityLog.SwitchUserActivityLog;
import com.obridex.androidservice.ceapi.activityLog.SwitchUserActivityRecord;

import javax.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.format.DateTimeFormat;

/**
 * Builds the activity-log entry for switching this device from the signed-in user to another:
 * the current time in UTC with the local zone offset, this device, and both usernames.
 */
public final class SwitchUserActivityLogFactory {
    public final PreferenceRepository preferenceRepository;
    public final DeviceInfo deviceInfo;

    @Inject
    public SwitchUserActivityLogFactory(PreferenceRepository preferenceRepository, DeviceInfo deviceInfo) {
        Intrinsics.checkNotNullParameter(preferenceRepository, "preferenceRepository");
        Intrinsics.checkNotNullParameter(deviceInfo, "deviceInfo");
        this.preferenceRepository = preferenceRepository;
        this.deviceInfo = deviceInfo;
    }

    public final SwitchUserActivityLog create(String switchToUsername) {
        Timestamp now = preferenceRepository.currentTimestamp();
        // The offset of the device's zone at that time, e.g. "+01:00".
        String timezoneOffset = DateTimeFormat.forPattern("ZZ").print(now.toDateTime());
        return new SwitchUserActivityLog(new SwitchUserActivityRecord(now.formatUtc(), DeviceInfo.getModel(),
                deviceInfo.getDeviceUUID(), timezoneOffset, switchToUsername, preferenceRepository.getUser()));
    }
}
