/*
 * Finds invite links in message text and shows one card per invite code. InviteLinks runs
 * inviteCodesIn once for each distinct text and emits an InviteCard for each code it returns.
 * InviteCard first shows any invite already in InviteCache.known, then replaces it with the result
 * of InviteCache.get. It picks one of three layouts: a group-chat row, a server card with banner
 * and icon, or an invalid-invite notice. Both join buttons share one busy flag, which is set on
 * click and cleared by the joinInvite callback.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import java.net.URI
import java.time.format.FormatStyle
import lol.dawgcord.android.data.Invite
import lol.dawgcord.android.data.Snowflake
import lol.dawgcord.android.i18n.plural
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

/** Distinct codes from invite links like chatapp.example/invite/<code> or discord.gg/<code>, at most 3. */
fun inviteCodesIn(vm: AppViewModel, text: String): List<String> {
    // Blank text returns before any URI parsing or regex building.
    if (text.isBlank()) return emptyList()
    val webHost = runCatching { URI(vm.endpoints.web).authority }.getOrNull()?.removePrefix("www.")
    // listOfNotNull drops both web-host alternatives when webHost is null, so the joined
    // alternation never holds an empty branch.
    val parts = listOfNotNull(
        webHost?.let { "${Regex.escape(it)}/invite" },
        webHost?.let { "invite\\." + Regex.escape(it) },
        "chatapp\\.example/invite", "invite\\.chatapp\\.example", "discord\\.gg", "discord(?:app)?\\.com/invite",
    )
    // The scheme is optional, so bare "discord.gg/abc123" matches and group 1 yields "abc123". The
    // code must be 2 to 32 letters, digits or hyphens, and the negative lookahead rejects a longer
    // run instead of matching its first 32 characters.
    val pattern = Regex("""(?:https?://)?(?:www\.)?(?:${parts.joinToString("|")})/([A-Za-z0-9-]{2,32})(?![A-Za-z0-9-])""")
    // distinct runs before take(3), so repeated links do not use up the three slots; codes keep
    // the order of their first appearance.
    return pattern.findAll(text).map { it.groupValues[1] }.distinct().take(3).toList()
}

@Composable
fun InviteCard(vm: AppViewModel, code: String) {
    val p = DC.p
    // Keyed on code, so a new code restarts the load. The cached entry lets an already known
    // invite draw at once.
    val invite by produceState(initialValue = InviteCache.known[code], code) { value = InviteCache.get(vm, code) }
    // Keyed on code so the busy state resets for a new code; the group and server join buttons
    // share it.
    var busy by remember(code) { mutableStateOf(false) }
    val cardShape = RoundedCornerShape(16.dp)
    Column(Modifier.padding(top = 6.dp).widthIn(max = 400.dp).fillMaxWidth()
        .clip(cardShape).background(p.embedBg).border(1.dp, p.border, cardShape)) {
        // A local val allows smart casts that the delegated invite property would not.
        val inv = invite
        // The group check comes first, so a group invite uses this layout even when guildId is
        // set.
        if (inv != null && inv.isGroup) {
            // Counts as joined when any DM list entry has the invite's channel id.
            val joined = vm.dms.any { it.id == inv.channelId }
            Row(Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                // An icon URL is built only when both the icon hash and the channel id are
                // present; otherwise Avatar gets null.
                val gdmIcon = inv.channelIcon?.let { cid -> inv.channelId?.let { vm.endpoints.cdn + "/channel-icons/$it/$cid.png?size=128" } }
                Avatar(gdmIcon, inv.channelName ?: t("Group Chat"), 48.dp)
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(t("Invite to join a group chat").uppercase(), color = p.muted, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    // The title falls back from the channel name, to the recipients' display names
                    // joined by commas, to a translated "Group Chat".
                    Text(inv.channelName?.takeIf { it.isNotBlank() }
                        ?: inv.recipients.joinToString(", ") { it.displayName }.takeIf { it.isNotBlank() } ?: t("Group Chat"),
                        color = p.header, fontSize = 16.sp, fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 1)
                    // Empty parts are left out. For example, three recipients plus an inviter give
                    // "3 Members • Invited by <name>", and neither gives no subtitle line.
                    val sub = listOfNotNull(
                        inv.recipients.takeIf { it.isNotEmpty() }?.let { plural(it.size, "%d Member", "%d Members") },
                        inv.inviter?.let { t("Invited by %s", it.displayName) },
                    )
                    if (sub.isNotEmpty()) Text(sub.joinToString(" • "), color = p.muted, fontSize = 13.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
                }
                Spacer(Modifier.width(10.dp))
                // Open navigates only if channelById finds the channel. Join sets busy until the
                // joinInvite callback runs.
                DButton(if (joined) t("Open") else t("Join"), {
                    if (joined) vm.channelById(inv.channelId)?.let { openChannel(vm, it) }
                    else { busy = true; vm.joinInvite(code) { busy = false } }
                }, busy = busy, style = if (joined) ButtonKind.SECONDARY else ButtonKind.SUCCESS, compact = true)
            }
        } else if (inv != null && inv.guildId != null) {
            val gid = inv.guildId
            // The banner is preferred over the splash, and the CDN path segment follows whichever
            // one was picked.
            val banner = inv.guildBanner ?: inv.guildSplash
            // A hash starting with "a_" gets a .gif extension and any other hash gets .png.
            val bannerUrl = banner?.let { h ->
                val kind = if (inv.guildBanner != null) "banners" else "splashes"
                "${vm.endpoints.cdn}/$kind/$gid/$h.${if (h.startsWith("a_")) "gif" else "png"}?size=600"
            }
            // Without an image the strip is still 36dp tall, so the icon's upward offset overlaps
            // a coloured band.
            Box(Modifier.fillMaxWidth().height(if (bannerUrl != null) 92.dp else 36.dp).background(p.modNormal), contentAlignment = Alignment.TopStart) {
                if (bannerUrl != null) AsyncImage(bannerUrl, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            }
            Column(Modifier.padding(horizontal = 14.dp)) {
                // Icon overlaps the banner above it
                Box(Modifier.offset(y = (-28).dp).size(64.dp).clip(RoundedCornerShape(18.dp)).background(p.embedBg).padding(4.dp), contentAlignment = Alignment.TopStart) {
                    val iconUrl = inv.guildIcon?.let { vm.endpoints.guildIcon(gid, it, 128) }
                    // With no icon URL, initials are drawn from the first character of each
                    // space-separated word, at most three. "My Cool Server Here" gives "MCS", and
                    // the empty pieces from double spaces are dropped by mapNotNull.
                    Box(Modifier.fillMaxSize().clip(RoundedCornerShape(14.dp)).background(p.surfaceHigher), contentAlignment = Alignment.Center) {
                        if (iconUrl != null) AsyncImage(iconUrl, inv.guildName, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                        else Text((inv.guildName ?: "?").split(' ').mapNotNull { it.firstOrNull() }.take(3).joinToString(""), color = p.header, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    }
                }
                // Offsets move drawing but not measured size, so this pulls the text up into the
                // space the shifted icon left.
                Column(Modifier.offset(y = (-20).dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(inv.guildName ?: "", color = p.header, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold, overflow = TextOverflow.Ellipsis, maxLines = 1, modifier = Modifier.weight(1f))
                        Spacer(Modifier.width(6.dp))
                        GuildBadges(inv.guildFeatures, inv.premiumTier, compact = false)
                    }
                    Row(Modifier.padding(top = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                        inv.onlineCount?.let { n ->
                            Box(Modifier.size(8.dp).clip(CircleShape).background(p.online)); Spacer(Modifier.width(4.dp))
                            // "%,d" groups thousands in the default locale, so 12345 shows as
                            // "12,345" in English locales.
                            Text(t("%s Online", "%,d".format(n)), color = p.muted, fontSize = 13.sp); Spacer(Modifier.width(10.dp))
                        }
                        inv.memberCount?.let { n ->
                            Box(Modifier.size(8.dp).clip(CircleShape).background(p.iconMuted)); Spacer(Modifier.width(4.dp))
                            Text(t("%s Members", "%,d".format(n)), color = p.muted, fontSize = 13.sp)
                        }
                    }
                    // The creation date is taken from the guild id's snowflake timestamp; the line
                    // is omitted when that returns null.
                    Snowflake.timeMillis(gid)?.let { Text(t("Est. %s", formatDate(it, FormatStyle.MEDIUM)), color = p.muted, fontSize = 13.sp, modifier = Modifier.padding(top = 2.dp)) }
                    inv.guildDescription?.takeIf { it.isNotBlank() }?.let { desc ->
                        Text(desc, color = p.text, fontSize = 14.sp, maxLines = 3, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 8.dp))
                    }
                    Spacer(Modifier.height(12.dp))
                    // Membership means the guild is found in the view model's guild lookup.
                    val isMember = vm.guildById(gid) != null
                    DButton(if (isMember) t("Go to Server") else t("Join"), {
                        if (isMember) goToGuild(vm, gid)
                        else { busy = true; vm.joinInvite(code) { busy = false } }
                    }, busy = busy, style = ButtonKind.SUCCESS, modifier = Modifier.fillMaxWidth())
                }
            }
        } else {
            // Reached while the invite is null or when it has neither a group flag nor a guild id.
            Column(Modifier.padding(14.dp)) {
                Text(t("Invite Invalid").uppercase(), color = p.muted, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(6.dp))
                Text(t("This invite may be expired, or you might not have permission to join."), color = p.text, fontSize = 14.sp)
            }
        }
    }
}

@Composable
fun InviteLinks(vm: AppViewModel, text: String) {
    // Remembered per text, so the regex work reruns only when the text changes. A changed vm alone
    // does not trigger it.
    val codes = remember(text) { inviteCodesIn(vm, text) }
    for (code in codes) InviteCard(vm, code)
}
