@file:JvmName("AppStorageDir")

package app.pdl.edi

import android.content.Context
import java.io.File

/**
 * The PDL-EDI root that PdlManager gives the engine: transactions from the engine to the app live
 * under its client/ folder, and those from the app to the engine under its pdl/ folder.
 */
fun getAppStorageDir(context: Context): File = File(context.filesDir, "pdl_edi")
