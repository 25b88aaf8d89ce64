/*
 * A one-argument function that ignores its input and always returns null.
 */
package lol.dawgcord.android.ui

private class NullItemKey : (Any?) -> Any? {
    override operator fun invoke(it: Any?): Any? = null
}
