/*
 * Adapts a per-item content-type function so it can be looked up by index in list.
 */
package lol.dawgcord.android.ui

private class ItemContentTypeLambda(
    private val contentType: Function1<Any?, Any?>,
    private val list: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(
        index: Int,
    ) = contentType(list[index])
}
