package lol.dawgcord.android.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor

/**
 * The resolved color palette of one theme, light or dark.
 *
 * When [gradient] is set it replaces the solid [appBg] as the backdrop returned by [background].
 */
class Palette(
    val light: Boolean,

    // ── Backgrounds & elevation ──
    /** Non-null → used as the backdrop instead of the solid [appBg]. */
    val gradient: Brush?,
    /** The raw gradient stops. */
    val gradientColors: List<Color>,
    val appBg: Color,
    val rail: Color,
    val panel: Color,
    val chat: Color,
    val surface: Color,
    val surfaceHigher: Color,
    val surfaceHighest: Color,
    val sheet: Color,
    val card: Color,
    val cardSecondary: Color,
    val modSubtle: Color,
    val modNormal: Color,
    val modStrong: Color,
    val modMuted: Color,
    val scrim: Color,
    val lightbox: Color,
    // ── Inputs / text fields ──
    val accentBg: Color,
    val input: Color,
    val inputBorder: Color,
    val inputBorderActive: Color,
    val placeholder: Color,
    val header: Color,
    val text: Color,
    val muted: Color,
    val subtle: Color,
    val link: Color,
    val brandText: Color,
    val code: Color,
    val codeBg: Color,
    val danger: Color,
    val positive: Color,
    val warning: Color,
    val info: Color,
    // ── Channel / interactive ──
    val channel: Color,
    val channelIcon: Color,
    val interactive: Color,
    val interactiveActive: Color,
    val interactiveMuted: Color,
    // ── Icons / foreground-on-fill ──
    val icon: Color,
    val iconMuted: Color,
    val iconSubtle: Color,
    val iconStrong: Color,
    val iconBrand: Color,
    // ── State fills ──
    val hover: Color,
    val pressed: Color,
    val selected: Color,
    // ── Borders ──
    val border: Color,
    val borderNormal: Color,
    val borderStrong: Color,
    val borderDanger: Color,
    // ── Specialized ──
    val mentionBg: Color,
    val mentionFg: Color,
    val mentionedBg: Color,
    val highlightBg: Color,
    val automodBg: Color,
    val reactionBg: Color,
    val reactionMeBg: Color,
    val reactionBorder: Color,
    val reactionMeBorder: Color,
    // ── Buttons ──
    val brand: Color,
    val brandPressed: Color,
    val secondaryButton: Color,
    val secondaryButtonPressed: Color,
    val secondaryButtonText: Color,
    val dangerButton: Color,
    val brandFg: Color,
    // ── User-presence status ──
    val online: Color,
    val idle: Color,
    val dnd: Color,
    val offline: Color,
    val speaking: Color,
    val voiceMuted: Color,
    // ── Notifications / UI affordance colors ──
    val notification: Color,
    val spoilerHidden: Color,
    val spoilerRevealed: Color,
    val embedBg: Color,
    val expressionPicker: Color,
    val criticalBg: Color,
    val infoBg: Color,
    val positiveBg: Color,
    val warningBg: Color,
    val switchThumbOff: Color,
    val tabIndicator: Color,
    val threadSpine: Color,
) {
    /** The backdrop: the gradient brush when set, else the solid [appBg] fill. */
    fun background(): Brush = gradient ?: SolidColor(appBg)
}
