/*
 * Reads the emoji.txt asset once into named categories and caches them in a volatile field. Search
 * matches a query against the slugs of every category.
 */
package lol.dawgcord.android.data

import android.content.Context

object EmojiData {
    @Volatile private var cached: List<EmojiCategory>? = null

    fun load(context: Context): List<EmojiCategory> {
        cached?.let { return it }
        val cats = mutableListOf<EmojiCategory>()
        var name: String? = null
        var items = mutableListOf<UnicodeEmoji>()
        // Entries read before the first header have no name, so they are dropped.
        fun flush() { name?.let { cats.add(EmojiCategory(it, items)) } }
        context.assets.open("emoji.txt").bufferedReader().useLines { lines ->
            for (line in lines) {
                if (line.isBlank()) continue
                // A '#' line with no tab starts a new category, and the previous category is saved
                // first.
                if (line.startsWith("#") && '\t' !in line) {
                    flush(); name = line.drop(1); items = mutableListOf()
                    continue
                }
                val i = line.indexOf('\t')
                // Lines with no tab, or that start with a tab, are skipped.
                if (i <= 0) continue
                items.add(UnicodeEmoji(line.substring(0, i), line.substring(i + 1)))
            }
        }
        flush()
        cached = cats
        return cats
    }

    fun search(context: Context, query: String): List<UnicodeEmoji> {
        // For example, " Thumbs Up: " becomes "thumbs_up" before matching.
        val q = query.trim().lowercase().replace(' ', '_').trim(':')
        if (q.isEmpty()) return emptyList()
        // At most 120 matches are returned, in asset order.
        return load(context).flatMap { it.emojis }
            .filter { it.slug.contains(q) }
            .take(120)
    }
}
