/*
 * Holds one Compose-observable nullable pair, and readers recompose whenever it is reassigned.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object MutualsUi {
    var open by mutableStateOf<Pair<String, Int>?>(null)
}
