/*
 * Builds the single-entry telemetry batch for one time range from stored event timestamps and
 * device details. invoke narrows each timestamp list from PreferenceRepository to the range with
 * filterInRange, so most reported figures are counts of events inside the range. The doh outage
 * and restored lists are paired into intervals, clipped at the range edges, and their lengths are
 * summed in seconds. If those two in-range counts differ by more than one, both stored lists are
 * cleared as a side effect. The entry time and the user id also go into the returned
 * TelemetryBatch.
 */
package telemetry;

import app.deviceinfo.DeviceInfo;
import app.preferences.PreferenceRepository;
import app.preferences.UserPreferenceRepositoryProvider;
import app.preferences.UserPreferences;
import app.timestamp.Timestamp;
import app.timestamp.TimestampRange;
import com.obridex.androidservice.util.ValueHolder;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public final class TelemetryEntryBuilder implements Function1<TimestampRange, TelemetryBatch> {

    public final UserPreferenceRepositoryProvider userPreferenceRepositoryProvider;
    public final PreferenceRepository preferenceRepository;
    public final DeviceInfo deviceInfoProvider;

    @Inject
    public TelemetryEntryBuilder(
            UserPreferenceRepositoryProvider userPreferenceRepositoryProvider,
            PreferenceRepository preferenceRepository,
            DeviceInfo deviceInfoProvider) {
        this.userPreferenceRepositoryProvider = userPreferenceRepositoryProvider;
        this.preferenceRepository = preferenceRepository;
        this.deviceInfoProvider = deviceInfoProvider;
    }

    @Override
    public TelemetryBatch invoke(TimestampRange timestampRange) {
        ValueHolder<UserPreferences> userPreferences =
                userPreferenceRepositoryProvider.findUserPreferenceRepository();
        // Without user preferences the user id is "". The same value goes into both the entry
        // fields and the auth fields.
        String userId = userPreferences.present ? (String) UserIdProperty.INSTANCE.get(userPreferences.value) : "";
        Timestamp end = timestampRange.end;
        // Entry time is the range end's instantMillis plus offsetMillis, the same sum that
        // timeBetween uses; for example 1,000,000 plus 3,600,000 gives 4,600,000.
        long timestampMillis = end.instantMillis + end.offsetMillis;

        PreferenceRepository preferences = preferenceRepository;

        // Each count is the number of stored timestamps inside the range, both edges included.
        int crashCount = countInRange(preferences.getCrashTimestampMillisList(), timestampRange);
        int dohErrorCount = countInRange(preferences.getDohErrorResponseTimestampList(), timestampRange);
        int dohNoResponseCount =
                countInRange(preferences.getDohNoResponseTimestampList(), timestampRange);

        // Working copies, because the steps below append and prepend range edges; the stored
        // preference lists are not touched by those edits.
        ArrayList<Timestamp> outageList =
                new ArrayList<>(filterInRange(preferences.getDohOutageTimestampList(), timestampRange));

        ArrayList<Timestamp> restoredList =
                new ArrayList<>(filterInRange(preferences.getDohRestoredTimestampList(), timestampRange));

        // These sizes are taken before any edge is added; outage is the count that gets reported.
        int outage = outageList.size();
        int restored = restoredList.size();

        OutageData outageData;

        // Counts more than one apart, for example 3 outages and 1 restore, are treated as an error
        // state: the stored outage and restore history is wiped so later ranges start fresh, and
        // this range reports zero outages and zero seconds.
        if (Math.abs(restored - outage) > 1) {
            Logger.Companion
                    .warn("DohOutageData error state: extra timestamps in range. outage.size=%s, restored" +
                                    ".size=%s, timestampRange=%s", outage, restored,
                            timestampRange);
            preferences.clearDohOutageTimestamps();
            preferences.clearDohRestoredTimestamps();
            outageData = new OutageData(0, 0);
        } else {
            Timestamp lastOutage;
            // One more outage than restores means the last outage is still open, so the range end
            // closes it. Example with range 1000–2000 s, outages at 1200 s and 1800 s, and a
            // restore at 1500 s: the restores become 1500 and 2000.
            if (outage > restored) {
                Timestamp currentTime = timestampRange.end;
                restoredList.add(currentTime);
            } else {
                // With counts equal, or fewer outages, an empty list compares as Timestamp.ZERO.
                // When the last outage is later than the last restore, that outage is open and the
                // range end is appended. Example: a restore at 1100 s and then an outage at 1600 s
                // give restores 1100 and 2000.
                if (outageList.isEmpty()) {
                    lastOutage = null;
                } else {
                    lastOutage = outageList.get(outageList.size() - 1);
                }
                if (lastOutage == null) {
                    lastOutage = Timestamp.ZERO;
                }

                Timestamp lastRestored;

                if (restoredList.isEmpty()) {
                    lastRestored = null;
                } else {
                    lastRestored = restoredList.get(restoredList.size() - 1);
                }
                if (lastRestored == null) {
                    lastRestored = Timestamp.ZERO;
                }

                if (lastOutage.compareTo(lastRestored) > 0) {
                    restoredList.add(timestampRange.end);
                }
            }

            // With at least as many outages as restores, the range start is prepended only when
            // the first restore is earlier than the first outage, meaning that restore closes an
            // outage begun before the range. In the first example 1200 is not later than 1500, so
            // nothing is prepended.
            if (outage >= restoredList.size()) {
                Timestamp firstOutage = CollectionsKt.firstOrNull(outageList);
                if (firstOutage == null) {
                    firstOutage = Timestamp.ZERO;
                }
                Timestamp firstRestored = CollectionsKt.firstOrNull(restoredList);
                if (firstRestored == null) {
                    firstRestored = Timestamp.ZERO;
                }
                if (firstOutage.compareTo(firstRestored) > 0) {
                    outageList.add(0, timestampRange.start);
                }
            } else {
                // More restores than outages, as in the second example's single outage against
                // restores 1100 and 2000: the first restore has no in-range outage before it, so
                // the range start pairs with it and the outages become 1000 and 1600.
                outageList.add(0, timestampRange.start);
            }

            // Each outage is paired with the restore that follows it; open intervals were closed at the range edges above.
            long totalTime = 0;
            // zip stops at the shorter list, so an unpaired leftover adds nothing. The first
            // example sums (1500−1200)+(2000−1800)=500 s, and the second sums
            // (1100−1000)+(2000−1600)=500 s.
            List<Pair<Timestamp, Timestamp>> zipped = CollectionsKt.zip(outageList, restoredList);
            for (Pair<Timestamp, Timestamp> timestamps : zipped) {
                Timestamp outageStart = timestamps.getFirst(), outageEnd = timestamps.getSecond();

                totalTime += timeBetween(outageEnd, outageStart);
            }

            // The seconds include the added edges, but the count stays the original in-range
            // outage count, so the two examples report 2 and 1 outages.
            outageData = new OutageData(totalTime, outage);
        }

        int apiErrorCount =
                countInRange(preferences.getClientApiErrorResponseTimestampList(), timestampRange);
        int apiNoResponseCount =
                countInRange(preferences.getClientApiNoResponseTimestampList(), timestampRange);
        int pdlApiErrorCount =
                countInRange(preferences.getPdlApiErrorResponseTimestampList(), timestampRange);
        int pdlApiNoResponseCount =
                countInRange(preferences.getPdlApiNoResponseTimestampList(), timestampRange);
        int internalErrorCount =
                countInRange(preferences.getInternalErrorMillisList(), timestampRange);
        int filterNotFilteringCount =
                countInRange(preferences.getFilterCheckFailTimestampMillisList(), timestampRange);

        // Ten counts decide health; the screenshot and good-filter counts are reported but left
        // out.
        boolean isHealthy =
                crashCount == 0 &&
                        dohErrorCount == 0 &&
                        dohNoResponseCount == 0 &&
                        outageData.outageCount == 0 &&
                        apiErrorCount == 0 &&
                        apiNoResponseCount == 0 &&
                        pdlApiErrorCount == 0 &&
                        pdlApiNoResponseCount == 0 &&
                        internalErrorCount == 0 &&
                        filterNotFilteringCount == 0;

        Timestamp currentTimestamp = timestampRange.end;
        // Measured from the stored app startup timestamp to the range end, not to the current
        // clock.
        long currentSystemUptimeSecs =
                timeBetween(currentTimestamp, preferences.getAppStartupTimestampMillis());

        String deviceId = deviceInfoProvider.getDeviceUUID();
        String architecture = deviceInfoProvider.getArchitecture();
        String cpuName = (String) deviceInfoProvider.cpuNameDelegate.getValue();
        // Keeps the text before the first dot, so "13.1.2" gives "13", and a version without a dot
        // is kept whole.
        String baseOsVersion =
                CollectionsKt.first(StringsKt.split(DeviceInfo.getOsVersion(), new String[]{"."}, false, 0));
        String osVersion = DeviceInfo.getOsVersion();

        // The user preference repository is looked up again here instead of reusing
        // userPreferences. Without user preferences there are no screenshot timestamps.
        ValueHolder<UserPreferences> screenshotPreferences = userPreferenceRepositoryProvider.findUserPreferenceRepository();
        List screenshotTimestamps = screenshotPreferences.present
                ? (List) ScreenshotTimestampsProperty.INSTANCE.get(screenshotPreferences.value)
                : CollectionsKt.emptyList();
        int screenshotCount = countInRange(screenshotTimestamps, timestampRange);
        int filterGoodCount = countInRange(preferences.getFilterCheckGoodTimestampMillisList(), timestampRange);
        Timestamp lastReport = preferences.getLastTelemetryReportedTimestampMillis();
        // Null unless the stored last report time is positive and not after the range end.
        // Otherwise it gives whole seconds since that report; for example, sums of 1,000,000 ms
        // and 1,090,500 ms give 90 because the division truncates.
        Long timeSinceLastReportSecs =
                lastReport.isPositive() && currentTimestamp.compareTo(lastReport) >= 0
                        ? Long.valueOf(timeBetween(currentTimestamp, lastReport))
                        : null;

        TelemetryEntryFields fields =
                new TelemetryEntryFields(
                        deviceId,
                        architecture,
                        cpuName,
                        baseOsVersion,
                        osVersion,
                        userId,
                        isHealthy,
                        crashCount,
                        dohErrorCount,
                        dohNoResponseCount,
                        outageData.outageCount,
                        outageData.outageTimeSecs,
                        apiErrorCount,
                        apiNoResponseCount,
                        pdlApiErrorCount,
                        pdlApiNoResponseCount,
                        internalErrorCount,
                        currentSystemUptimeSecs,
                        screenshotCount,
                        filterNotFilteringCount,
                        filterGoodCount,
                        timeSinceLastReportSecs);

        // The batch always holds exactly one entry, and its auth fields carry the same userId as
        // the entry fields.
        return new TelemetryBatch(
                CollectionsKt.listOf(
                        new TelemetryEntry(timestampMillis, fields)),
                new TelemetryAuthFields(userId));
    }

    /**
     * Whole seconds from previous to current, using instantMillis plus offsetMillis on each side;
     * integer division truncates toward zero, and the result is negative when current is earlier.
     */
    private static long timeBetween(Timestamp current, Timestamp previous) {
        return (current.instantMillis + current.offsetMillis - (previous.instantMillis + previous.offsetMillis)) / 1000L;
    }

    /**
     * Copies, in input order, the elements that are neither before start nor after end by
     * Timestamp.compareTo into a new list; an element equal to either edge is kept, and the input
     * list is not changed.
     */
    public static ArrayList<Timestamp> filterInRange(List<? extends Timestamp> millis, TimestampRange timeRange) {
        ArrayList<Timestamp> result = new ArrayList<>();
        for (Timestamp element : millis) {
            if (element.compareTo(timeRange.end) <= 0 && element.compareTo(timeRange.start) >= 0) {
                result.add(element);
            }
        }
        return result;
    }

    /**
     * Number of in-range elements, edges included; an empty list gives 0.
     */
    public static int countInRange(List<? extends Timestamp> millis, TimestampRange timeRange) {
        return filterInRange(millis, timeRange).size();
    }

    /**
     * Outage count and total outage seconds produced by invoke; its toString uses the label
     * DohOutageData.
     */
    public static final class OutageData {

        public final int outageCount;

        public final long outageTimeSecs;

        /**
         * The argument order is seconds first and count second, the reverse of the field order;
         * invoke passes the summed seconds and then the in-range outage count.
         */
        public OutageData(long outageTimeSecs, int outageCount) {
            this.outageCount = outageCount;
            this.outageTimeSecs = outageTimeSecs;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof OutageData)) {
                return false;
            } else {
                OutageData other = (OutageData) obj;
                return this.outageCount == other.outageCount && this.outageTimeSecs == other.outageTimeSecs;
            }
        }

        public int hashCode() {
            int countHash = Integer.hashCode(this.outageCount) * 31;
            return Long.hashCode(this.outageTimeSecs) + countHash;
        }

        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("DohOutageData(outageCount=");
            builder.append(this.outageCount);
            builder.append(", outageTimeSecs=");
            builder.append(this.outageTimeSecs);
            builder.append(')');
            return builder.toString();
        }
    }
}
