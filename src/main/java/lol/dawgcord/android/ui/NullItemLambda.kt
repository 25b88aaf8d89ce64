/*
 * A per-item function that ignores its argument and always returns null.
 */
package lol.dawgcord.android.ui

private object NullItemLambda : Function1<Any?, Nothing?> {
    override fun invoke(
        item: Any?,
    ) = null
}
