/*
 * Holds two Compose-observable global values, createIn and fromMessage, both null until set, so
 * composables that read them recompose when either changes.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import lol.dawgcord.android.data.Message

object ThreadUi {
    var createIn by mutableStateOf<String?>(null); var fromMessage by mutableStateOf<Message?>(null)
}
