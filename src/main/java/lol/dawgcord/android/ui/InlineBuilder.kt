/*
 * Turns one message's markdown-like text into a styled AnnotatedString for Compose, with clickable
 * links, mentions, spoilers and inline-content slots for emoji and sounds. lines handles block
 * syntax per line and hands each line's body to inline, which scans for the earliest token,
 * formats it and recurses into nested markup. Plain runs go through plain, which swaps emoji for
 * inline-content placeholders. While building, the class fills emojis, twemoji and sounds and
 * advances spoilerIndex, so one instance should serve one render pass.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.TextUnit
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC
import lol.dawgcord.android.ui.theme.Palette

/** Inline state for one message's render. */
internal class InlineBuilder(
    val ctx: MdContext,
    val actions: MdActions,
    val revealed: Collection<Int>,
    val onReveal: (Int) -> Unit,
    val baseSize: TextUnit,
    val jumbo: Boolean,
    /** When set, every spoiler renders revealed with no click affordance. */
    val showAll: Boolean,
    private val p: Palette,
) {
    /**
     * Counts spoilers in the order inline meets them; this number is the id checked against
     * revealed and passed to onReveal.
     */
    var spoilerIndex = 0
    /**
     * Keyed by "emoji:<id>", so repeats of one emoji share a single entry; insertion order is
     * kept.
     */
    val emojis = LinkedHashMap<String, String>()
    // Twemoji images keyed by inline-content id.
    val twemoji = LinkedHashMap<String, String>()
    /** Sound clips keyed by inline-content id, parsed from `<sound:…>` tags with two parts. */
    val sounds = LinkedHashMap<String, Pair<String, String>>()

    // Styles built from the palette on each access.
    private val codeStyle get() = SpanStyle(
        fontFamily = FontFamily.Monospace, background = p.codeBg, fontSize = baseSize * 0.85f,
    )
    /**
     * Shared by user, channel, slash, everyone and nav tokens, and by roles that have no usable
     * color.
     */
    private val mentionStyle get() = SpanStyle(
        color = p.mentionFg, background = p.mentionBg, fontWeight = FontWeight.Medium,
    )

    /**
     * Each line is tested for header, then subtext, then list syntax, and the first match wins;
     * the line body always goes through inline at depth 0.
     */
    fun AnnotatedString.Builder.lines(text: String) {
        val lines = text.split('\n')
        lines.forEachIndexed { i, line ->
            val h = Regex("""^(#{1,3}) (.+)$""").find(line)
            val q = Regex("""^-# (.+)$""").find(line)
            val l = Regex("""^(\s*)([-*]|\d+\.) (.+)$""").find(line)
            when {
                h != null -> {
                    val level = h.groupValues[1].length
                    // For example "## Hi" gives level 2 and renders "Hi" at 1.25 times baseSize.
                    val scale = if (level == 1) 1.5f else if (level == 2) 1.25f else 1.1f
                    withStyle(SpanStyle(fontSize = baseSize * scale, fontWeight = FontWeight.Bold,
                        color = p.header)) {
                        inline(h.groupValues[2], 0)
                    }
                }
                q != null -> {
                    withStyle(SpanStyle(color = p.muted, fontSize = baseSize * 0.8f)) {
                        inline(q.groupValues[1], 0)
                    }
                }
                l != null -> {
                    // Two leading whitespace characters make one level, capped at 4: "    - x"
                    // gives indent 2, eight spaces and a hollow bullet.
                    val indent = (l.groupValues[1].length / 2).coerceAtMost(4)
                    append("    ".repeat(indent))
                    val m = l.groupValues[2]
                    append(when {
                        m == "-" || m == "*" -> if (indent == 0) "• " else "◦ "
                        else -> "$m  "
                    })
                    inline(l.groupValues[3], 0)
                }
                else -> inline(line, 0)
            }
            // Newlines go only between lines, so "a\n" still keeps its trailing newline through
            // the empty last element.
            if (i < lines.lastIndex) append('\n')
        }
    }

    /**
     * Text that is not emoji is appended as-is; each emoji becomes an inline-content slot keyed
     * "tw:<code>" with the emoji itself as alternate text.
     */
    fun AnnotatedString.Builder.plain(text: String) {
        Twemoji.split(text).forEach { (part, isEmoji) ->
            if (!isEmoji) {
                append(part)
            } else {
                val code = Twemoji.code(part)
                val key = "tw:" + code
                twemoji[key] = part
                appendInlineContent(key, part)
            }
        }
    }

    /**
     * Each pass finds the earliest match of any rule from pos, appends the text before it through
     * plain, renders the token and moves pos past it. For "a **b** c" a bold match at index 2
     * appends "a ", renders "b" one level deeper, then resumes at index 7.
     */
    fun AnnotatedString.Builder.inline(text: String, depth: Int) {
        var pos = 0
        while (pos < text.length) {
            // Find the earliest rule match (rule order breaks ties).
            var best: MatchResult? = null
            var bestKind: Kind? = null
            for ((rx, kind) in rules) {
                val m = rx.find(text, pos)
                // The strict less-than keeps the earlier rule when two matches start at the same
                // index.
                if (m != null && (best == null || m.range.first < best!!.range.first)) {
                    best = m; bestKind = kind
                }
            }
            // With no further match the rest of the text is plain and the loop ends.
            if (best == null || bestKind == null) {
                plain(text.substring(pos)); break
            }
            plain(text.substring(pos, best!!.range.first))
            val g = best!!.groupValues
            // Patterns without a first group yield an empty string.
            val inner = g.getOrElse(1) { "" }
            // Depths 0 to 7 recurse; from depth 8 the inner text is appended without formatting.
            val nested = depth < 8
            // Formats nested markup until the depth limit, then appends it as-is.
            fun inner(s: String) {
                if (nested) inline(s, depth + 1) else append(s)
            }
            when (bestKind!!) {
                // The escaped text is appended without further parsing.
                Kind.ESCAPE -> append(inner)
                // The code body is padded with a space on each side and never parsed, so markup
                // inside it stays literal.
                Kind.CODE -> {
                    // Falls back to the second group when the first is empty.
                    withStyle(codeStyle) { append(" ${inner.ifEmpty { g[2] }} ") }
                }
                Kind.ITALIC_STAR, Kind.ITALIC_UNDER ->
                    withStyle(SpanStyle(fontStyle = FontStyle.Italic)) { inner(inner) }
                Kind.BOLD ->
                    withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { inner(inner) }
                Kind.UNDERLINE ->
                    withStyle(SpanStyle(textDecoration = TextDecoration.Underline)) { inner(inner) }
                Kind.STRIKE ->
                    withStyle(SpanStyle(textDecoration = TextDecoration.LineThrough)) { inner(inner) }
                Kind.SPOILER -> {
                    // The id is taken before the reveal check, so every spoiler keeps the same
                    // number whether or not it is revealed.
                    val id = spoilerIndex++
                    if (id in revealed || showAll) {
                        withStyle(SpanStyle(background = p.spoilerRevealed)) {
                            inner(inner)
                        }
                    } else {
                        // The text and background share one color, so the text is hidden until
                        // clicked; custom emoji tags inside show as ":name:" text, and the content
                        // is not parsed further.
                        val hidden = SpanStyle(color = p.spoilerHidden, background = p.spoilerHidden)
                        withLink(LinkAnnotation.Clickable(
                            "spoiler:$id",
                            styles = TextLinkStyles(style = hidden),
                            linkInteractionListener = { onReveal(id) },
                        )) { append(inner.replace(Regex("""<a?:(\w+):\d+>"""), ":$1:")) }
                    }
                }
                // The second group is the link target, while the first group is the label and is
                // still formatted.
                Kind.MASKED -> {
                    val target = g[2]
                    withLink(LinkAnnotation.Url(
                        target, styles = TextLinkStyles(style = SpanStyle(color = p.link)),
                    )) { inner(inner) }
                }
                // The captured text serves as both the URL and the visible text.
                Kind.NOEMBED -> {
                    withLink(LinkAnnotation.Url(
                        inner, styles = TextLinkStyles(style = SpanStyle(color = p.link)),
                    )) { append(inner) }
                }
                Kind.URL -> {
                    val url = best!!.value
                    withLink(LinkAnnotation.Url(
                        url, styles = TextLinkStyles(style = SpanStyle(color = p.link)),
                    )) { append(best!!.value) }
                }
                // Unknown ids show the localized unknown-user label but stay clickable with the
                // raw id.
                Kind.USER -> {
                    val id = inner
                    withLink(LinkAnnotation.Clickable(
                        "user:$id",
                        styles = TextLinkStyles(style = mentionStyle),
                        linkInteractionListener = { actions.onUser(id) },
                    )) { append("@" + (ctx.user(id) ?: t("unknown-user"))) }
                }
                Kind.ROLE -> {
                    val id = inner
                    val e = ctx.role(id)
                    // The role entry pairs a name with a color value; when rgb gives no color the
                    // shared mention style is used, otherwise the role color plus a 12% alpha tint
                    // of it.
                    val color = rgb(e?.second)
                    val style = if (color != null)
                        SpanStyle(color = color, background = color.copy(alpha = 0.12f),
                            fontWeight = FontWeight.Medium)
                    else mentionStyle
                    withLink(LinkAnnotation.Clickable(
                        "role:$id",
                        styles = TextLinkStyles(style = style),
                        linkInteractionListener = { actions.onRole(id) },
                    )) { append("@" + (e?.first ?: t("deleted-role"))) }
                }
                Kind.CHANNEL -> {
                    val id = inner
                    withLink(LinkAnnotation.Clickable(
                        "channel:$id",
                        styles = TextLinkStyles(style = mentionStyle),
                        linkInteractionListener = { actions.onChannel(id) },
                    )) { append("#" + (ctx.channel(id) ?: t("unknown"))) }
                }
                // Groups are the animated flag, the name and the id. The image is requested at 96
                // when jumbo and 48 otherwise, and animated only when the flag is "a" and
                // DC.animateEmoji is set.
                Kind.EMOJI -> {
                    val animated = g[1]
                    val name = g[2]
                    val id = g[3]
                    val key = "emoji:" + id
                    emojis[key] = ctx.vm.endpoints.emoji(id, animated == "a" && DC.animateEmoji,
                        if (jumbo) 96 else 48)
                    appendInlineContent(key, ":$name:")
                }
                Kind.SOUND -> {
                    // "<sound:12:34>" becomes ["12", "34"] and the key "sound:12:34"; tags that do
                    // not split into exactly two parts add nothing to the output.
                    val parts = best!!.value.removePrefix("<sound:").removeSuffix(">").split(':')
                    if (parts.size == 2) {
                        val key = "sound:${parts[0]}:${parts[1]}"
                        sounds[key] = parts[0] to parts[1]
                        appendInlineContent(key, "🔊")
                    }
                }
                Kind.TIME -> withStyle(SpanStyle(background = p.modSubtle)) {
                    // A non-numeric value is formatted as 0, and an empty second group is passed
                    // as null.
                    append(formatTimestamp(inner.toLongOrNull() ?: 0L, g.getOrNull(2)?.ifEmpty { null }))
                }
                Kind.SLASH -> {
                    withStyle(mentionStyle) { append("/$inner") }
                }
                Kind.EVERYONE -> {
                    withStyle(mentionStyle) { append(best!!.value) }
                }
                // Known navigation names map to localized labels; any other name is shown as
                // written.
                Kind.NAV -> withStyle(mentionStyle) {
                    append(when (inner) {
                        "browse" -> t("Browse Channels")
                        "guide" -> t("Server Guide")
                        "customize" -> t("Channels & Roles")
                        else -> inner
                    })
                }
            }
            // Continues right after the match, so matched text is never scanned twice.
            pos = best!!.range.last + 1
        }
    }
}
