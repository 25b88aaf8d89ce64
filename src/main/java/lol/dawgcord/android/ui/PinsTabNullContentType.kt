/*
 * Returns null as the content type for every message, whatever its contents.
 */
package lol.dawgcord.android.ui

import lol.dawgcord.android.data.Message

object PinsTabNullContentType {
    operator fun invoke(message: Message): Any? = null
}
