/*
 * Draws the signed-out landing screen over a vertical blue gradient: the brand block, an optional
 * saved-account list and two pill buttons. The buttons do not navigate here; each passes a mode
 * string, "register" or "login", to the caller's onStart callback. The account list appears only
 * when a view model is supplied and it reports at least one saved account. User-facing copy goes
 * through t, but the brand name and the footer domain are shown as literal text.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC
import lol.dawgcord.android.ui.theme.WithPalette

// Landing screen: the brand header, the saved-account list and the register and log-in buttons.
@Composable
internal fun Landing(onStart: (String) -> Unit, model: AppViewModel? = null) {
    val top = Color(0xFF404EED)
    Box(
        Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(top, Color(0xFF2C3FE7), Color(0xFF261D83))))
    ) {
        // The background Box fills the whole screen, so status-bar and navigation-bar padding are
        // applied to the content column to keep text and buttons clear of the system bars.
        Column(
            Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding()
                .padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // This weight 1f spacer and the weight 1.2f spacer below share the leftover height in
            // a 1:1.2 ratio, which places the brand block slightly above centre. For example,
            // 440dp of spare height gives 200dp above and 240dp below.
            Spacer(Modifier.weight(1f))
            DawgLogo(104.dp)
            Spacer(Modifier.height(20.dp))
            Text("Dawgcord", color = Color.White, fontSize = 40.sp, fontWeight = FontWeight.Black)
            Spacer(Modifier.height(28.dp))
            Text(t("Welcome to Dawgcord"), color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold,
                textAlign = TextAlign.Center)
            Spacer(Modifier.height(10.dp))
            Text(t("Chat, hang out and stay close with your friends and communities."),
                color = Color.White.copy(alpha = 0.85f), fontSize = 16.sp, textAlign = TextAlign.Center)
            Spacer(Modifier.weight(1.2f))
            // Saved accounts to switch into.
            val saved = if (model != null) model.savedAccounts() else emptyList()
            // The model null check lets Kotlin smart-cast the parameter to non-null inside this
            // block, which the AccountRow call and the switchAccount call need.
            if (model != null && saved.isNotEmpty()) {
                Text(t("Continue as"), color = Color.White.copy(alpha = 0.85f), fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(bottom = 8.dp))
                // fillMaxWidth followed by widthIn(max = 480.dp) caps the list width on wide
                // screens, and the buttons below use the same cap so their edges line up.
                Column(
                    Modifier.fillMaxWidth().widthIn(max = 480.dp).clip(RoundedCornerShape(18.dp))
                        .background(Color.White.copy(alpha = 0.14f)),
                ) {
                    saved.forEach { a ->
                        WithPalette(DC.solid) {
                            // Tapping a row switches straight into that account by its userId,
                            // without going through onStart.
                            AccountRow(model, a, false, { model.switchAccount(a.userId) }, null)
                        }
                    }
                }
                Spacer(Modifier.height(16.dp))
            }
            // The Register button has a solid white fill with a dark label, and its bouncy
            // modifier forwards "register" to onStart.
            Box(
                Modifier.fillMaxWidth().widthIn(max = 480.dp).height(50.dp).clip(CircleShape).background(Color.White)
                    .bouncy { onStart("register") },
                contentAlignment = Alignment.Center,
            ) { Text(t("Register"), color = Color(0xFF23272A), fontSize = 16.sp, fontWeight = FontWeight.Bold) }
            Spacer(Modifier.height(12.dp))
            // The Log In button uses a translucent white fill with a white label, and forwards
            // "login" to onStart.
            Box(
                Modifier.fillMaxWidth().widthIn(max = 480.dp).height(50.dp).clip(CircleShape)
                    .background(Color.White.copy(alpha = 0.18f)).bouncy { onStart("login") },
                contentAlignment = Alignment.Center,
            ) { Text(t("Log In"), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold) }
            Spacer(Modifier.height(16.dp))
            Text("chatapp.example", color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp)
        }
    }
}
