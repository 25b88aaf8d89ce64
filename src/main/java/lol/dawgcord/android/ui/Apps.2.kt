/*
 * Draws a round app icon, showing a remote image when a URL resolves and otherwise the app name's
 * uppercased first letter on the brand color.
 */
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

@Composable
fun AppIcon(vm: AppViewModel, app: AppCommands, size: Dp) {
    // A null URL selects the letter fallback below.
    val url = appIconUrl(vm, app.appId, app.icon)
    // Clipping the box cuts any image to a circle, and the brand background shows behind it while
    // it loads.
    Box(Modifier.size(size).clip(CircleShape).background(DC.p.brand), contentAlignment = Alignment.Center) {
        if (url != null) AsyncImage(model = url, contentDescription = app.name, modifier = Modifier.size(size))
        else Text(app.name.take(1).uppercase(), color = Color.White, fontWeight = FontWeight.Bold)
    }
}
