/*
 * Renders emoji as remotely loaded Twemoji images in Compose. A standalone emoji image switches to
 * a text glyph if loading fails, and a text composable turns emoji runs into inline image slots.
 * Both use the Twemoji helper to split text and build image URLs, and Coil's AsyncImage loads the
 * images. Split runs and derived structures are remembered per input, so they are rebuilt only
 * when the text changes.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import coil.compose.AsyncImage

/**
 * A single emoji drawn as a Twemoji image. Large sizes use the SVG asset by default.
 * If loading fails, the emoji is drawn as plain text scaled to the box instead.
 */
@Composable
fun EmojiImage(
    emoji: String,
    size: Dp,
    modifier: Modifier = Modifier,
    svg: Boolean = size > 40.dp,
) {
    // Keyed on emoji so a failure for one emoji is forgotten when this call site later shows a
    // different emoji.
    var failed by remember(emoji) { mutableStateOf(false) }
    if (failed) {
        Box(modifier.size(size), contentAlignment = Alignment.Center) {
            // For example, a 48.dp box gives 39.36.dp, and converting through the current density
            // keeps the glyph at that size inside the box.
            val fontSize = with(LocalDensity.current) { (size * 0.82f).toSp() }
            // Setting lineHeight equal to fontSize stops extra line spacing from pushing the glyph
            // off centre.
            Text(emoji, fontSize = fontSize, lineHeight = fontSize)
        }
    } else {
        // Setting failed in onError recomposes this call into the text branch above.
        AsyncImage(
            model = if (svg) Twemoji.svgUrl(emoji) else Twemoji.url(emoji),
            contentDescription = emoji,
            modifier = modifier.size(size),
            onError = { failed = true },
        )
    }
}

/**
 * Text that renders emoji as Twemoji images. Fast path: if there are no emoji runs, it's plain Text.
 * Otherwise it builds an inline-content map of `tw:<codepoints>` -> Twemoji image slots at ~1.2em.
 */
@Composable
fun TwemojiText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    fontStyle: FontStyle? = null,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
    textAlign: TextAlign? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    style: TextStyle = TextStyle.Default,
) {
    // Each run pairs a piece of text with a flag that is true when that piece is an emoji.
    val runs = remember(text) { Twemoji.split(text) }
    val hasEmoji = runs.any { it.second }
    if (!hasEmoji) {
        Text(
            text = text,
            modifier = modifier,
            color = color,
            fontSize = fontSize,
            fontStyle = fontStyle,
            fontWeight = fontWeight,
            textAlign = textAlign,
            lineHeight = lineHeight,
            overflow = overflow,
            maxLines = maxLines,
            style = style,
        )
        // Returning here skips building the annotated string and the inline map when there is no
        // emoji.
        return
    }
    val annotated = remember(runs) {
        buildAnnotatedString {
            // Each emoji run becomes an inline-content marker keyed by "tw:" plus its code, with
            // the emoji itself as alternate text. Other runs are appended unchanged.
            runs.forEach { (s, isEmoji) ->
                if (isEmoji) appendInlineContent("tw:" + Twemoji.code(s), s) else append(s)
            }
        }
    }
    // Every slot is 1.2em square, so it scales with the resolved font size.
    val placeholder = Placeholder(1.2.em, 1.2.em, PlaceholderVerticalAlign.TextCenter)
    val inline = remember(runs) {
        // Keys are built the same way as the markers above, so every marker has an entry. A
        // repeated emoji maps to one key.
        runs.filter { it.second }.associate { (e, _) ->
            "tw:" + Twemoji.code(e) to InlineTextContent(placeholder) {
                // Inline slots always use the non-SVG URL and fill the whole placeholder.
                AsyncImage(model = Twemoji.url(e), contentDescription = e, modifier = Modifier.fillMaxSize())
            }
        }
    }
    // Text draws each inline entry's composable at the matching marker.
    Text(
        text = annotated,
        modifier = modifier,
        color = color,
        fontSize = fontSize,
        fontStyle = fontStyle,
        fontWeight = fontWeight,
        textAlign = textAlign,
        lineHeight = lineHeight,
        overflow = overflow,
        maxLines = maxLines,
        inlineContent = inline,
        style = style,
    )
}
