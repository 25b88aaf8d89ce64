package lol.dawgcord.android.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color

/**
 * Project-wide theme state.
 *
 * Palettes are mutable Compose state on an immutable bundle. `apply()`
 * recomputes the cached palette. `p` reads it.
 */
object DC {
    /**
     * palette has a private setter and is replaced only by apply(). Assigning spec directly leaves
     * palette resolved from the old spec.
     */
    var spec by mutableStateOf(ThemeSpec()); var palette by mutableStateOf(ThemeResolver.palette(ThemeSpec()))
        private set

    /** Font-size multiplier. */
    var fontScale by mutableFloatStateOf(1f)
    /** Skips decorative motion. */
    var reduceMotion by mutableStateOf(false)

    /** Color saturation multiplier. */
    var saturation by mutableFloatStateOf(1f)

    /** Compact layout. */
    var compact by mutableStateOf(false)

    /** Classic text rendering. */
    var classicText by mutableStateOf(false)

    /** Whether role colors are shown. */
    var roleColors by mutableStateOf(true)

    /** Whether emoji animate. On by default. */
    var animateEmoji by mutableStateOf(true)

    /** How role colors are applied; defaults to "names". */
    var roleColorMode by mutableStateOf("names")

    /** Whether display name styles are shown. Default on. */
    var displayNameStyles by mutableStateOf(true)

    /** How official messages are shown; defaults to "default". */
    var officialMessages by mutableStateOf("default")

    /** Contrast multiplier used when resolving the palette. */
    var contrast by mutableFloatStateOf(1f)

    /** Sticker playback mode; defaults to "always". */
    var stickerAnimation by mutableStateOf("always")

    /** Whether GIFs play automatically. */
    var autoplayGifs by mutableStateOf(true)

    /** Whether nameplates animate. Off by default. */
    var animateNameplate by mutableStateOf(false)

    /** Whether the own avatar decoration animates. Off by default. */
    var animateYouDecoration by mutableStateOf(false)

    fun apply(spec: ThemeSpec, systemDark: Boolean) {
        this.spec = spec
        // The current contrast is read here, so contrast must be set before apply() or refresh()
        // for it to take effect.
        palette = ThemeResolver.palette(spec, systemDark, contrast)
    }

    /** Re-resolve the active palette at the current [contrast]. */
    fun refresh() = apply(spec, systemDark = !palette.light)

    /** Palette provided through [LocalPalette], or the global palette when none is
        provided. */
    val p: Palette
        @Composable get() = LocalPalette.current ?: palette

    /**
     * Plain LIGHT or ASH palette matching the lightness of the current palette.
     */
    val solid: Palette
        get() = ThemeResolver.palette(ThemeSpec(if (palette.light) BaseTheme.LIGHT else BaseTheme.ASH), systemDark = !palette.light, contrast = contrast)

    /** Always-dark ONYX palette. */
    val onyx: Palette
        get() = ThemeResolver.palette(ThemeSpec(BaseTheme.ONYX), systemDark = true, contrast = contrast)

    /** True when the palette has a gradient, or is dark on a base other than ASH. */
    val needsSolid: Boolean
        get() = palette.gradient != null || (!palette.light && spec.base != BaseTheme.ASH)

    /** Color per presence status. Streaming uses a fixed purple. */
    fun statusColor(status: String?): Color = when (status) {
        "online" -> palette.online
        "idle" -> palette.idle
        "dnd" -> palette.dnd
        "streaming" -> Color(0xFF593695)
        else -> palette.offline
    }
}
