@file:JvmName("ResultFactory")

package clock

import app.preferences.PreferenceRepository
import app.timestamp.Timestamp

/**
 * The current time as the app counts it: the device clock, with the stored server time
 * discrepancy as the offset unless server time correction is disabled.
 */
fun currentTimestamp(preferenceRepository: PreferenceRepository): Timestamp {
    val offsetMillis =
        if (preferenceRepository.isServerTimeCorrectionDisabled) 0L
        else preferenceRepository.serverTimeDiscrepancyMillis
    return Timestamp(System.currentTimeMillis(), offsetMillis)
}

/** The name AppPreferences2 uses for [currentTimestamp]. */
fun now(preferenceRepository: PreferenceRepository): Timestamp = currentTimestamp(preferenceRepository)
