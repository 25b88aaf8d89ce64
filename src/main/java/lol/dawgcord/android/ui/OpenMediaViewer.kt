package lol.dawgcord.android.ui

import lol.dawgcord.android.data.Attachment
import lol.dawgcord.android.data.FileMeta
import lol.dawgcord.android.data.Message

/** Tap handler for a media result: jumps to the message when the attachment
 *  has file metadata, otherwise opens the image viewer over all attachments
 *  without metadata, starting at this one. */
internal class OpenMediaViewer(
    private val meta: FileMeta?,
    private val jump: (Message) -> Unit,
    private val m: Message,
    private val media: List<Triple<Message, Attachment, FileMeta?>>,
    private val vm: AppViewModel,
    private val a: Attachment,
) : () -> Unit {
    /**
     * Attachments that have metadata open their message, not the viewer.
     */
    override fun invoke() { if (meta != null) { jump(m); return }
            // The gallery holds only attachments without metadata, in result order. Index i in
            // items, names and videos is the same attachment.
            val group = media.filter { it.third == null }.map { it.second }
            // If a is missing from group, indexOf gives -1 and the viewer opens at 0. If a appears
            // twice, the first match is used.
            vm.setImageViewer(
                ImageViewerState(
                    items = group.map { it.url },
                    index = group.indexOf(a).coerceAtLeast(0),
                    names = group.map { it.filename },
                    videos = group.indices.filter { group[it].isVideo }.toSet(),
                ),
            ) }
}
