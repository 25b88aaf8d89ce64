/*
 * Decides whether a user may view a channel, and draws one tappable row of the suggestion list for
 * each kind of Suggestion. canSeeChannel resolves the channel's guild and the user's membership
 * through the AppViewModel, then checks the channel-level permissions. SuggestionRow picks a
 * layout by suggestion kind and reads names, role colours and parent channels from the same view
 * model as it draws.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AlternateEmail
import androidx.compose.material.icons.filled.Tag
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.Perm
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

/**
 * Returns true whenever the guild or the member can't be resolved, so only users found in a known
 * guild are ever filtered out.
 */
internal fun canSeeChannel(vm: AppViewModel, ch: Channel, userId: String): Boolean {
    val g = vm.guildById(ch.guildId) ?: return true
    // The permissions are computed from the guild, the channel, the user and that member's roles
    // together, not from the guild roles alone.
    val me = vm.member(g.id, userId) ?: return true
    // 1024 is the view-channel permission bit
    return Perm.has(Perm.channel(g, ch, userId, me.roles), Perm.VIEW_CHANNEL)
}

@Composable
internal fun SuggestionRow(vm: AppViewModel, channel: Channel, suggestion: Suggestion, onClick: () -> Unit) {
    val p = DC.p
    Row(
        Modifier.fillMaxWidth().pressable(onClick = onClick).padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Each branch lays out a leading avatar or icon, a spacer and a main label, sometimes
        // followed by a secondary label.
        when (suggestion) {
            is Suggestion.UserS -> {
                UserAvatar(vm, suggestion.userId, 28.dp, guildId = channel.guildId, ringColor = p.surfaceHigher)
                Spacer(Modifier.width(10.dp))
                // The name is tinted with the member's role colour. An unknown member passes an
                // empty role list, and when rgb yields null the theme text colour is used.
                Text(
                    "@" + vm.nameIn(channel.guildId, suggestion.userId),
                    color = rgb(vm.roleColor(channel.guildId, vm.member(channel.guildId, suggestion.userId)?.roles ?: emptyList())) ?: p.text,
                    fontSize = 15.sp, fontWeight = FontWeight.Medium, maxLines = 1,
                )
                Spacer(Modifier.width(8.dp))
                Text(suggestion.username, color = p.muted, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            is Suggestion.RoleS -> {
                Icon(Icons.Filled.AlternateEmail, null, Modifier.size(24.dp), tint = rgb(suggestion.color) ?: p.icon)
                Spacer(Modifier.width(10.dp))
                Text(suggestion.name, color = rgb(suggestion.color) ?: p.text, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                // The weighted spacer takes the remaining width, pushing the trailing label to the
                // row's right edge.
                Spacer(Modifier.weight(1f))
                Text(t("Role"), color = p.muted, fontSize = 12.sp)
            }
            is Suggestion.Everyone -> {
                Icon(Icons.Filled.AlternateEmail, null, Modifier.size(24.dp), tint = p.icon)
                Spacer(Modifier.width(10.dp))
                Text("@${suggestion.word}", color = p.text, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                Spacer(Modifier.width(8.dp))
                // Only the exact word "everyone" gets the first description; any other word gets
                // the online-only text.
                Text(
                    if (suggestion.word == "everyone") t("Notify everyone who has permission to view this channel.")
                    else t("Notify everyone online who has permission to view this channel."),
                    color = p.muted, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
            }
            is Suggestion.ChannelS -> {
                Icon(Icons.Filled.Tag, null, Modifier.size(20.dp), tint = p.channelIcon)
                Spacer(Modifier.width(10.dp))
                // A channel with no name renders as an empty label rather than failing.
                Text(suggestion.channel.name ?: "", color = p.text, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                Spacer(Modifier.weight(1f))
                // The parent's name is shown only when parentId resolves to a known channel;
                // otherwise nothing trails the row.
                vm.channelById(suggestion.channel.parentId)?.let {
                    Text(it.name ?: "", color = p.muted, fontSize = 12.sp, maxLines = 1)
                }
            }
            is Suggestion.EmojiS -> {
                // With a url the emoji loads as an image; without one its text is drawn at a
                // larger size.
                if (suggestion.url != null) {
                    AsyncImage(suggestion.url, suggestion.name, Modifier.size(24.dp))
                } else {
                    Text(suggestion.text, fontSize = 20.sp)
                }
                Spacer(Modifier.width(10.dp))
                // The name is wrapped in colons, so an emoji named x reads ":x:".
                Text(":${suggestion.name}:", color = p.text, fontSize = 15.sp)
            }
        }
    }
}
