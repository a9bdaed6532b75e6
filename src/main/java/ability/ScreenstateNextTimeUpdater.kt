package ability

import app.preferences.PreferenceRepository
import javax.inject.Inject
import logging.Logger

/**
 * Called when the developer tools reset the stored timestamps (after switching server time
 * correction): the next screen-state time was stored on the old clock, so it restarts from now.
 */
class ScreenstateNextTimeUpdater @Inject constructor(
    private val preferenceRepository: PreferenceRepository,
) {
    fun onTimestampsReset() {
        val now = preferenceRepository.currentTimestamp()
        Logger.debug("Setting nextScreenstateTimeMillis to %s after a timestamp reset", now)
        preferenceRepository.nextScreenstateTimeMillis = now
    }
}
