/*
 * Describes a name effect by id and label, defaulting to one colour.
 */
package lol.dawgcord.android.ui

data class NameEffect(val id: Int, val name: String, val colorCount: Int = 1)
