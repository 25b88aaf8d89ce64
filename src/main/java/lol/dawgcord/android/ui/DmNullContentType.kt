/*
 * Gives null as the content type for every channel, so all DM items share one type.
 */
package lol.dawgcord.android.ui

import lol.dawgcord.android.data.Channel

internal object DmNullContentType : Function1<Channel, Nothing?> {
  override operator fun invoke(channel: Channel): Nothing? = null
}
