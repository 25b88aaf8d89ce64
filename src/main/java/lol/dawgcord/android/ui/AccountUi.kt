package lol.dawgcord.android.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Cross-composable UI flags for the account switcher sheet. */
object AccountUi {
    /** The account switcher sheet is open. */
    var switcher by mutableStateOf(false)
}
