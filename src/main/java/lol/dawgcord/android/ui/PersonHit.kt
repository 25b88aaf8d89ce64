/*
 * Plain holder for a person hit's id, name, handle and section.
 */
package lol.dawgcord.android.ui

internal class PersonHit(val id: String, val name: String, val handle: String, val section: String)
