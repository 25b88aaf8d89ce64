package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Group
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.User
import lol.dawgcord.android.ui.theme.DC

/** CDN size (a power of two) that covers [size] on this screen. */
@Composable
private fun cdnSize(size: Dp): Int {
    val px = with(LocalDensity.current) { size.roundToPx() }
    return listOf(32, 64, 128, 256, 512).firstOrNull { it >= px } ?: 1024
}

/** Picture at [url] clipped to [shape]; until it loads (or with no url) [fallback] shows on [bg]. */
@Composable
private fun KitImage(url: String?, contentDescription: String?, size: Dp, shape: Shape, bg: Color, fallback: @Composable () -> Unit) {
    var loaded by remember(url) { mutableStateOf(false) }
    Box(Modifier.size(size).clip(shape).background(if (loaded) Color.Transparent else bg), contentAlignment = Alignment.Center) {
        if (!loaded) fallback()
        if (url != null) AsyncImage(
            url, contentDescription, Modifier.size(size), contentScale = ContentScale.Crop,
            onSuccess = { loaded = true }, onError = { loaded = false },
        )
    }
}

@Composable
private fun Initials(text: String, size: Dp) =
    Text(text, color = Color.White, fontSize = (size.value * 0.38f).sp, fontWeight = FontWeight.SemiBold, maxLines = 1)

/** A round (or [shape]d) picture with the first letter of [name] as fallback. */
@Composable
fun Avatar(url: String? = null, name: String = "", size: Dp = 40.dp, shape: Shape = CircleShape) {
    val p = DC.p
    KitImage(url, name, size, shape, p.brand) { Initials(name.trim().take(1).uppercase(), size) }
}

/** [Avatar] with an integer size. */
@Composable
fun DAvatar(name: String, size: Int, iconUrl: String? = null, shape: Shape = CircleShape) = Avatar(iconUrl, name, size.dp, shape = shape)

/** The letter circle an avatar falls back to. */
@Composable
fun FallbackAvatar(name: String, size: Dp = 40.dp) = Avatar(null, name, size)

/** Presence dot in the status colour, with an optional ring cut out around it. */
@Composable
fun StatusDot(status: String?, size: Dp = 12.dp, ringColor: Color? = null) {
    Box(
        Modifier.size(size).clip(CircleShape).then(if (ringColor != null) Modifier.border(size * 0.2f, ringColor, CircleShape) else Modifier)
            .background(DC.statusColor(status)),
    )
}

/**
 * A user's avatar: the member's server avatar in [guildId] when set, else the account avatar,
 * else the default one; with a presence dot unless [showStatus] is off. [user] (or [pre],
 * [fallback], [data]) is used when the cache doesn't know the user yet.
 */
@Composable
fun UserAvatar(
    vm: AppViewModel,
    userId: String,
    size: Dp = 40.dp,
    guildId: String? = null,
    user: User? = null,
    status: String? = null,
    showStatus: Boolean = true,
    ringColor: Color? = null,
    animated: Boolean = true,
    pre: User? = null,
    fallback: User? = null,
    data: User? = null,
    ring: Color? = null,
    presenceRing: Color? = null,
    showPresence: Boolean? = null,
    fallbackColor: Color? = null,
) {
    val p = DC.p
    val px = cdnSize(size)
    val member = guildId?.let { vm.member(it, userId) }
    val u = member?.user ?: vm.userById(userId) ?: user ?: pre ?: fallback ?: data
    val url = member?.avatar?.let { vm.endpoints.memberAvatar(guildId!!, userId, it, px, animated) }
        ?: u?.let { vm.endpoints.avatar(it, px, animated) } ?: vm.endpoints.defaultAvatar(userId)
    Box(Modifier.size(size)) {
        KitImage(url, u?.displayName, size, CircleShape, fallbackColor ?: p.brand) { Initials(u?.displayName?.take(1)?.uppercase() ?: "", size) }
        if (showPresence ?: showStatus) Box(Modifier.align(Alignment.BottomEnd)) {
            StatusDot(status ?: vm.statusOf(userId), size * 0.32f, ringColor ?: ring ?: presenceRing ?: p.surface)
        }
    }
}

/** Server icon, or its initials on a tile. */
@Composable
fun GuildIcon(vm: AppViewModel, guild: Guild, size: Dp = 48.dp, cornerRadius: Shape? = null) {
    val shape = cornerRadius ?: RoundedCornerShape(size * 0.3f)
    val initials = guild.name.split(' ').filter { it.isNotBlank() }.take(3).joinToString("") { it.take(1) }
    KitImage(vm.endpoints.guildIcon(guild, cdnSize(size)), guild.name, size, shape, DC.p.surfaceHighest) {
        Text(initials, color = DC.p.header, fontSize = (size.value * 0.3f).sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
    }
}

/** Group DM icon; without one, the only other member's avatar or a group glyph. */
@Composable
fun GroupIcon(vm: AppViewModel, channel: Channel, size: Dp = 40.dp) {
    val url = vm.endpoints.groupIcon(channel, cdnSize(size))
    val only = channel.recipients.singleOrNull()
    if (url == null && only != null) UserAvatar(vm, only.id, size, user = only, showStatus = false)
    else KitImage(url, channel.name, size, CircleShape, DC.p.brand) { Icon(Icons.Filled.Group, null, Modifier.size(size * 0.55f), tint = Color.White) }
}

/** Folder icon tile in the folder's colour. */
@Composable
fun FolderDot(folder: RailItem.Folder, size: Int = 22) {
    val c = folder.color?.let { Color(0xFF000000.toInt() or it) } ?: DC.p.brand
    Box(Modifier.size(size.dp).clip(RoundedCornerShape((size / 3).dp)).background(c.copy(alpha = 0.25f)), contentAlignment = Alignment.Center) {
        Icon(Icons.Filled.Folder, null, Modifier.size((size * 0.7f).dp), tint = c)
    }
}
