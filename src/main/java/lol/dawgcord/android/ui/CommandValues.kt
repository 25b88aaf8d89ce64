/*
 * Holds command option values, optional display labels and files keyed by option name in Compose
 * state; set drops a stale label when none is given, and clear removes all three.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.mutableStateMapOf
import lol.dawgcord.android.data.UploadFile

class CommandValues {
    val values = mutableStateMapOf<String, String>()
    val labels = mutableStateMapOf<String, String>()
    val files = mutableStateMapOf<String, UploadFile>()
    fun set(name: String, value: String, label: String? = null) {
        values[name] = value
        if (label != null) labels[name] = label else labels.remove(name)
    }
    fun clear(name: String) {
        values.remove(name); labels.remove(name); files.remove(name)
    }
}
