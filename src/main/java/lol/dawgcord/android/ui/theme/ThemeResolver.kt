package lol.dawgcord.android.ui.theme

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.LinearGradientShader
import androidx.compose.ui.graphics.Shader
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.toArgb
import androidx.core.graphics.ColorUtils
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/** Turns a [ThemeSpec] into a [Palette]: token colours of the base, overlaid by the gradient's rules. */
object ThemeResolver {

    /** Gradient stops (positions 0..1), CSS angle, and the position of the "mid" colour. */
    private class Grad(val colors: List<Color>, val stops: List<Float>, val angle: Float, val mid: Float, val mix: Float) {
        fun at(p: Float): Color {
            val i = stops.indexOfFirst { it >= p }
            return when (i) {
                -1 -> colors.last()
                0 -> colors.first()
                else -> lerp(colors[i - 1], colors[i], (p - stops[i - 1]) / (stops[i] - stops[i - 1]).coerceAtLeast(1e-4f))
            }
        }
    }

    /** A CSS-style angled linear gradient across whatever area it fills (0° points up, 90° right). */
    private class AngleBrush(private val g: Grad) : ShaderBrush() {
        override fun createShader(size: Size): Shader {
            val rad = Math.toRadians(g.angle.toDouble())
            val dx = sin(rad).toFloat(); val dy = -cos(rad).toFloat()
            val half = (abs(size.width * dx) + abs(size.height * dy)) / 2f
            val cx = size.width / 2f; val cy = size.height / 2f
            return LinearGradientShader(Offset(cx - dx * half, cy - dy * half), Offset(cx + dx * half, cy + dy * half), g.colors, g.stops)
        }
    }

    fun palette(spec: ThemeSpec, systemDark: Boolean = true, contrast: Float = 1f): Palette {
        val preset = GradientPresets.byId(spec.presetId)
        val custom = spec.custom?.takeIf { it.colors.isNotEmpty() }
        val dark = spec.base.takeIf { it != BaseTheme.LIGHT } ?: BaseTheme.DARK
        val base = when {
            preset != null -> if (preset.light) BaseTheme.LIGHT else dark
            spec.followSystem && custom == null -> if (systemDark) dark else BaseTheme.LIGHT
            else -> spec.base
        }
        val light = base == BaseTheme.LIGHT
        val g = when {
            preset != null -> Grad(preset.stops.map { Color(it.color) }, preset.stops.map { it.position / 100f }, preset.angle, preset.midpoint / 100f, 1f)
            custom != null -> {
                val scale = if (custom.stops.any { it > 1f }) 100f else 1f
                val stops = custom.colors.indices.map { custom.stops.getOrNull(it)?.div(scale) ?: (it.toFloat() / (custom.colors.size - 1).coerceAtLeast(1)) }
                Grad(custom.colors, stops, custom.angle, 0.5f, (custom.baseMix / 100f).coerceIn(0f, 1f))
            }
            else -> null
        }
        fun c(t: Token): Color {
            val raw = Color(when (base) { BaseTheme.LIGHT -> t.light; BaseTheme.ASH -> t.ash; BaseTheme.DARK -> t.dark; BaseTheme.ONYX -> t.onyx })
            val rule = (if (light) t.gradientLight else t.gradientDark) ?: return raw
            g ?: return raw
            val src = when (rule.source) {
                "white" -> Color.White
                "black" -> Color.Black
                "start" -> g.colors.first()
                "end" -> g.colors.last()
                "secondary" -> g.colors.getOrElse(1) { g.colors.last() }
                else -> g.at(g.mid)
            }
            val hsl = FloatArray(3)
            ColorUtils.colorToHSL(src.toArgb(), hsl)
            rule.saturation?.let { hsl[1] = adjust(hsl[1], it) }
            rule.lightness?.let { hsl[2] = adjust(hsl[2], it) }
            return Color(ColorUtils.HSLToColor(hsl)).copy(alpha = (rule.opacity * g.mix).coerceIn(0f, 1f))
        }
        // Contrast above 1 pushes foregrounds away from the background, below 1 towards it.
        fun f(t: Token): Color {
            val col = c(t)
            if (contrast == 1f) return col
            val toward = if ((contrast > 1f) == light) Color.Black else Color.White
            return lerp(col, toward.copy(alpha = col.alpha), abs(contrast - 1f).coerceAtMost(1f))
        }
        val T = Tokens
        return Palette(
            light, g?.let { AngleBrush(it) }, g?.colors.orEmpty(),
            c(T.APP_FRAME_BACKGROUND), c(T.BACKGROUND_BASE_LOWEST), c(T.BACKGROUND_BASE_LOWER), c(T.BACKGROUND_BASE_LOW),
            c(T.BACKGROUND_SURFACE_HIGH), c(T.BACKGROUND_SURFACE_HIGHER), c(T.BACKGROUND_SURFACE_HIGHEST),
            c(T.MODAL_BACKGROUND), c(T.CARD_BACKGROUND_DEFAULT), c(T.CARD_SECONDARY_BG),
            c(T.BACKGROUND_MOD_SUBTLE), c(T.BACKGROUND_MOD_NORMAL), c(T.BACKGROUND_MOD_STRONG), c(T.BACKGROUND_MOD_MUTED),
            c(T.BACKGROUND_SCRIM), c(T.BACKGROUND_SCRIM_LIGHTBOX),
            c(T.BACKGROUND_ACCENT), c(T.INPUT_BACKGROUND_DEFAULT), f(T.INPUT_BORDER_DEFAULT), f(T.INPUT_BORDER_ACTIVE),
            f(T.INPUT_PLACEHOLDER_TEXT_DEFAULT), f(T.MOBILE_TEXT_HEADING_PRIMARY), f(T.TEXT_DEFAULT), f(T.TEXT_MUTED), f(T.TEXT_SUBTLE),
            c(T.TEXT_LINK), c(T.TEXT_BRAND), c(T.TEXT_CODE), c(T.BACKGROUND_CODE),
            c(T.STATUS_DANGER), c(T.STATUS_POSITIVE), c(T.STATUS_WARNING), c(T.TEXT_FEEDBACK_INFO),
            f(T.CHANNELS_DEFAULT), f(T.CHANNEL_ICON), f(T.INTERACTIVE_TEXT_DEFAULT), f(T.INTERACTIVE_TEXT_ACTIVE), f(T.INTERACTIVE_MUTED),
            f(T.ICON_DEFAULT), f(T.ICON_MUTED), f(T.ICON_SUBTLE), f(T.ICON_STRONG), c(T.ICON_BRAND),
            c(T.INTERACTIVE_BACKGROUND_DEFAULT), c(T.INTERACTIVE_BACKGROUND_ACTIVE), c(T.INTERACTIVE_BACKGROUND_SELECTED),
            f(T.BORDER_SUBTLE), f(T.BORDER_NORMAL), f(T.BORDER_STRONG), c(T.BORDER_FEEDBACK_CRITICAL),
            c(T.MENTION_BACKGROUND), c(T.MENTION_FOREGROUND), c(T.MESSAGE_MENTIONED_BACKGROUND_DEFAULT),
            c(T.MESSAGE_HIGHLIGHT_BACKGROUND_DEFAULT), c(T.MESSAGE_AUTOMOD_BACKGROUND_DEFAULT),
            c(T.REACTION_BACKGROUND_DEFAULT), c(T.REACTION_BACKGROUND_REACTED_DEFAULT), c(T.REACTION_BORDER_DEFAULT), c(T.REACTION_BORDER_REACTED_DEFAULT),
            c(T.CONTROL_PRIMARY_BACKGROUND_DEFAULT), c(T.CONTROL_PRIMARY_BACKGROUND_ACTIVE), c(T.CONTROL_SECONDARY_BACKGROUND_DEFAULT),
            c(T.CONTROL_SECONDARY_BACKGROUND_ACTIVE), c(T.CONTROL_SECONDARY_TEXT_DEFAULT), c(T.CONTROL_CRITICAL_PRIMARY_BACKGROUND_DEFAULT), c(T.CONTROL_BRAND_FOREGROUND),
            c(T.ICON_STATUS_ONLINE), c(T.ICON_STATUS_IDLE), c(T.ICON_STATUS_DND), c(T.ICON_STATUS_OFFLINE), c(T.ICON_VOICE_SPEAKING), c(T.ICON_VOICE_MUTED),
            c(T.BACKGROUND_FEEDBACK_NOTIFICATION), c(T.SPOILER_HIDDEN_BACKGROUND), c(T.SPOILER_REVEALED_BACKGROUND),
            c(T.EMBED_BACKGROUND), c(T.MOBILE_EXPRESSION_PICKER_BACKGROUND_DEFAULT),
            c(T.BACKGROUND_FEEDBACK_CRITICAL), c(T.BACKGROUND_FEEDBACK_INFO), c(T.BACKGROUND_FEEDBACK_POSITIVE), c(T.BACKGROUND_FEEDBACK_WARNING),
            c(T.SWITCH_THUMB_ICON_DEFAULT), c(T.TABS_INDICATOR_DEFAULT), c(T.THREAD_CHANNEL_SPINE),
        )
    }

    /** "0.9" sets the value, "*0.5" scales it. */
    private fun adjust(v: Float, s: String): Float =
        (if (s.startsWith("*")) v * (s.drop(1).toFloatOrNull() ?: 1f) else s.toFloatOrNull() ?: v).coerceIn(0f, 1f)
}
