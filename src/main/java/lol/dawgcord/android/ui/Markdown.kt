/*
 * Renders chat-style markdown as Compose UI and flattens the same markup to plain text. blocks
 * first cuts fenced code out of the text, then textBlocks groups the remaining lines into plain
 * and quoted runs. MarkdownText draws each block in order. Text blocks go through InlineBuilder
 * into an AnnotatedString whose inline placeholders are filled with emoji images and sound chips.
 * Code blocks get a scrolling box, and quotes get a side bar with a recursive render. One
 * spoiler-reveal list per message is shared across its text blocks through a running index offset,
 * and formatTimestamp serves both the UI and plainText.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter
import coil.compose.rememberAsyncImagePainter

import lol.dawgcord.android.data.Sound
import lol.dawgcord.android.i18n.I18n
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

/**
 * Discord markdown rendered in-place.
 */

sealed class Block {
    data class Text(val text: String) : Block()
    data class Code(val lang: String?, val code: String) : Block()
    /**
     * Children of a Quote come from blocks with allowQuotes = false, so they hold only Text and
     * Code entries.
     */
    data class Quote(val blocks: List<Block>) : Block()
}

/** Token kinds matched by [rules]. */
internal enum class Kind {
    ESCAPE, CODE, BOLD, UNDERLINE, STRIKE, SPOILER, ITALIC_STAR, ITALIC_UNDER,
    MASKED, NOEMBED, URL, USER, ROLE, CHANNEL, EMOJI, SOUND, TIME, SLASH, EVERYONE, NAV,
}

internal val rules: List<Pair<Regex, Kind>> = listOf(
    Regex("""\\([^\w\s])""") to Kind.ESCAPE,
    Regex("""``(.+?)``|`([^`]+)`""") to Kind.CODE,
    Regex("""\*\*(.+?)\*\*""") to Kind.BOLD,
    Regex("""__(.+?)__""") to Kind.UNDERLINE,
    Regex("""~~(.+?)~~""") to Kind.STRIKE,
    Regex("""\|\|(.+?)\|\|""") to Kind.SPOILER,
    Regex("""\*([^*\s](?:[^*]*[^*\s])?)\*""") to Kind.ITALIC_STAR,
    Regex("""\b_([^_]+)_\b""") to Kind.ITALIC_UNDER,
    Regex("""\[([^\]\n]+)\]\(<?(https?://[^\s)<>]+)>?\)""") to Kind.MASKED,
    Regex("""<(https?://[^\s>]+)>""") to Kind.NOEMBED,
    Regex("""https?://[^\s<>]*[^\s<>.,:;"')\]!?]""") to Kind.URL,
    Regex("""<@!?(\d+)>""") to Kind.USER,
    Regex("""<@&(\d+)>""") to Kind.ROLE,
    Regex("""<#(\d+)>""") to Kind.CHANNEL,
    Regex("""<(a?):(\w+):(\d+)>""") to Kind.EMOJI,
    Regex("""<sound:\d+:\d+>""") to Kind.SOUND,
    Regex("""<t:(-?\d+)(?::([tTdDfFRsS]))?>""") to Kind.TIME,
    Regex("""</([\w -]+):\d+>""") to Kind.SLASH,
    Regex("""@(everyone|here)\b""") to Kind.EVERYONE,
    Regex("""<id:(\w+)>""") to Kind.NAV,
)

/**
 * The language tag counts only when a word is directly followed by a newline. "```kt\nx```" gives
 * lang "kt" and body "x", while "```x```" gives no lang and body "x". An unclosed fence never
 * matches and stays ordinary text.
 */
private val codeFence = Regex("""```(?:(\w+)\n)?([\s\S]*?)```""")
/**
 * The whole string must consist of custom emoji tags, whitespace, symbol characters, combining
 * marks, zero-width joiners or variation selectors.
 */
private val emojiOnly = Regex("""(?:<a?:\w+:\d+>|[\s\p{So}\p{Sk}\p{Mn}\u200d\ufe0f])+""")
/**
 * Group 1 is the prefix ("@", "@!", "@&" or "#") and group 2 is the numeric id, which mentionNames
 * switches on.
 */
private val mentionRef = Regex("""<(@[!&]?|#)(\d+)>""")

/** Split fenced code blocks out first; > quotes / >>> swallowed to end. */
private fun blocks(text: String, allowQuotes: Boolean = true): List<Block> {
    val out = mutableListOf<Block>()
    var last = 0
    for (m in codeFence.findAll(text)) {
        if (m.range.first > last) out += textBlocks(text.substring(last, m.range.first), allowQuotes)
        // Leading and trailing newlines are trimmed from the body, and an empty language becomes
        // null.
        out += Block.Code(m.groupValues[1].ifEmpty { null }, m.groupValues[2].trimEnd('\n').trimStart('\n'))
        // Scanning resumes right after the closing fence, so text between fences is never read
        // twice.
        last = m.range.last + 1
    }
    if (last < text.length) out += textBlocks(text.substring(last), allowQuotes)
    // Whitespace-only text between or around fences is dropped, so it renders no empty Text.
    return out.filter { !(it is Block.Text && it.text.isBlank()) }
}

private fun textBlocks(text: String, allowQuotes: Boolean): List<Block> {
    // Without quote parsing the whole segment becomes one Text block, which is how quote contents
    // avoid being split again.
    if (!allowQuotes) return listOf(Block.Text(text.trim('\n')))
    val out = mutableListOf<Block>()
    // Example: "a\n> b\n> c\nd" yields Text("a"), then Quote([Text("b\nc")]), then Text("d").
    // Consecutive "> " lines collect in group, and the first ordinary line flushes them as one
    // quote.
    val lines = text.split('\n')
    val buf = StringBuilder()
    val group = StringBuilder()
    fun flushText() { if (buf.isNotEmpty()) { out += Block.Text(buf.toString().trim('\n')); buf.clear() } }
    fun flushQuote() { if (group.isNotEmpty()) { out += Block.Quote(blocks(group.toString().trimEnd('\n'), allowQuotes = false)); group.clear() } }
    var i = 0
    while (i < lines.size) {
        val line = lines[i]
        when {
            // A ">>>" line only counts when followed by a space or when it stands alone, so ">>>x"
            // stays text. Once matched, it takes every remaining line into the quote and returns
            // at once.
            line.startsWith(">>> ") || line == ">>>" -> {
                flushText()
                group.append(line.removePrefix(">>>").removePrefix(" ")).append('\n')
                for (j in i + 1 until lines.size) group.append(lines[j]).append('\n')
                flushQuote(); return out
            }
            line.startsWith("> ") || line == ">" -> {
                flushText()
                // Only one ">" and one following space are removed, so "> > x" keeps "> x" as the
                // quoted line.
                group.append(line.removePrefix(">").removePrefix(" ")).append('\n')
                i++
            }
            else -> { flushQuote(); buf.append(line).append('\n'); i++ }
        }
    }
    // Quote lines flush buf and ordinary lines flush group, so at most one of the two is non-empty
    // here.
    flushQuote(); flushText()
    return out
}

/** All-emoji / short message test for jumbomoji. */
fun isJumboEmoji(text: String): Boolean {
    // Sound tags are removed before the test, so emoji sent together with a sound can still render
    // large.
    val t = text.replace(Regex("""<sound:\d+:\d+>"""), "").trim()
    if (t.isEmpty() || t.length > 200 || !emojiOnly.matches(t)) return false
    // Custom emoji tags count one each, plus each OTHER_SYMBOL code point left after removing
    // them. Joiners, selectors and modifiers add nothing, so "<:a:1> 😀" counts 2.
    val count = Regex("""<a?:\w+:\d+>""").findAll(t).count() +
        Regex("""<a?:\w+:\d+>""").replace(t, "").codePoints().filter { Character.getType(it) == Character.OTHER_SYMBOL.toInt() }.count().toInt()
    // A string made only of marks or modifier symbols can pass emojiOnly yet count 0, and it is
    // rejected here.
    return count in 1..27
}

// Format a Unix-second timestamp in the system zone with the app's locale.
fun formatTimestamp(seconds: Long, style: String?): String {
    // Clamped to the range an Instant holds; a time past it falls back to the ISO form below.
    val instant = java.time.Instant.ofEpochSecond(seconds.coerceIn(java.time.Instant.MIN.epochSecond, java.time.Instant.MAX.epochSecond))
    val zone = java.time.ZoneId.systemDefault()
    val locale = I18n.javaLocale
    if (style == "R") {
        // diff is positive for future times. It uses the unclamped seconds, so the relative text
        // tracks the raw value.
        val diff = seconds - System.currentTimeMillis() / 1000
        val s = kotlin.math.abs(diff)
        // Months are 30 days and years 365. For example, a diff of -5400 gives s = 5400, which is
        // under 86400, so it formats as 1 hour through "%s ago".
        val unit = when {
            s < 60 -> plural(s.toInt(), "%d second", "%d seconds")
            s < 3600 -> plural((s / 60).toInt(), "%d minute", "%d minutes")
            s < 86400 -> plural((s / 3600).toInt(), "%d hour", "%d hours")
            s < 86400 * 30 -> plural((s / 86400).toInt(), "%d day", "%d days")
            s < 86400 * 365 -> plural((s / (86400 * 30)).toInt(), "%d month", "%d months")
            else -> plural((s / (86400 * 365)).toInt(), "%d year", "%d years")
        }
        return if (diff >= 0) t("in %s", unit) else t("%s ago", unit)
    }
    // A null or unrecognised style falls to the else branch, giving a long date with a short time.
    val fmt = when (style) {
        "t" -> java.time.format.DateTimeFormatter.ofLocalizedTime(java.time.format.FormatStyle.SHORT)
        "T" -> java.time.format.DateTimeFormatter.ofLocalizedTime(java.time.format.FormatStyle.MEDIUM)
        "d" -> java.time.format.DateTimeFormatter.ofLocalizedDate(java.time.format.FormatStyle.SHORT)
        "D" -> java.time.format.DateTimeFormatter.ofLocalizedDate(java.time.format.FormatStyle.LONG)
        "F" -> java.time.format.DateTimeFormatter.ofLocalizedDateTime(java.time.format.FormatStyle.FULL, java.time.format.FormatStyle.SHORT)
        "s", "S" -> java.time.format.DateTimeFormatter.ofLocalizedDateTime(java.time.format.FormatStyle.SHORT, java.time.format.FormatStyle.SHORT)
        else -> java.time.format.DateTimeFormatter.ofLocalizedDateTime(java.time.format.FormatStyle.LONG, java.time.format.FormatStyle.SHORT)
    }
    return runCatching { instant.atZone(zone).format(fmt.withLocale(locale)) }.getOrElse { instant.toString() }
}

private fun plural(n: Int, one: String, other: String): String = lol.dawgcord.android.i18n.plural(n, one, other)

/**
 * Per-block output cached by MarkdownText. spoilers tells later blocks how far to shift their
 * spoiler indices. The maps link inline-content keys to image models, twemoji codes and (guild id,
 * sound id) pairs.
 */
private data class Built(val text: AnnotatedString, val spoilers: Int, val emojis: Map<String, String>, val twemoji: Map<String, String>, val sounds: Map<String, Pair<String, String>>)

@Composable
fun MarkdownText(
    text: String,
    ctx: MdContext,
    modifier: Modifier = Modifier,
    actions: MdActions = MdActions(),
    color: Color = DC.p.text,
    fontSize: TextUnit = 16.sp,
    edited: Boolean = false,
    jumbo: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
) {
    // Holds message-wide spoiler indices and is reset whenever text changes.
    val spoilerRevealed = remember(text) { mutableStateListOf<Int>() }
    val blocks = remember(text) { blocks(text) }
    val jumboOn = jumbo && remember(text) { isJumboEmoji(text) }
    val p = DC.p

    Column(modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Running count of spoilers in earlier text blocks. It is only correct because blocks are
        // visited in order within one composition.
        var spoilerIdx = 0
        blocks.forEachIndexed { bi, b ->
            val last = bi == blocks.lastIndex
            when (b) {
                is Block.Text -> {
                    val spoilersShown = ctx.vm.spoilersShown(ctx.guildId)
                    // Taking a snapshot list makes a newly revealed spoiler change the remember
                    // key and rebuild the text.
                    val revealed = spoilerRevealed.toList()
                    // Resolved mention names; the text is rebuilt when they change.
                    val mentions = if (b.text.contains('<')) mentionNames(ctx, b.text) else ""
                    // Rebuild only when the inputs change.
                    val built = remember(b.text, revealed, jumboOn, spoilersShown, p, fontSize, edited && last, mentions, ctx, actions) {
                        // Example: if the first block has 2 spoilers, this block's local spoiler 0
                        // is global index 2. revealed is shifted down by the offset, and the click
                        // callback shifts back up before storing.
                        val localIdx = spoilerIdx
                        val ib = InlineBuilder(ctx, actions, revealed.map { it - localIdx }, { spoilerRevealed += it + localIdx }, fontSize, jumboOn, spoilersShown, p)
                        val b2 = AnnotatedString.Builder()
                        with(ib) { b2.lines(b.text) }
                        // The "(edited)" tag goes only after the message's final block, at a
                        // smaller size in the muted colour.
                        if (edited && last) {
                            val st = b2.pushStyle(SpanStyle(color = p.muted, fontSize = fontSize * 0.7f))
                            // pop in finally keeps the builder's style stack balanced even if
                            // append throws.
                            try { b2.append(" " + t("(edited)")) } finally { b2.pop(st) }
                        }
                        Built(b2.toAnnotatedString(), ib.spoilerIndex, ib.emojis.toMap(), ib.twemoji.toMap(), ib.sounds.toMap())
                    }
                    spoilerIdx += built.spoilers

                    // Emoji size relative to the font size.
                    val em = if (jumboOn) 3.0f else 1.375f
                    // The same size in Dp, needed by the EmojiImage fallback, which does not take
                    // em units.
                    val emSz = with(LocalDensity.current) { (fontSize * em).toDp() }
                    
                    // Pre-allocate Coil painters outside InlineContent contexts.
                    val painters = HashMap<String, AsyncImagePainter>()
                    for (c in built.twemoji.values.distinct()) {
                        key(c) {
                            painters[c] = rememberAsyncImagePainter(if (jumboOn) Twemoji.svgUrl(c) else Twemoji.url(c))
                        }
                    }
                    for (u in built.emojis.values.distinct()) {
                        key(u) {
                            painters[u] = rememberAsyncImagePainter(u)
                        }
                    }

                    // Em-based square placeholders scale with fontSize.
                    val placeholder = Placeholder(em.em, em.em, PlaceholderVerticalAlign.TextCenter)
                    
                    val inlineMap = HashMap<String, InlineTextContent>()
                    for ((k, u) in built.emojis) {
                        inlineMap[k] = InlineTextContent(placeholder) {
                            painters[u]?.let { 
                                Image(painter = it, contentDescription = null, modifier = Modifier.fillMaxSize()) 
                            }
                        }
                    }
                    for ((k, c) in built.twemoji) {
                        inlineMap[k] = InlineTextContent(placeholder) {
                            val painter = painters[c]
                            // A missing painter, or one in Error state, falls back to EmojiImage
                            // for the twemoji code.
                            if (painter == null || painter.state is AsyncImagePainter.State.Error) {
                                EmojiImage(c, emSz)
                            } else {
                                Image(painter = painter, contentDescription = c, modifier = Modifier.fillMaxSize())
                            }
                        }
                    }
                    for ((k, v) in built.sounds) {
                        inlineMap[k] = InlineTextContent(placeholder) { Soundmoji(ctx.vm, v.first, v.second) }
                    }

                    // 3.3 leaves room for 3 em jumbo placeholders without clipping between lines.
                    val lineHeightMult = if (jumboOn) 3.3f else 1.375f
                    Text(
                        text = built.text,
                        color = color, fontSize = fontSize,
                        lineHeight = fontSize * lineHeightMult,
                        maxLines = maxLines,
                        inlineContent = inlineMap,
                    )
                }
                is Block.Code -> {
                    // Code scrolls sideways instead of wrapping and uses a smaller monospace font.
                    Box(Modifier.padding(vertical = 4.dp).fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp)).background(p.codeBg).border(1.dp, p.border, RoundedCornerShape(8.dp))) {
                        val scroll = rememberScrollState()
                        Text(b.code, Modifier.horizontalScroll(scroll).padding(10.dp),
                            color = p.text, fontSize = fontSize * 0.82f, fontFamily = FontFamily.Monospace, lineHeight = fontSize * 1.2f)
                    }
                    // Code and quote blocks are not AnnotatedStrings, so the edited tag follows as
                    // a separate Text.
                    if (edited && last) Text(t("(edited)"), color = p.muted, fontSize = fontSize * 0.7f)
                }
                is Block.Quote -> {
                    // IntrinsicSize.Min gives the row a definite height, so the fillMaxHeight bar
                    // matches the quoted content.
                    Row(Modifier.padding(vertical = 2.dp).height(IntrinsicSize.Min), verticalAlignment = Alignment.Top) {
                        Box(Modifier.width(4.dp).fillMaxHeight().clip(RoundedCornerShape(2.dp)).background(p.modStrong))
                        Spacer(Modifier.width(10.dp))
                        Column(Modifier.weight(1f)) {
                            // Children render through nested MarkdownText calls with jumbo off and
                            // their own spoiler state. A Code child is wrapped back into a fence,
                            // so "```" + lang + "\n" + code + "```" parses again to the same lang
                            // and code.
                            b.blocks.forEach { qb -> when (qb) {
                                is Block.Text -> MarkdownText(qb.text, ctx, actions = actions, color = color, fontSize = fontSize, jumbo = false)
                                is Block.Code -> MarkdownText("```${qb.lang ?: ""}\n${qb.code}```", ctx, actions = actions, color = color, fontSize = fontSize, jumbo = false)
                                is Block.Quote -> {}
                            } }
                        }
                    }
                    if (edited && last) Text(t("(edited)"), color = p.muted, fontSize = fontSize * 0.7f)
                }
            }
        }
    }
}

// Current display names for the mention tokens in the text, joined with '|'.
private fun mentionNames(ctx: MdContext, text: String): String {
    // Used only as a remember key. Unknown ids become empty strings, so the entries still line up
    // with the tokens. Roles render as "first:second", so a change in either part triggers a
    // rebuild.
    return mentionRef.findAll(text).joinToString("|") { m ->
        val id = m.groupValues[2]
        when (m.groupValues[1]) {
            "#" -> ctx.channel(id) ?: ""
            "@&" -> ctx.role(id)?.let { "${it.first}:${it.second}" } ?: ""
            else -> ctx.user(id) ?: ""
        }
    }
}

// Plain-text flattening of markdown.
fun plainText(ctx: MdContext, text: String): String {
    // Tags are resolved before backticks and markers are stripped, because stripping first would
    // break the tag patterns.
    var t = text
    t = Regex("""<@!?(\d+)>""").replace(t) { "@" + (ctx.user(it.groupValues[1]) ?: lol.dawgcord.android.i18n.t("unknown-user")) }
    t = Regex("""<@&(\d+)>""").replace(t) { "@" + (ctx.role(it.groupValues[1])?.first ?: lol.dawgcord.android.i18n.t("deleted-role")) }
    t = Regex("""<#(\d+)>""").replace(t) { "#" + (ctx.channel(it.groupValues[1]) ?: lol.dawgcord.android.i18n.t("unknown")) }
    t = Regex("""<a?:(\w+):\d+>""").replace(t, ":$1:")
    t = Regex("""<sound:\d+:\d+>""").replace(t, "")
    // A seconds value too long for a Long becomes 0, and an absent style becomes null for the
    // default format.
    t = Regex("""<t:(-?\d+)(?::([tTdDfFRsS]))?>""").replace(t) { formatTimestamp(it.groupValues[1].toLongOrNull() ?: 0, it.groupValues[2].ifEmpty { null }) }
    t = Regex("""</([\w -]+):\d+>""").replace(t, "/$1")
    // Each spoiler becomes a fixed block string, so hidden content never reaches the flattened
    // text.
    t = Regex("""\|\|(.+?)\|\|""").replace(t, "▇▇▇▇")
    t = Regex("""\[([^\]\n]+)\]\(<?https?://[^\s)]+>?\)""").replace(t, "$1")
    // Backticks are removed but code content is kept. Single * and _ are left alone below, only
    // the paired markers are removed.
    t = Regex("""`+""").replace(t, "")
    t = Regex("""\*\*|__|~~""").replace(t, "")
    // Per line, this strips heading marks, "-#" and one to three ">" when followed by a space.
    t = Regex("""(?m)^(?:#{1,3}|-#|>{1,3}) """).replace(t, "")
    return t.replace('\n', ' ').trim()
}

/**
 * Draws one sound chip inside an inline placeholder. A tap plays the resolved sound, or a Sound
 * built from the two ids when none is found.
 */
@Composable
private fun Soundmoji(vm: AppViewModel, guildId: String, soundId: String) {
    val p = DC.p
    // vm.loadSounds runs again only when guildId changes. The list lookup below recomposes as
    // guildSounds fills.
    LaunchedEffect(guildId) { vm.loadSounds() }
    val list = vm.guildSounds[guildId]
    // The guild's list is searched first, then defaultSounds.
    val snd = list?.firstOrNull { it.id == soundId } ?: vm.defaultSounds.find { it.id == soundId }
    BoxWithConstraints(Modifier.fillMaxSize().clip(RoundedCornerShape(6.dp)).background(p.modSubtle).clickable { playSound(vm, snd ?: Sound(soundId, guildId, "", null, null, 1.0f)) }, contentAlignment = Alignment.Center) {
        // A custom emoji image by id wins, then the emoji name drawn at 80% of the box width from
        // BoxWithConstraints, and otherwise a speaker icon.
        if (snd?.emojiId != null) AsyncImage(model = vm.endpoints.emoji(snd.emojiId), contentDescription = snd.name, modifier = Modifier.fillMaxSize(0.8f))
        else if (snd?.emojiName != null) EmojiImage(snd.emojiName, maxWidth * 0.8f)
        else Icon(Icons.AutoMirrored.Filled.VolumeUp, contentDescription = snd?.name ?: t("Sound"), modifier = Modifier.fillMaxSize(0.75f), tint = p.iconStrong)
    }
}
