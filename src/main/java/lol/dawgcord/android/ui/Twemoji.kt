/*
 * Turns emoji into Twemoji image file names and URLs and splits text into emoji and plain runs.
 * split walks grapheme clusters and asks isEmoji about each; code builds the hyphen-joined hex
 * name that url and svgUrl wrap.
 */
package lol.dawgcord.android.ui

import android.icu.text.BreakIterator

/**
 * Maps emoji to Twemoji PNG/SVG image URLs on the jsDelivr CDN and splits
 * text into emoji and plain-text runs.
 */
object Twemoji {
    private const val BASE = "https://cdn.jsdelivr.net/gh/jdecked/twemoji@15.1.0/assets/72x72/"
    private const val SVG = "https://cdn.jsdelivr.net/gh/jdecked/twemoji@15.1.0/assets/svg/"
    private const val VS16 = 0xFE0F
    private const val ZWJ = 0x200D

    /**
     * Example: U+2764 U+FE0F has no ZWJ, so FE0F is dropped, giving 2764; hex is lowercase and
     * unpadded.
     */
    fun code(emoji: String): String {
        var cps = emoji.codePoints().toArray().toList()
        if (!cps.contains(ZWJ)) cps = cps.filter { it != VS16 } // U+FE0F is dropped from the file name unless the sequence contains a ZWJ
        return cps.joinToString("-") { Integer.toHexString(it) }
    }

    fun url(emoji: String) = BASE + code(emoji) + ".png"
    fun svgUrl(emoji: String) = SVG + code(emoji) + ".svg"

    fun isEmoji(cluster: String): Boolean {
        if (cluster.isEmpty()) return false
        val first = cluster.codePointAt(0)
        val cps = cluster.codePoints().toArray()
        if (0x20E3 in cps) return true
        // Checked before the wider range below, which contains it, so a lone code point here is
        // rejected.
        if (first in 0x1F1E6..0x1F1FF) return cps.size >= 2
        if (first in 0x1F000..0x1FAFF) return true
        if (pictographic(first)) {
            // These default to text, so they count only with U+FE0F: © alone is false, © plus FE0F
            // is true.
            val text2 =
                first in 0x2190..0x21FF || first in 0x25AA..0x25FE || first == 0xA9 || first == 0xAE || first == 0x2122 || first == 0x203C || first == 0x2049 || first == 0x2139 || first == 0x24C2 || first == 0x3030 || first == 0x303D
            return if (text2) cps.any { it == 0xFE0F } else true
        }
        return false
    }

    fun split(text: String): List<Pair<String, Boolean>> {
        // With no surrogate, no char in U+2000..U+33FF and no © or ®, nothing can match, so the
        // text is one plain run; empty text gives one empty plain run.
        if (text.none { it.isSurrogate() || (it >= '\u2000' && it < '㐀') || it == '©' || it == '®' }) return listOf(text to false)
        val out = mutableListOf<Pair<String, Boolean>>()
        val it = BreakIterator.getCharacterInstance().apply { setText(text) }
        var start = it.first()
        var buf = StringBuilder()
        var end = it.next()
        while (end != BreakIterator.DONE) {
            val cluster = text.substring(start, end)
            if (isEmoji(cluster)) {
                // Plain clusters gather in buf and flush before each emoji, so every emoji is its
                // own run.
                if (buf.isNotEmpty()) {
                    out.add(buf.toString() to false)
                    buf = StringBuilder()
                }
                out.add(cluster to true)
            } else {
                buf.append(cluster)
            }
            start = end
            end = it.next()
        }
        // Flushes plain text after the last emoji.
        if (buf.isNotEmpty()) out.add(buf.toString() to false)
        return out
    }

    private fun pictographic(cp: Int): Boolean =
        cp in 0x1F000..0x1FAFF ||
                cp in 0x2600..0x27BF ||
                cp in 0x2B05..0x2B55 ||
                cp in 0x231A..0x23FF ||
                cp in 0x2190..0x21FF ||
                cp in 0x25AA..0x25FE ||
                cp == 0x2934 || cp == 0x2935 ||
                cp == 0x3030 || cp == 0x303D ||
                cp == 0x3297 || cp == 0x3299 ||
                cp == 0xA9 || cp == 0xAE || cp == 0x203C || cp == 0x2049 || cp == 0x2122 || cp == 0x2139 ||
                cp in 0x2194..0x2199 ||
                cp == 0x24C2
}
