/*
 * Plain holder for a pending connection's type, code and state.
 */
package lol.dawgcord.android.ui

data class PendingConnection(val type: String, val code: String, val state: String)
