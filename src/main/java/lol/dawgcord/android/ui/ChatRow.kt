/*
 * Each chat list entry is a message, a day divider or a new divider, keyed with a kind prefix.
 */
package lol.dawgcord.android.ui

import lol.dawgcord.android.data.Message

// Render list rows with dividers
sealed interface ChatRow {
    val key: String

    data class Msg(val m: Message, val grouped: Boolean) : ChatRow {
        /**
         * Pending ids with a nonce key on the nonce: id "pending1" with nonce "n7" gives "m:n7".
         */
        override val key: String
            get() = "m:${if (m.nonce != null && m.id.startsWith("pending")) m.nonce else m.id}"
    }
    data class Day(val ms: Long, val id: String) : ChatRow {
        override val key: String
            get() = "d:$id"
    }
    data class New(val id: String) : ChatRow {
        override val key: String
            get() = "n:$id"
    }
}
