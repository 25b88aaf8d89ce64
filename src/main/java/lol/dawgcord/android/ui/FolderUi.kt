package lol.dawgcord.android.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * app-scoped UI signals for the server folder feature, held as compose state
 * in a module singleton.
 */
object FolderUi {
  /**
   * the target of the "add server to folder" sheet; null = closed.
   */
  var addGuild by mutableStateOf<String?>(null)

  /**
   * the folder open in the folder editor; null = closed.
   */
  var editFolder by mutableStateOf<String?>(null)
}
