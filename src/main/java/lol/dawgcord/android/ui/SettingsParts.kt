package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.RestartAlt
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import lol.dawgcord.android.data.E2eeCrypto
import lol.dawgcord.android.data.Instance
import lol.dawgcord.android.data.Profile
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

// ---- Encryption page ----

/** The encryption status line, with the key store's last message under it. */
@Composable
internal fun StatusContent(vm: AppViewModel, onClick: () -> Unit) =
    SettingsRow(t("Status"), value = e2eeLabel(vm.e2eeStatus), subtitle = vm.e2eeMessage, chevron = false, onClick = onClick)

/** Offers a fresh recovery code; the caller shows it and saves it once the user confirms. */
@Composable
internal fun KeyBackupContent(vm: AppViewModel, recovery: Boolean, onCode: (String) -> Unit) =
    SettingsRow(
        if (recovery) t("Make a new recovery code") else t("Use a recovery code instead"), icon = Icons.Filled.Key,
        enabled = !vm.e2eeBusy, onClick = { onCode(E2eeCrypto.generateRecoveryCode()) },
    )

/** The account's encryption devices; this phone's own one is marked. */
@Composable
internal fun DeviceListContent(vm: AppViewModel) {
    vm.e2eeDevices.forEachIndexed { i, d ->
        if (i > 0) RowDivider(16.dp)
        val id = d.str("device_id").orEmpty()
        val notes = listOfNotNull(t("This device").takeIf { id == vm.e2ee.deviceId }, t("Revoked").takeIf { d.str("status") == "revoked" })
        SettingsRow(d.str("name") ?: id, icon = Icons.Filled.PhoneAndroid, subtitle = notes.joinToString(" · ").ifEmpty { null }, chevron = false)
    }
}

/** Opens the reset confirmation. */
@Composable
internal fun ResetContent(onOpen: (Boolean) -> Unit) =
    SettingsRow(t("Reset encryption"), icon = Icons.Filled.RestartAlt, destructive = true, onClick = { onOpen(true) })

// ---- Connections ----

/** Brand colours of the services an account can connect; others get the app's blurple. */
private val connectionColors = mapOf(
    "spotify" to 0x1DB954, "github" to 0x24292F, "steam" to 0x1B2838, "twitch" to 0x9146FF, "youtube" to 0xFF0000,
    "reddit" to 0xFF4500, "xbox" to 0x107C10, "battlenet" to 0x148EFF, "twitter" to 0x000000, "bluesky" to 0x1185FE,
    "mastodon" to 0x6364FF, "playstation" to 0x003791, "tiktok" to 0x010101, "epicgames" to 0x313131, "roblox" to 0x393B3D,
)

/** A service's logo tile: its brand colour with the initial of its name. */
@Composable
fun ConnectionLogo(type: String, size: Dp = 24.dp) {
    Box(Modifier.size(size).clip(RoundedCornerShape(size * 0.25f)).background(Color(0xFF000000.toInt() or (connectionColors[type] ?: 0x5865F2))), contentAlignment = Alignment.Center) {
        Text(ConnectionIcons.name(type).take(1), color = Color.White, fontSize = (size.value * 0.5f).sp, fontWeight = FontWeight.Bold)
    }
}

// ---- Badges ----

/** A server-tag badge by its id, as the tag preview draws it. */
@Composable
fun Badge(id: Int, size: Dp) =
    AsyncImage("${Instance.endpoints.cdn}/clan-badges/preview/$id.png?size=64", null, Modifier.size(size))

/** The profile's badges on a pill; tapping one shows what it stands for. */
@Composable
fun BadgePill(vm: AppViewModel, profile: Profile) {
    val badges = profile.badges.filter { it.icon != null }
    if (badges.isEmpty()) return
    Row(
        Modifier.clip(RoundedCornerShape(8.dp)).background(DC.p.modSubtle).padding(horizontal = 4.dp, vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        badges.forEach { b ->
            AsyncImage(vm.endpoints.badgeIcon(b.icon!!), b.description, Modifier.padding(2.dp).size(20.dp).clickable { vm.toast(b.description) })
        }
    }
}
