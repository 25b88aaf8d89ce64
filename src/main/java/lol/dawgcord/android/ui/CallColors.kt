package lol.dawgcord.android.ui

import androidx.compose.ui.graphics.Color

/**
 * Raw colors for the call UI that no Material theme covers, kept in one place
 * so the tile grid and the in-call controls share one definition.
 */
object CallColors {
    /**
     * ARGB values; the leading FF makes every entry opaque except subtle.
     */
    val background = Color(0xFF000000)
    val tile = Color(0xFF242428)
    val ownTile = Color(0xFF0F0F11)
    val button = Color(0xFF1F1F23)
    val control = Color(0xFF2A2A2F)
    val bar = Color(0xFF17171A)
    val barBorder = Color(0xFF2C2C31)
    val red = Color(0xFFDA373C)
    val mutedBg = Color(0xFF3B1E21)
    val mutedIcon = Color(0xFFF23F43)
    val green = Color(0xFF248046)
    /**
     * 70% white blends with whatever lies beneath it.
     */
    val subtle = Color.White.copy(alpha = 0.7f)
}
