package lol.dawgcord.android.voice

import lol.dawgcord.android.ui.AppViewModel

/** Tell the server this device declined the ring (stop_ringing, best effort). */
internal suspend fun declineCall(model: AppViewModel, channelId: String, me: String) {
    // Every failure is swallowed, so declining never throws to the caller.
    runCatching { model.rest.stopRinging(channelId, listOf(me)) }
}
