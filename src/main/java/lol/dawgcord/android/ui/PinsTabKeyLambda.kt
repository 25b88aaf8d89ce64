/*
 * Looks up the key of the message at index i by applying key.
 */
package lol.dawgcord.android.ui

import lol.dawgcord.android.data.Message

class PinsTabKeyLambda(private val key: (Message) -> Any, private val items: List<Message>) {
    operator fun invoke(i: Int): Any = key(items[i])
}
