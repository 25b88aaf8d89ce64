/*
 * Key function that returns null for any item it receives.
 */
package lol.dawgcord.android.ui

object ReportsNoKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
