package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.text.font.FontWeight
import coil.compose.AsyncImage
import lol.dawgcord.android.ui.theme.DC

fun appIconUrl(vm: AppViewModel, appId: String, icon: String): String? {
    if (icon.isBlank()) return null
    // No base means no URL can be built.
    val base = vm.avatarBase ?: return null
    if (icon.startsWith("atchex:")) { // "atchex:" pointer → avatar by user id
        val uid = icon.removePrefix("atchex:")
        val p = vm.profiles[uid]
        // A profile not yet loaded still gets a URL; only a known profile with a blank avatar
        // falls back.
        if (p != null && p.avatarUrl.isBlank()) return null // no avatar → show the letter fallback
        // The added query makes a different URL, so users with profile emoji get an image cache
        // entry separate from the plain avatar.
        val bust = if (p != null && p.profileEmojiUrls.isNotEmpty()) "?v=aem" else ""
        return "$base/avatars/u/$uid$bust"
    }
    if (icon.startsWith("http")) return icon
    return "$base/avatars/a/${vm.serverId}/$appId/$icon"
}

@Composable
fun AppIcon(vm: AppViewModel, app: AppCommands, size: Dp) {
    val url = appIconUrl(vm, app.appId, app.icon)
    Box(Modifier.size(size).clip(CircleShape).background(DC.p.brand), contentAlignment = Alignment.Center) {
        // An empty app name leaves the circle blank.
        if (url != null) AsyncImage(model = url, contentDescription = app.name, modifier = Modifier.size(size))
        else Text(app.name.take(1).uppercase(), color = Color.White, fontWeight = FontWeight.Bold)
    }
}
