/*
 * Callback that plays its stored sound through playSound with its view model.
 */
package lol.dawgcord.android.ui

import lol.dawgcord.android.data.Sound

internal class PlaySoundAction(
    private val vm: AppViewModel,
    private val sound: Sound,
) : Function0<Unit> {
    override fun invoke() {
        playSound(vm, sound)
    }
}
