package lol.dawgcord.android.ui

import lol.dawgcord.android.data.Message

/** Jumps to the given message. */
internal class JumpToMessage(
    private val jump: (Message) -> Unit,
    private val m: Message,
) : () -> Unit {
    /**
     * Always jumps, with no viewer fallback like OpenMediaViewer's.
     */
    override fun invoke() { jump(m) }
}
