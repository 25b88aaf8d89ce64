package lol.dawgcord.android.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Observable target of the role editor as a pair of ids; null when nothing is open. */
object RoleUi {
    /**
     * Backed by Compose state, so composables that read it recompose whenever it is set or
     * cleared.
     */
    var target by mutableStateOf<Pair<String, String>?>(null)
}
