/*
 * Turns a per-item key function into one that takes an index into list.
 */
package lol.dawgcord.android.ui

private class ItemKeyLambda(
    private val key: Function1<Any?, Any>,
    private val list: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(
        index: Int,
    ) = key(list[index])
}
