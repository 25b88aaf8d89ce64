/*
 * Defines four base themes, each carrying a key string and a proto string, and parses incoming
 * theme values into them.
 */
package lol.dawgcord.android.ui.theme

enum class BaseTheme(val key: String, val proto: String) {
    LIGHT("light", "THEME_LIGHT"),
    ASH("dark", "THEME_DARK"),
    DARK("darker", "THEME_DARKER"),
    ONYX("midnight", "THEME_MIDNIGHT");

    companion object {
        /**
         * Matching ignores case; "DARK" yields ASH, while null or unknown values yield DARK.
         */
        fun fromProto(value: String?): BaseTheme = when (value?.uppercase()) {
            "THEME_LIGHT", "LIGHT", "2" -> LIGHT
            "THEME_DARK", "DARK", "1" -> ASH
            "THEME_DARKER", "DARKER", "3" -> DARK
            "THEME_MIDNIGHT", "MIDNIGHT", "4" -> ONYX
            else -> DARK
        }
    }
}
