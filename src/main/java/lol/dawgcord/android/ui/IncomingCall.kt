/*
 * Shows a card that slides down from the top while the voice service reports an incoming call and
 * the view model can resolve its channel, and lets the user decline or answer it. Answering joins
 * through the remembered join action and then opens the voice screen. Declining only goes to the
 * voice service. CallerAvatar chooses the picture: a user avatar for a one-to-one DM, or the group
 * icon for a group DM or when no other recipient is found.
 */
package lol.dawgcord.android.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.DawgcordApp
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route

/** A card at the top while a DM or group call rings this user: decline, answer, or answer with
 *  the camera on. */
@Composable
fun IncomingCall(vm: AppViewModel) {
    val voice = DawgcordApp.instance.voice
    // Null when nothing is ringing; channel is then null too and the card is hidden.
    val call = voice.incomingCall
    // The card shows only when the call's channel id resolves to a channel.
    val channel = call?.let { vm.channelById(it.channelId) }
    val join = rememberVoiceJoin(vm)
    AnimatedVisibility(
        visible = channel != null,
        enter = slideInVertically { -it } + fadeIn(),
        exit = slideOutVertically { -it } + fadeOut(),
    ) {
        // The content lambda can still run during the exit animation, when channel may already be
        // null; returning early skips drawing the card then.
        channel ?: return@AnimatedVisibility
        // Joins with video on or off, then pushes the voice route only if it is not already on
        // top, so answering from the voice screen does not stack a second one.
        val answer = { video: Boolean ->
            join(channel, video)
            if (vm.nav.top !is Route.Voice) vm.nav.push(Route.Voice(channel.id))
        }
        Column(
            Modifier.statusBarsPadding().padding(12.dp).fillMaxWidth()
                .clip(RoundedCornerShape(20.dp)).background(CallColors.bar).padding(16.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                CallerAvatar(vm, channel)
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(channel.title, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold,
                        maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text(t("Incoming Call…"), color = CallColors.subtle, fontSize = 13.sp)
                }
            }
            Row(Modifier.fillMaxWidth().padding(top = 14.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
                // Declining neither joins nor navigates; it only passes the channel id to the
                // voice service.
                CircleAction(Icons.Filled.CallEnd, t("Decline"), { voice.declineCall(channel.id) }, bg = CallColors.red)
                CircleAction(Icons.Filled.Videocam, t("Join with Video"), { answer(true) }, bg = CallColors.control)
                CircleAction(Icons.Filled.Call, t("Join Voice"), { answer(false) }, bg = CallColors.green)
            }
        }
    }
}

/** The other person's avatar in a DM, the group's icon otherwise. */
@Composable
internal fun CallerAvatar(vm: AppViewModel, channel: Channel, size: androidx.compose.ui.unit.Dp = 48.dp) {
    // Picks the first recipient whose id differs from the current user's; if vm.me is null, the
    // first recipient is picked.
    val other = channel.recipients.firstOrNull { it.id != vm.me?.id }
    // Group DMs, and channels where no other recipient was found, fall back to GroupIcon.
    if (channel.type == Channel.GROUP_DM || other == null) GroupIcon(vm, channel, size = size)
    else UserAvatar(vm, other.id, size, user = other, showStatus = false)
}
