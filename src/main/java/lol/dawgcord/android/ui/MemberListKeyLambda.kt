/*
 * Turns a per-row key function into a key lookup by index into items.
 */
package lol.dawgcord.android.ui

class MemberListKeyLambda(
    private val key: (MemberRow) -> Any,
    private val items: List<MemberRow>,
) {
    operator fun invoke(i: Int): Any = key(items[i])
}
