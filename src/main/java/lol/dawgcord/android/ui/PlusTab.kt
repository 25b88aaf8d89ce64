/*
 * File-private set of five tabs: photos, poll, apps, thread and files.
 */
package lol.dawgcord.android.ui

private enum class PlusTab { PHOTOS, POLL, APPS, THREAD, FILES }
