/*
 * Looks up the content type of the message at index i by applying contentType.
 */
package lol.dawgcord.android.ui

import lol.dawgcord.android.data.Message

class PinsTabContentTypeLambda(private val contentType: (Message) -> Any?, private val items: List<Message>) {
    operator fun invoke(i: Int): Any? = contentType(items[i])
}
