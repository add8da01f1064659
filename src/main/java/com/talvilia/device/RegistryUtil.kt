/*
 * Saves and reads string values by key in the per-user preferences node for this package.
 */
package com.talvilia.device

import java.util.prefs.Preferences

/**
 * Keeps string values across runs: the registry on Windows, a file under the user's home elsewhere.
 */
object RegistryUtil {
    private val prefs = Preferences.userNodeForPackage(RegistryUtil::class.java)

    fun get(key: String, default: String): String = prefs.get(key, default)

    fun put(key: String, value: String) {
        prefs.put(key, value)
        // Flushing makes the value reach the backing store before put returns.
        prefs.flush()
    }
}
