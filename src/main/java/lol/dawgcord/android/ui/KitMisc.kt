/*
 * Gathers small display pieces used across chat and settings screens: a one-line text dialog, date
 * and unread dividers, list icons, sticker-pack headers, and the tags and badges shown next to
 * user and server names. Only the dialog holds state, namely its typed text; every piece takes its
 * colours from the palette DC.p. User-facing strings go through t() for translation, and server
 * tag badges load their images from URLs built by vm.endpoints.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Diamond
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Handshake
import androidx.compose.material.icons.filled.HowToReg
import androidx.compose.material.icons.filled.SpaceDashboard
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.DateFormat
import java.util.Date
import coil.compose.AsyncImage
import lol.dawgcord.android.data.ServerTag
import lol.dawgcord.android.data.User
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC
import lol.dawgcord.android.ui.theme.Palette

/** Dialog asking for one line of text (a reason, a password…); [onConfirm] gets it. */
@Composable
fun AdminReasonDialog(onDismiss: () -> Unit, onConfirm: (String) -> Unit, title: String = t("Reason"), reasonLabel: String = t("Reason")) {
    val p = DC.p
    // rememberSaveable keeps the typed text across configuration changes while the dialog stays in
    // composition; each new showing starts empty.
    var text by rememberSaveable { mutableStateOf("") }
    // The dialog never hides itself: Confirm only calls onConfirm with the text trimmed, so "
    // spam " becomes "spam" and an empty entry becomes "". The caller must stop showing the
    // dialog.
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = p.sheet,
        title = { Text(title, color = p.header, fontWeight = FontWeight.Bold) },
        text = { DTextField(text, { text = it }, null, reasonLabel) },
        confirmButton = { DTextButton(t("Confirm"), { onConfirm(text.trim()) }) },
        dismissButton = { DTextButton(t("Cancel"), onDismiss) },
    )
}

/** Line across the chat with the date of the messages below it. */
@Composable
fun DayDivider(ms: Long) {
    val p = DC.p
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        HorizontalDivider(Modifier.weight(1f), 0.5.dp, p.border)
        // Treats ms as epoch milliseconds and formats it in the long date style using the device's
        // default locale and time zone; the weighted dividers on both sides centre the label.
        Text(DateFormat.getDateInstance(DateFormat.LONG).format(Date(ms)), Modifier.padding(horizontal = 8.dp),
            color = p.muted, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        HorizontalDivider(Modifier.weight(1f), 0.5.dp, p.border)
    }
}

/** Red line marking where unread messages start. */
@Composable
fun NewDivider() {
    val red = DC.p.notification
    // There is only start padding, so the line and the NEW pill run to the right edge; the pill
    // rounds just its start corners so it sits flush against that edge.
    Row(Modifier.fillMaxWidth().padding(start = 16.dp, top = 6.dp, bottom = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        HorizontalDivider(Modifier.weight(1f), 1.dp, red)
        Box(Modifier.clip(RoundedCornerShape(topStart = 4.dp, bottomStart = 4.dp)).background(red).padding(horizontal = 6.dp, vertical = 1.dp)) {
            Text(t("NEW"), color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Padding comes before size, so each icon takes 18 dp plus 28 dp of horizontal and 24 dp of
 * vertical space, filling a list row's leading slot.
 */
@Composable
private fun ListIcon(icon: ImageVector) =
    Icon(icon, null, Modifier.padding(start = 16.dp, end = 12.dp, top = 12.dp, bottom = 12.dp).size(18.dp), tint = DC.p.icon)

/** Leading icons of the "will copy" / "will not copy" lists. */
@Composable fun VoiceChannelEffectSendIcon() = ListIcon(Icons.Filled.SpaceDashboard)
@Composable fun HowToRegIcon() = ListIcon(Icons.Filled.HowToReg)
@Composable fun BlockIcon() = ListIcon(Icons.Filled.Block)

/** Header over one pack in a sticker grid. */
@Composable
fun StickerGridHeader(p: Palette, name: String) =
    Text(name, Modifier.padding(start = 8.dp, top = 12.dp, bottom = 4.dp), color = p.muted, fontSize = 12.sp, fontWeight = FontWeight.Bold)

@Composable
private fun Tag(text: String, check: Boolean = false) {
    // A small brand-coloured label; when check is true, the check mark goes before the text.
    Row(
        Modifier.clip(RoundedCornerShape(4.dp)).background(DC.p.brand).padding(horizontal = 4.dp, vertical = 1.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (check) { Icon(Icons.Filled.Check, null, Modifier.size(10.dp), tint = Color.White); Spacer(Modifier.width(2.dp)) }
        Text(text, color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold)
    }
}

/** APP / SYSTEM tags after a user's name; verified apps get a check. */
@Composable
fun UserTags(user: User) {
    // isApp is tested first, so an app also flagged as system shows only APP, with a check only
    // when it is a verified bot. SYSTEM always carries a check, and other users get no tag.
    if (user.isApp) Tag(t("APP"), user.verifiedBot)
    else if (user.system) Tag(t("SYSTEM"), true)
}

/** A user's server tag: the tag's badge and its letters on a pill. */
@Composable
fun ServerTagChip(vm: AppViewModel, tag: ServerTag) {
    val p = DC.p
    Row(
        Modifier.clip(RoundedCornerShape(6.dp)).background(p.modNormal).padding(horizontal = 5.dp, vertical = 1.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The badge image and its gap appear only when the tag has a badge; the URL is built from
        // the tag's guild id and badge value.
        tag.badge?.let { AsyncImage(vm.endpoints.serverTagBadge(tag.guildId, it), null, Modifier.size(12.dp)); Spacer(Modifier.width(3.dp)) }
        Text(tag.tag, color = p.header, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** Icons for a server's verified / partnered / community features and its boost level. */
@Composable
fun GuildBadges(features: List<String>, premiumTier: Int = 0, compact: Boolean = true) {
    val p = DC.p
    // Compact badges are 14 dp and full badges 18 dp; the boost diamond uses the same size.
    val size = if (compact) 14.dp else 18.dp
    // Badges follow GuildBadgeKind's declared order, not the order in features; a repeated feature
    // still shows once, and names must match exactly, including case. The when below has no else,
    // so the enum has exactly these three kinds.
    val kinds = GuildBadgeKind.entries.filter { it.name in features }
    Row(verticalAlignment = Alignment.CenterVertically) {
        kinds.forEach { k ->
            val (icon, tint) = when (k) {
                GuildBadgeKind.VERIFIED -> Icons.Filled.Verified to p.positive
                GuildBadgeKind.PARTNERED -> Icons.Filled.Handshake to p.brand
                GuildBadgeKind.COMMUNITY -> Icons.Filled.Groups to p.iconMuted
            }
            // The content description is the lowercased kind name, for example "verified".
            Icon(icon, k.name.lowercase(), Modifier.padding(end = 3.dp).size(size), tint = tint)
        }
        // The boost diamond appears only for a positive tier; tier 0, the default, shows nothing.
        // The tier number goes into the translated description.
        if (premiumTier > 0) Icon(Icons.Filled.Diamond, t("Boost level %d", premiumTier), Modifier.size(size), tint = Color(0xFFFF73FA))
    }
}
