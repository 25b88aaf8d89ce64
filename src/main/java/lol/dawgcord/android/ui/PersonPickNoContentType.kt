/*
 * Content-type function that ignores its argument and always returns null.
 */
package lol.dawgcord.android.ui

private object PersonPickNoContentType : (Any?) -> Any?

    by { _ -> null }
