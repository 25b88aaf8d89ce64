package lol.dawgcord.android.voice

import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.ui.AppViewModel

/** Ring the other members of the channel. Best-effort — errors are always
 *  swallowed so a failed ring does not fail the call itself. */
internal suspend fun ringCallOthers(model: AppViewModel, channel: Channel, others: List<String>) {
    // runCatching also catches CancellationException, so a cancelled ring returns normally.
    runCatching { model.rest.ringCall(channel.id, others) }
}
