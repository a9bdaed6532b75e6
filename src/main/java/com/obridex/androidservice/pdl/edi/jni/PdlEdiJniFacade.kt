package com.obridex.androidservice.pdl.edi.jni

import app.pdl.PdlMode

/**
 * JNI facade of the native PDL engine in libcenative (loaded by NativeLibraryLoader). The engine
 * and the app exchange PDL-EDI transactions as files under the EDI root directory.
 */
object PdlEdiJniFacade {
    /** Sets the engine up in [mode] with its model, cache and EDI root directories. */
    external fun initializePdl(mode: PdlMode, modelsDir: String, cacheDir: String, ediRootDir: String)

    /** Tells the engine to process pending transactions. Blank means OK; otherwise the error text. */
    external fun notifyPdl(): String
}
