/*
 * Runs WhatsNewUi.check for the view model with force set to true.
 */
package lol.dawgcord.android.ui

private suspend fun checkWhatsNew(vm: AppViewModel) {
    WhatsNewUi.check(vm, force = true)
}
