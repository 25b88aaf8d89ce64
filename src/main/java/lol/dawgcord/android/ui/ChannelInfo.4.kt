/*
 * Draws one clickable member row for a guild or global list, using the view model for the member,
 * user, presence, role colours and names. The guild member is looked up first and its embedded
 * user is preferred, so a row still renders when either lookup returns null. A Box stacks the
 * nameplate art and a dark gradient behind a Row of avatar, name line, status line and an optional
 * trailing slot. An offline status dims the name and hides the status line.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.ui.theme.DC

// One member row: nameplate background, avatar, name, role colours, tags and status line.
@Composable
fun MemberItem(vm: AppViewModel, userId: String, guildId: String?, trailing: (@Composable () -> Unit)? = null, onClick: (() -> Unit)? = null, ownerId: String? = null) {
    val p = DC.p
    // The guild member, if any; the user falls back to the global one.
    val member = vm.member(guildId, userId)
    val user = member?.user ?: vm.userById(userId)
    // Only the exact string "offline" counts as offline; any other status value, including an
    // unknown one, shows the row at full strength.
    val offline = vm.statusOf(userId) == "offline"
    // The guild nameplate overrides the global one.
    val np = (if (guildId != null && member != null) member.nameplate else null) ?: user?.nameplate
    // Clipping the outer Box keeps the matchParentSize nameplate layers inside the rounded 12dp
    // corners; those layers size to the Row drawn after them.
    Box(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 2.dp).clip(RoundedCornerShape(12.dp))) {
        if (np != null) {
            NameplateArt(np, false, Modifier.matchParentSize().alpha(0.9f))
            // Black at 55% alpha on the left fades to transparent, darkening the side where the
            // avatar and name sit over the art.
            Box(Modifier.matchParentSize().background(Brush.horizontalGradient(listOf(Color.Black.copy(alpha = 0.55f), Color.Transparent))))
        }
    // A caller's onClick replaces the default action entirely; without one, a press opens this
    // user's profile in the given guild.
    Row(Modifier.fillMaxWidth().pressable { (onClick ?: { vm.openProfile(userId, guildId) }).invoke() }.padding(horizontal = 8.dp, vertical = 7.dp), verticalAlignment = Alignment.CenterVertically) {
        UserAvatar(vm, userId, 36.dp, user = user, guildId = guildId, presenceRing = p.surface, showPresence = true)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Role colours by the chosen mode: "names" colours the name (several colours
                // make a gradient), "dots" draws a dot after the name (guild only).
                val roles = member?.roles ?: emptyList()
                // Role colours that rgb cannot parse are dropped, and a null result from
                // roleColors gives no stops, so the name falls back to the header colour.
                val stops = if (DC.roleColorMode == "names") vm.roleColors(guildId, roles)?.mapNotNull { rgb(it) } ?: emptyList() else emptyList()
                val style = nameStyleOf(vm, userId, user, guildId)
                // With stops [red, blue] the style gets a gradient brush and red as its colour;
                // with only [red] the name is plain red. The name style's own colours are used
                // only outside a guild and only when there are no role stops.
                Text(vm.nameIn(guildId, userId), modifier = Modifier.weight(1f),
                    color = (stops.firstOrNull() ?: p.header).copy(alpha = if (offline) 0.55f else 1f),
                    style = style.applyTo(if (stops.size > 1) TextStyle(brush = Brush.horizontalGradient(stops)) else TextStyle.Default, p.header, 15.sp, withColors = guildId == null && stops.isEmpty()), fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // 👑 beside the owner's name: in a guild only while every role is the default
                // role; outside a guild when the caller passes the owner.
                if ((guildId != null && vm.guildById(guildId)?.let { it.ownerId == userId && it.roles.all { r -> r.id == guildId } } == true) ||
                    (guildId == null && ownerId == userId)
                ) Text(" \uD83D\uDC51", fontSize = 12.sp)
                if (guildId != null && DC.roleColorMode == "dots") {
                    // One top role colour is drawn as a solid dot; two or more are drawn as a
                    // gradient across the 10dp dot.
                    val dots = vm.topRoleColors(guildId, roles)?.mapNotNull { rgb(it) } ?: emptyList()
                    if (dots.isNotEmpty()) {
                        Spacer(Modifier.width(5.dp))
                        Box(Modifier.size(10.dp).clip(CircleShape).background(
                            if (dots.size > 1) Brush.horizontalGradient(dots) else SolidColor(dots[0])))
                    }
                }
                if (user != null) {
                    Spacer(Modifier.width(4.dp))
                    UserTags(user)
                }
                // Server tag after the user's tags.
                user?.serverTag?.let { Spacer(Modifier.width(6.dp)); ServerTagChip(vm, it) }
            }
            // A custom status wins over the activity line, and the line is left out when the user
            // is offline or the text is blank.
            val presence = vm.presences[userId]
            (presence?.customStatus ?: presence?.activity?.let { activityLine(it) })?.let { if (offline || it.isNullOrBlank()) null else {
                Text(it, color = p.muted, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            } }
        }
        // The trailing content comes after the weight(1f) Column, so it keeps its natural width
        // and the name is ellipsized first.
        trailing?.invoke()
    }
    }
}
