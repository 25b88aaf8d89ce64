/*
 * Enumerates five button styles as bare constants carrying no data.
 */
package lol.dawgcord.android.ui

enum class ButtonKind { PRIMARY, SECONDARY, DANGER, SUCCESS, GHOST }
