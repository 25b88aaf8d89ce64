package lol.dawgcord.android.ui.theme

/** What the user picked: a preset, a custom theme, or follow-system-by-base. */
data class ThemeSpec(
    val base: BaseTheme = BaseTheme.DARK,
    val presetId: Int? = null,
    val custom: CustomTheme? = null,
    val followSystem: Boolean = false,
)
