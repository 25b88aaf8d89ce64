package lol.dawgcord.android.ui

/**
 * Search filters. [any] is true when at least one filter is set.
 */
internal data class SearchFilters(
    val authorId: String? = null,
    val mentionsId: String? = null,
    val channelId: String? = null,
    val on: Long? = null,
    val before: Long? = null,
    val after: Long? = null,
) {
    /**
     * Only null counts as unset; an empty id or a zero timestamp still makes this true.
     */
    val any get() = authorId != null || mentionsId != null || channelId != null ||
        on != null || before != null || after != null
}
