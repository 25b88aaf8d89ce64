package lol.dawgcord.android.ui

import lol.dawgcord.android.data.Message

/** Maps a row index of the message results to the content type of its message. */
private class MessageResultsItemContentType(
    private val contentType: (Message) -> Any?,
    private val items: List<Message>,
) : (Int) -> Any? {
    /**
     * A null content type from the mapper is passed through unchanged.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
