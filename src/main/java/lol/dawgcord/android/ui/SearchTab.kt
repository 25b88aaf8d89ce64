package lol.dawgcord.android.ui

/** Search tabs with their display labels. */
internal enum class SearchTab(val label: String) {
    /**
     * Labels need not match names: RECENT displays as "Messages".
     */
    RECENT("Messages"),
    PEOPLE("People"),
    MEDIA("Media"),
    PINS("Pins"),
    LINKS("Links"),
    FILES("Files"),
}
