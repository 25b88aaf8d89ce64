/*
 * Three block kinds: text, quotes nesting further blocks, code with optional language.
 */
package lol.dawgcord.android.ui

private sealed interface Block {
    data class Text(val text: String) : Block
    data class Quote(val blocks: List<Block>) : Block
    data class Code(val lang: String?, val code: String) : Block
}
