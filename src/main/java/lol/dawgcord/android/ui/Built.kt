package lol.dawgcord.android.ui

import androidx.compose.ui.text.AnnotatedString

// block-level paragraph: inline text plus the spoiler-span count and emoji/sound tables
internal class Built(
    val text: AnnotatedString,
    val spoilers: Int,
    // custom emoji key -> image URL
    val emojis: Map<String, String>,
    // unicode emoji -> twemoji URL
    val twemoji: Map<String, String>,
    // soundboard clip key -> pair of strings describing the clip
    val sounds: Map<String, Pair<String, String>>,
)
