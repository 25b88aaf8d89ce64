/*
 * Renders the current bio text as markdown at 14 sp, using an MdContext built from vm and gid.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.sp

class EditProfileBioMarkdown(
    private val bio: MutableState<String>,
    private val vm: AppViewModel,
    private val gid: String
) {
    @Composable
    operator fun invoke() {
        val text = bio.value
        // remember has no keys, so the first MdContext is kept even if vm or gid later change.
        val context = remember { MdContext(vm, gid) }
        MarkdownText(text, ctx = context, fontSize = 14.sp)
    }
}
