package lol.dawgcord.android.ui.theme

/** A palette token in all four modes, with optional gradient rules for the light and dark pair. */
class Token(
    val light: Long, val ash: Long, val dark: Long, val onyx: Long,
    val gradientLight: GradientRule?, val gradientDark: GradientRule?,
)
