package lol.dawgcord.android.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density

/**
 * Reduce-motion flag, read by components whose animation is decorative.
 * Defaults `false` so a component rendered outside a provider — previews,
 * tests — animates normally rather than silently freezing.
 */
val LocalReduceMotion = staticCompositionLocalOf { false }

/**
 * An explicitly-pinned [Palette] for a subtree; `null` means "no pin, follow
 * the live theme". Applied with [WithPalette], same shape as [LocalReduceMotion].
 */
val LocalPalette = staticCompositionLocalOf<Palette?> { null }

/** Apply [palette] for [content]'s whole subtree, overriding what
 * [LocalPalette] would otherwise inherit. */
@Composable
fun WithPalette(palette: Palette, content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalPalette provides palette, content = content)
}

// The app-wide theme entry point. Every screen wraps its content in this.
@Composable
fun DawgcordTheme(content: @Composable () -> Unit) {
    val p = DC.palette
    val systemDark = isSystemInDarkTheme()
    // A Material3 scheme so stock dialogs/sheets inherit the kit palette too.
    val scheme = if (p.light) lightColorScheme(
        primary = p.brand,
        onPrimary = Color.White,
        background = p.chat,
        onBackground = p.text,
        surface = p.surface,
        onSurface = p.text,
        error = p.danger,
    ) else darkColorScheme(
        primary = p.brand,
        onPrimary = Color.White,
        background = p.chat,
        onBackground = p.text,
        surface = p.surface,
        onSurface = p.text,
        error = p.danger,
    )
    // Combine the accessibility text-size scale with any system scale.
    val base = LocalDensity.current
    // Scales multiply: a system fontScale of 1.15 with DC.fontScale 1.2 gives 1.38. Density is
    // kept, so only text size changes.
    val scaled = Density(base.density, base.fontScale * DC.fontScale)
    // Follow-system: re-resolve the active spec when the OS mode flips live.
    LaunchedEffect(systemDark, DC.spec) {
        val spec = DC.spec
        // Re-applies only when follow-system is on with no preset or custom theme pinned, and the
        // palette disagrees with the OS mode (a light palette under a dark system, or the
        // reverse). When they already match, the call is skipped, so a spec change alone doesn't
        // re-apply.
        if (spec.followSystem && spec.presetId == null && spec.custom == null &&
            p.light == systemDark) {
            DC.apply(spec, systemDark)
        }
    }
    MaterialTheme(colorScheme = scheme) {
        // Provided inside MaterialTheme, so stock Material components in content also get the
        // combined text scale.
        CompositionLocalProvider(
            LocalDensity provides scaled,
            LocalReduceMotion provides DC.reduceMotion,
        ) { content() }
    }
}
