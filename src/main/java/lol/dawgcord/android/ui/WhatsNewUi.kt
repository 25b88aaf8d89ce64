package lol.dawgcord.android.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.bool
import lol.dawgcord.android.data.obj
import lol.dawgcord.android.data.str

/**
 * Shows the "What's New" popup once per user. The server decides which post (if any)
 * is due; closing the popup marks it read.
 */
object WhatsNewUi {
    private var checkedFor: String? = null

    /** The post currently on offer, or null when nothing is showing. */
    var post by mutableStateOf<JsonObject?>(null)
    /**
     * True when the popup was opened on request rather than fired automatically.
     * A manual open marks nothing as read.
     */
    var manual by mutableStateOf(false)

    /** Ask the server whether there is something to show. Safe to call as often as you like. */
    suspend fun check(vm: AppViewModel, force: Boolean = false) {
        val me = vm.me?.id ?: return
        // One fetch per account per session — unless the user deliberately asked to see it again.
        if (!force && checkedFor == me) return
        // Recorded before the fetch, so a failed request is not retried for this account unless
        // forced.
        checkedFor = me
        val reply = runCatching { vm.rest.get("/whats-new") as? JsonObject }.getOrNull() ?: return
        // A forced check shows the post even when already read; a missing has_read counts as
        // unread.
        val shown = reply.obj("post")?.takeIf { force || reply.bool("has_read") != true } ?: return
        post = shown
        manual = force
    }

    fun close(vm: AppViewModel) {
        val id = post?.str("id")
        // Cleared first so the popup hides at once; the read mark is sent in the background and
        // its failure is ignored.
        post = null
        // A manually opened post isn't marked read.
        if (id != null && !manual) vm.launch { runCatching { vm.rest.post("/whats-new/$id/read", null) } }
        manual = false
    }
}
