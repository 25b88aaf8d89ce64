package lol.dawgcord.android.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect

/**
 * Only menu is Compose state, so only changes to menu trigger recomposition.
 */
object RailUi {
    var openNotify = false
    /** Open guild-rail menu: the guild id and where the guild's pill sits. */
    var menu: Pair<String, Rect>? by mutableStateOf(null)
}
