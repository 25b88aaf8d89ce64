package lol.dawgcord.android.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Shared forum UI state: starter messages by id, and the channel id a new post is being created in. */
object ForumUi {
    val starters = mutableStateMapOf<String, lol.dawgcord.android.data.Message?>()
    /**
     * Null when no post is being created; otherwise the channel id for the post.
     */
    var createIn by mutableStateOf<String?>(null)
}
