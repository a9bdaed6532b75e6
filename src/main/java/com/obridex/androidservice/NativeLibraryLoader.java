/*
 * Loads the app's native library at runtime. A missing library is logged and swallowed, so later
 * native calls can fail instead of this method.
 */
package com.obridex.androidservice;

import android.util.Log;

public class NativeLibraryLoader {
    public static void loadCENative() {
        try {
            setArmEnvIfNeeded();
            // Throws UnsatisfiedLinkError when no library by this name is found for the device's
            // ABI.
            System.loadLibrary("cenative");
        } catch (UnsatisfiedLinkError e) {
            Log.e("ExampleApp", "Failed loading shared libs -- okay for tests", e);
        }
    }

    private static void setArmEnvIfNeeded() {
    }

    private NativeLibraryLoader() {
        // Prevent instantiation
    }
}
