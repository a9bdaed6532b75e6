package app.preferences

import android.content.Context
import java.io.File
import javax.inject.Inject
import logging.Logger

/**
 * Moves the values of the legacy default preferences file (`<package>_preferences.xml`) into the
 * app's store "cvnt" when "cvnt" does not exist yet, then deletes the legacy file. The values go
 * through the SharedPreferences API rather than a file rename, because the "cvnt" store may
 * already be loaded in this process, and a renamed file would be overwritten by its next write.
 */
class PreferenceFileFixer @Inject constructor(private val context: Context) {

    fun maybeFixPrefsFilenames() {
        val legacyName = context.packageName + "_preferences"
        val sharedPrefsDir = File(context.applicationInfo.dataDir, "shared_prefs")
        if (!File(sharedPrefsDir, "$legacyName.xml").exists() || File(sharedPrefsDir, "cvnt.xml").exists()) {
            return
        }
        val values = context.getSharedPreferences(legacyName, Context.MODE_PRIVATE).all
        val editor = context.getSharedPreferences("cvnt", Context.MODE_PRIVATE).edit()
        for ((key, value) in values) {
            @Suppress("UNCHECKED_CAST")
            when (value) {
                is Boolean -> editor.putBoolean(key, value)
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                is Float -> editor.putFloat(key, value)
                is String -> editor.putString(key, value)
                is Set<*> -> editor.putStringSet(key, value as Set<String>)
            }
        }
        // commit, so the values are on disk before the legacy file goes.
        editor.commit()
        context.deleteSharedPreferences(legacyName)
        Logger.info("PreferenceFileFixer: moved %s values from %s to cvnt", values.size, legacyName)
    }
}
