package lol.dawgcord.android.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import lol.dawgcord.android.ui.nav.Route

/** Joins the call answered from a ring notification ([AppViewModel.answerCall]) once its channel
 *  is known here, and opens the call screen. */
@Composable
fun AnswerFromNotification(vm: AppViewModel) {
    val channelId = vm.answerCall ?: return
    val channel = vm.channelById(channelId)
    val join = rememberVoiceJoin(vm)
    // Waits for the channel: right after a cold start the DM list may not be loaded yet.
    LaunchedEffect(channelId, channel != null) {
        channel ?: return@LaunchedEffect
        vm.answerCall = null
        join(channel, false)
        if (vm.nav.top !is Route.Voice) vm.nav.push(Route.Voice(channel.id))
    }
}
