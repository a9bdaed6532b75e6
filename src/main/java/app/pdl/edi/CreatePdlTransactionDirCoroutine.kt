package app.pdl.edi

import clock.currentTimestamp
import kotlinx.coroutines.delay
import timber.log.Timber
import java.io.File

/**
 * Creates a "pdl/" directory in the app storage directory, named after the timestamp from
 * [currentTimestamp]
 *
 * Tries up to 10 successive names, waiting 50 ms after each failed attempt
 */
suspend fun createPdlTransactionDir(
    dependencies: FileCleanerDependencies,
): File {
    val timestamp = currentTimestamp(dependencies.preferenceRepository)
    val fileNameBase = timestamp.instantMillis + timestamp.offsetMillis
    var counter = 0

    while (counter < 10) {
        // With a base of 1_700, the names tried are "1700" through "1709".
        val fileName = (fileNameBase + counter).toString()
        val directory = File(getAppStorageDir(dependencies.context), "pdl/$fileName")
        // An existing directory is skipped so an earlier transaction is never reused. A failed
        // create also uses up an attempt.
        if (!dependencies.fileIOProxy.directoryExists(directory)) {
            if (dependencies.fileIOProxy.createDirectories(directory)) {
                Timber.d("Created pdl-edi transaction dir: %s", directory)
                return directory
            }
        }
        delay(50)
        counter++
    }

    // Reached after ten failed names and 500 ms of total delay.
    throw IllegalStateException("Problem creating directory in 10 tries")
}
