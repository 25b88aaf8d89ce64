/*
 * Returns null as the content type for every member row it receives.
 */
package lol.dawgcord.android.ui

object MemberListNullContentType {
    operator fun invoke(row: MemberRow): Any? = null
}
