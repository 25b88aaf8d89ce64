package lol.dawgcord.android.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextGeometricTransform
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.data.NameStyle
import lol.dawgcord.android.data.User
import lol.dawgcord.android.ui.theme.DC

/** The style's packed RGB colours as opaque Compose colours. */
fun NameStyle.colorList(): List<Color> = colors.map { Color((it.toLong() and 0xFFFFFFL) or 0xFF000000L) }

/**
 * Paint a name per its [NameStyle]. Returns a Compose [TextStyle] carrying the chosen font,
 * weight/style, and the effect — a multi-stop gradient brush for Gradient/Prism, shadows for
 * Neon/Toon/Pop/Glow/Prism, otherwise a solid colour.
 */
internal fun NameStyle?.applyTo(
  base: TextStyle,
  fallback: Color,
  fontSize: TextUnit = TextUnit.Unspecified,
  withColors: Boolean = true,
): TextStyle {
  // With no style, base comes back unchanged, with no font, brush or shadow applied.
  if (this == null) return base
  val font = NameStyles.font(fontId)
  // With colours off, cs is empty, so lead becomes fallback and shadows are tinted from it.
  val picker = if (withColors) colorList() else emptyList()
  // Use at most as many colours as the effect renders; fall back to the first colour.
  val cs = picker.take(NameStyles.colorCount(effectId).coerceAtLeast(1)).ifEmpty { picker.take(1) }
  val resolvedSize = if (fontSize == TextUnit.Unspecified) base.fontSize else fontSize
  // A size that is not in sp falls back to 16; that gives a gradient span of 16 × 9 = 144.
  val fs = if (resolvedSize.isSp) resolvedSize.value else 16f
  val lead = cs.firstOrNull() ?: fallback
  // A Gradient or Prism style with fewer than two colours falls through to a solid lead colour.
  val brush: Brush? = when {
    (effectId == 2 || effectId == 7) && cs.size >= 2 ->
      Brush.linearGradient(cs, start = Offset(0f, 0f), end = Offset(fs * 9f, 0f))
    // Neon draws the text 45% of the way toward white, and the shadow carries the full colour.
    effectId == 3 && cs.isNotEmpty() -> SolidColor(lerp(lead, Color.White, 0.45f))
    cs.isNotEmpty() -> SolidColor(lead)
    // No colours: keep the base brush when colours are off, else draw the fallback.
    else -> if (!withColors) base.brush else SolidColor(fallback)
  }
  val shadow = when (effectId) {
    3 -> Shadow(lead.copy(alpha = 0.95f), Offset.Zero, 12f)                // Neon
    6 -> Shadow(lead.copy(alpha = 0.9f), Offset.Zero, 16f)                 // Glow
    // The shadow takes the middle colour: with five colours that is index 2, and with one it is
    // index 0.
    7 -> Shadow((cs.getOrNull(cs.size / 2) ?: lead).copy(alpha = 0.5f), Offset.Zero, 8f) // Prism
    4 -> Shadow(Color.Black.copy(alpha = 0.85f), Offset(2f, 2f), 0f)       // Toon
    // Pop uses a darker copy of the lead colour, offset downward with no blur.
    5 -> Shadow(lerp(lead, Color.Black, 0.55f), Offset(0f, 3f), 0f)        // Pop
    else -> null
  }
  // Letter spacing scales with size: 16 × 0.02 = 0.32sp for Tempo.
  return base.copy(
    brush = brush,
    fontWeight = font?.weight ?: base.fontWeight,
    fontStyle = font?.style ?: base.fontStyle,
    fontFamily = font?.family ?: base.fontFamily,
    // Per-font letter spacing and horizontal stretch.
    letterSpacing = font?.spacing?.takeIf { it != 0f }?.let { (fs * it).sp } ?: base.letterSpacing,
    textGeometricTransform = font?.scaleX?.takeIf { it != 1f }?.let { TextGeometricTransform(scaleX = it) },
    shadow = shadow,
  )
}

/** Resolve a user's custom name style: a guild member's style wins over the user's own.
 *  Gated on the display-name-styles setting — off = null. */
@Composable
fun nameStyleOf(vm: AppViewModel, userId: String?, user: User? = null, guildId: String? = null): NameStyle? {
  // When the setting is off, even guild member styles are hidden.
  if (!nameStylesOn()) return null
  // A member with no style falls through to the user's own style.
  if (guildId != null && userId != null) vm.member(guildId, userId)?.nameStyle?.let { return it }
  // A passed user is used as is, with no lookup by userId.
  return (user ?: userId?.let { vm.userById(it) })?.nameStyle
}

@Composable private fun nameStylesOn(): Boolean = DC.displayNameStyles
