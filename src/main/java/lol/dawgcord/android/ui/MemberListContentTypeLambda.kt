/*
 * Turns a per-row content-type function into a lookup by index into items.
 */
package lol.dawgcord.android.ui

class MemberListContentTypeLambda(
    private val contentType: (MemberRow) -> Any?,
    private val items: List<MemberRow>,
) {
    operator fun invoke(i: Int): Any? = contentType(items[i])
}
