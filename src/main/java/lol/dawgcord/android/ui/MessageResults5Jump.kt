/*
 * Binds one message to a jump callback, giving a no-argument action.
 */
package lol.dawgcord.android.ui

import lol.dawgcord.android.data.Message

class MessageResults5Jump(private val jump: (Message) -> Unit, private val m: Message) : () -> Unit {
    override fun invoke() = jump(m)
}
