package app.pdl2

import android.content.Context
import timber.log.Timber
import java.io.File
import javax.inject.Inject

/**
 * Copies the PDL model files that the app ships in its assets folder [MODEL_ASSET_DIR] to the
 * models directory that PdlManager gives the engine.
 */
class PdlModelFileCopier @Inject constructor(private val context: Context) {

    fun getModelsDirectory(): File = File(context.filesDir, "pdl_models")

    /** Each start copies every file again, so a new app version replaces older models. */
    fun copyModelFiles() {
        val modelsDirectory = getModelsDirectory()
        modelsDirectory.mkdirs()
        val names = context.assets.list(MODEL_ASSET_DIR).orEmpty()
        for (name in names) {
            context.assets.open("$MODEL_ASSET_DIR/$name").use { input ->
                File(modelsDirectory, name).outputStream().use { output -> input.copyTo(output) }
            }
        }
        Timber.d("Copied %s PDL model files to %s", names.size, modelsDirectory)
    }

    companion object {
        const val MODEL_ASSET_DIR = "pdl_models"
    }
}
