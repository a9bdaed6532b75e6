/*
 * Immutable set of values that make up one telemetry entry, serialized by Gson under the
 * snake_case key on each field. Client type and client version are constants set by the
 * constructor; every other value is passed in, and TelemetryEntryBuilder computes them for one
 * time range from stored event timestamps, user preferences and device details. equals, hashCode
 * and toString each walk all 24 fields in declaration order, so they stay consistent only while
 * every field appears in all three.
 */
package telemetry;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public final class TelemetryEntryFields {

    /**
     * Client type and client version are fixed in the constructor rather than taken as arguments,
     * so every entry from this build carries the same pair.
     */
    @SerializedName("client_type")
    public final String clientType;

    @SerializedName("client_version")
    public final String clientVersion;

    /**
     * Filled from DeviceInfo.getDeviceUUID by the builder.
     */
    @SerializedName("device_id")
    public final String deviceUUID;

    @SerializedName("system_architecture")
    public final String architecture;

    /**
     * The builder reads this from DeviceInfo's cpuNameDelegate and casts it to String.
     */
    @SerializedName("system_native_cpu")
    public final String cpuName;

    /**
     * Only the part of the OS version before the first dot, for example 13 for 13.1; the full
     * string is kept in osVersion.
     */
    @SerializedName("system_os_version")
    public final String baseOsVersion;

    @SerializedName("system_os_version_full")
    public final String osVersion;

    /**
     * The builder sends the same id in TelemetryAuthFields; it is "" when no user preferences are
     * found.
     */
    @SerializedName("user_id")
    public final String userId;

    /**
     * True only when crash, doh error, doh no-response, outage, client API, pdl API, internal
     * error and not-filtering counts are all zero.
     */
    @SerializedName("client_is_healthy")
    public final boolean clientIsHealthy;

    /**
     * Counts in this class are numbers of stored event timestamps that fall inside the reported
     * range, both edges included.
     */
    @SerializedName("client_crash_count")
    public final int crashCount;

    @SerializedName("client_cleanbrowsing_error_response_count")
    public final int dohErrorResponseCount;

    @SerializedName("client_cleanbrowsing_no_response_count")
    public final int dohNoResponseCount;

    /**
     * Number of in-range outage timestamps, not counting the range edges the builder adds to close
     * intervals; it is 0 when the builder found the lists inconsistent and cleared them.
     */
    @SerializedName("client_cleanbrowsing_outage_count")
    public final int dohOutageCount;

    /**
     * Total whole seconds of outage intervals clipped to the range, for example 500 for outages
     * 1200–1500 s and 1800 s up to a range end of 2000 s.
     */
    @SerializedName("client_cleanbrowsing_outage_time_secs")
    public final long dohOutageTimeSecs;

    @SerializedName("client_api_error_response_count")
    public final int clientApiErrorResponseCount;

    @SerializedName("client_api_no_response_count")
    public final int clientApiNoResponseCount;

    @SerializedName("client_pdl_api_error_response_count")
    public final int pdlApiErrorResponseCount;

    @SerializedName("client_pdl_api_no_response_count")
    public final int pdlApiNoResponseCount;

    @SerializedName("client_internal_error_count")
    public final int internalErrorCount;

    /**
     * Seconds from the stored app startup timestamp to the range end.
     */
    @SerializedName("client_current_user_process_uptime_secs")
    public final long currentUserProcessUptimeSecs;

    /**
     * Counted from user preferences, so it is 0 when no user preferences are found.
     */
    @SerializedName("screen_shots")
    public final int screenshotCount;

    /**
     * Failed filter checks in range; unlike the good-filter count, this one can make
     * clientIsHealthy false.
     */
    @SerializedName("client_filter_test_not_filtering_count")
    public final int filterCheckFailureCount;

    @SerializedName("client_filter_test_good_filtering_count")
    public final int filterCheckSuccessCount;

    /**
     * Boxed so it can be null when no positive last-report time is stored or that time is after
     * the range end; otherwise it is seconds since the last upload that TelemetryUploader recorded
     * as successful.
     */
    @SerializedName("time_since_last_report_secs")
    public final Long timeSinceLastReportSecs;

    /**
     * Takes every field except clientType and clientVersion, in declaration order; many
     * neighbouring parameters share the type int or long, so swapped arguments still compile, and
     * the order has to be matched by position.
     */
    public TelemetryEntryFields(
            String deviceUUID, String architecture, String cpuName, String baseOsVersion, String osVersion,
            String userId, boolean clientIsHealthy,
            int crashCount, int dohErrorResponseCount, int dohNoResponseCount, int dohOutageCount,
            long dohOutageTimeSecs, int clientApiErrorResponseCount, int clientApiNoResponseCount,
            int pdlApiErrorResponseCount, int pdlApiNoResponseCount, int internalErrorCount,
            long currentUserProcessUptimeSecs, int screenshotCount, int filterCheckFailureCount,
            int filterCheckSuccessCount, Long timeSinceLastReportSecs) {
        this.clientType = "Android";
        this.clientVersion = "5.28.6";
        this.deviceUUID = deviceUUID;
        this.architecture = architecture;
        this.cpuName = cpuName;
        this.baseOsVersion = baseOsVersion;
        this.osVersion = osVersion;
        this.userId = userId;
        this.clientIsHealthy = clientIsHealthy;
        this.crashCount = crashCount;
        this.dohErrorResponseCount = dohErrorResponseCount;
        this.dohNoResponseCount = dohNoResponseCount;
        this.dohOutageCount = dohOutageCount;
        this.dohOutageTimeSecs = dohOutageTimeSecs;
        this.clientApiErrorResponseCount = clientApiErrorResponseCount;
        this.clientApiNoResponseCount = clientApiNoResponseCount;
        this.pdlApiErrorResponseCount = pdlApiErrorResponseCount;
        this.pdlApiNoResponseCount = pdlApiNoResponseCount;
        this.internalErrorCount = internalErrorCount;
        this.currentUserProcessUptimeSecs = currentUserProcessUptimeSecs;
        this.screenshotCount = screenshotCount;
        this.filterCheckFailureCount = filterCheckFailureCount;
        this.filterCheckSuccessCount = filterCheckSuccessCount;
        this.timeSinceLastReportSecs = timeSinceLastReportSecs;
    }

    public int hashCode() {

        // 31-multiplier hash that starts with clientType and folds in each field in declaration
        // order, with the boolean as 1 or 0; every String field must be non-null here.
        int hashCode =
                (((this.clientType.hashCode() * 31) + this.clientVersion.hashCode()) * 31) +
                        this.deviceUUID.hashCode();
        hashCode = ((((((((((((((((((((
                hashCode * 31
                        + this.architecture.hashCode()) * 31
                        + this.cpuName.hashCode()) * 31
                        + this.baseOsVersion.hashCode()) * 31
                        + this.osVersion.hashCode()) * 31
                        + this.userId.hashCode()) * 31
                        + (this.clientIsHealthy ? 1 : 0)) * 31
                        + Integer.hashCode(this.crashCount)) * 31
                        + Integer.hashCode(this.dohErrorResponseCount)) * 31
                        + Integer.hashCode(this.dohNoResponseCount)) * 31
                        + Integer.hashCode(this.dohOutageCount)) * 31
                        + Long.hashCode(this.dohOutageTimeSecs)) * 31
                        + Integer.hashCode(this.clientApiErrorResponseCount)) * 31
                        + Integer.hashCode(this.clientApiNoResponseCount)) * 31
                        + Integer.hashCode(this.pdlApiErrorResponseCount)) * 31
                        + Integer.hashCode(this.pdlApiNoResponseCount)) * 31
                        + Integer.hashCode(this.internalErrorCount)) * 31
                        + Long.hashCode(this.currentUserProcessUptimeSecs)) * 31
                        + Integer.hashCode(this.screenshotCount)) * 31
                        + Integer.hashCode(this.filterCheckFailureCount)) * 31
                        + Integer.hashCode(this.filterCheckSuccessCount)) * 31;
        // A null timeSinceLastReportSecs adds 0, so two entries that both lack it hash alike,
        // matching equals.
        Long l = this.timeSinceLastReportSecs;
        return hashCode + (l == null ? 0 : l.hashCode());
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof TelemetryEntryFields)) {
            return false;
        } else {
            TelemetryEntryFields other = (TelemetryEntryFields) obj;
            // Compares fields in declaration order and returns false at the first mismatch;
            // strings and the boxed Long go through Objects.equals, so two nulls count as equal.
            if (!Objects.equals(this.clientType, other.clientType)) {
                return false;
            } else if (!Objects.equals(this.clientVersion, other.clientVersion)) {
                return false;
            } else if (!Objects.equals(this.deviceUUID, other.deviceUUID)) {
                return false;
            } else if (!Objects.equals(this.architecture, other.architecture)) {
                return false;
            } else if (!Objects.equals(this.cpuName, other.cpuName)) {
                return false;
            } else if (!Objects.equals(this.baseOsVersion, other.baseOsVersion)) {
                return false;
            } else if (!Objects.equals(this.osVersion, other.osVersion)) {
                return false;
            } else if (!Objects.equals(this.userId, other.userId)) {
                return false;
            } else if (this.clientIsHealthy != other.clientIsHealthy) {
                return false;
            } else if (this.crashCount != other.crashCount) {
                return false;
            } else if (this.dohErrorResponseCount != other.dohErrorResponseCount) {
                return false;
            } else if (this.dohNoResponseCount != other.dohNoResponseCount) {
                return false;
            } else if (this.dohOutageCount != other.dohOutageCount) {
                return false;
            } else if (this.dohOutageTimeSecs != other.dohOutageTimeSecs) {
                return false;
            } else if (this.clientApiErrorResponseCount != other.clientApiErrorResponseCount) {
                return false;
            } else if (this.clientApiNoResponseCount != other.clientApiNoResponseCount) {
                return false;
            } else if (this.pdlApiErrorResponseCount != other.pdlApiErrorResponseCount) {
                return false;
            } else if (this.pdlApiNoResponseCount != other.pdlApiNoResponseCount) {
                return false;
            } else if (this.internalErrorCount != other.internalErrorCount) {
                return false;
            } else if (this.currentUserProcessUptimeSecs != other.currentUserProcessUptimeSecs) {
                return false;
            } else if (this.screenshotCount != other.screenshotCount) {
                return false;
            } else if (this.filterCheckFailureCount != other.filterCheckFailureCount) {
                return false;
            } else if (this.filterCheckSuccessCount != other.filterCheckSuccessCount) {
                return false;
            } else {
                return Objects.equals(this.timeSinceLastReportSecs, other.timeSinceLastReportSecs);
            }
        }
    }

    public String toString() {

        StringBuilder builder = new StringBuilder();
        // The first two labels read platformName and appVersion instead of the field names, which
        // matters when searching logs.
        builder.append("TelemetryEntryFields(platformName=");
        builder.append(this.clientType);
        builder.append(", appVersion=");
        builder.append(this.clientVersion);
        builder.append(", deviceUUID=");
        builder.append(this.deviceUUID);
        builder.append(", architecture=");
        builder.append(this.architecture);
        builder.append(", cpuName=");
        builder.append(this.cpuName);
        builder.append(", baseOsVersion=");
        builder.append(this.baseOsVersion);
        builder.append(", osVersion=");
        builder.append(this.osVersion);
        builder.append(", userId=");
        builder.append(this.userId);
        builder.append(", clientIsHealthy=");
        builder.append(this.clientIsHealthy);
        builder.append(", crashCount=");
        builder.append(this.crashCount);
        builder.append(", dohErrorResponseCount=");
        builder.append(this.dohErrorResponseCount);
        builder.append(", dohNoResponseCount=");
        builder.append(this.dohNoResponseCount);
        builder.append(", dohOutageCount=");
        builder.append(this.dohOutageCount);
        builder.append(", dohOutageTimeSecs=");
        builder.append(this.dohOutageTimeSecs);
        builder.append(", clientApiErrorResponseCount=");
        builder.append(this.clientApiErrorResponseCount);
        builder.append(", clientApiNoResponseCount=");
        builder.append(this.clientApiNoResponseCount);
        builder.append(", pdlApiErrorResponseCount=");
        builder.append(this.pdlApiErrorResponseCount);
        builder.append(", pdlApiNoResponseCount=");
        builder.append(this.pdlApiNoResponseCount);
        builder.append(", internalErrorCount=");
        builder.append(this.internalErrorCount);
        builder.append(", currentUserProcessUptimeSecs=");
        builder.append(this.currentUserProcessUptimeSecs);
        builder.append(", screenshotCount=");
        builder.append(this.screenshotCount);
        builder.append(", filterCheckFailureCount=");
        builder.append(this.filterCheckFailureCount);
        builder.append(", filterCheckSuccessCount=");
        builder.append(this.filterCheckSuccessCount);
        builder.append(", timeSinceLastReportSecs=");
        // A null value is printed as the text null.
        builder.append(this.timeSinceLastReportSecs);
        builder.append(')');
        return builder.toString();
    }
}
