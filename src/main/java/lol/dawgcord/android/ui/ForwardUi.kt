package lol.dawgcord.android.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** A message awaiting forwarding to another channel. */
object ForwardUi { var message by mutableStateOf<lol.dawgcord.android.data.Message?>(null) }
