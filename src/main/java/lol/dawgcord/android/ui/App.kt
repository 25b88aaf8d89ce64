/*
 * Builds the app's root Compose tree. It shows the auth screen or the signed-in shell depending on
 * whether the view model holds a session, and stacks dialogs and hosts above either one. The
 * signed-in shell puts a NavHost over the home screen and maps each route on its stack to a
 * screen. Bars, banners, sheets and call UI are layered on top in declaration order. State comes
 * from AppViewModel and the DawgcordApp.instance voice and push objects. The theme's saturation is
 * applied to the whole tree as a render effect.
 */
package lol.dawgcord.android.ui

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.RenderEffect
import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asComposeRenderEffect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import lol.dawgcord.android.DawgcordApp
import lol.dawgcord.android.data.Gateway
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.NavHost
import lol.dawgcord.android.ui.nav.Route
import lol.dawgcord.android.ui.theme.DC
import lol.dawgcord.android.ui.theme.DawgcordTheme
import lol.dawgcord.android.ui.theme.WithPalette

/** The app root: routes between the auth flow and the authenticated shell. */
@Composable
fun DawgcordRoot(vm: AppViewModel) {
    DawgcordTheme {
        // saturationFilter comes before background in the chain, so the background colour is drawn
        // inside the filtered layer and is desaturated along with every child.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .saturationFilter(DC.saturation)
                .background(DC.p.background()),
        ) {
            // Exactly one of the two is composed; a null session means the user is signed out.
            if (vm.session == null) AuthScreen(vm) else MainUi(vm)
            // Rendered over everything, including auth.
            ConfirmHost(vm)
            // The guild profile host is composed only while signed in, but the crash report dialog
            // is composed in both states, after the others, so it paints on top.
            if (vm.session != null) GuildProfileHost(vm)
            CrashReportDialog(vm)
        }
    }
}

@Composable
private fun MainUi(vm: AppViewModel) {
    // With an empty stack the handler is disabled, and back falls through to whatever handler lies
    // below it.
    val hasOverlay = vm.nav.stack.isNotEmpty()
    BackHandler(enabled = hasOverlay) {
        // Back on a chat closes the channel; any other route just pops.
        if (vm.nav.top is Route.Chat) closeChannel(vm) else vm.nav.pop()
    }
    Box(Modifier.fillMaxSize()) {
        // The home screen is the base layer; each route pushed on vm.nav is drawn through PageFor.
        NavHost(vm.nav, {}, { HomeScreen(vm) }) { route ->
            PageFor(vm, route)
        }
        // Box children paint in order, so among these overlays the toast host ends up on top and
        // the stale-call bar at the bottom.
        StaleCallBar(vm)
        ConnectionBar(vm)
        InAppBanner(vm)
        Sheets(vm)
        ImageViewer(vm)
        IncomingCall(vm)
        AnswerFromNotification(vm)
        ToastHost(vm)
    }
}

/** Top-level screen for a route. Plain surfaces get a Solid palette when the
 *  theme needs one. */
@Composable
private fun PageFor(vm: AppViewModel, route: Route) {
    // Tiling and plain-ness are tracked separately: Route.Settings with page "theme" gives tiled =
    // true but plain = false, so it keeps the themed palette while still using tiles.
    val settingsTile = route is Route.Settings
    // Settings and its sub-pages (except the theme page) count as plain surfaces.
    val plain = when (route) {
        is Route.Settings -> route.page != "theme"
        is Route.NameStyle, is Route.ServerSettings, is Route.ChannelSettings,
        is Route.Admin, is Route.CreateChannel, is Route.EditProfile, Route.SetStatus,
        Route.Shop, Route.ManageBadges -> true
        else -> false
    }
    // Settings and per-server config screens render their rows as tiles.
    val tiled = settingsTile || route is Route.ServerSettings || route is Route.ChannelSettings
    // The local is provided for every route, including false for non-tiled ones, so a value set by
    // an outer provider does not carry into these pages.
    CompositionLocalProvider(LocalColorTiles provides tiled) {
        // When DC.needsSolid is false, even plain pages render with the current palette.
        if (plain && DC.needsSolid) {
            val spec = DC.spec
            val palette = DC.palette
            // spec and palette are read here so they can serve as remember keys; the solid palette
            // is only re-read from DC when one of them changes.
            val solid = remember(spec, palette) { DC.solid }
            WithPalette(solid) { PageContent(vm, route) }
        } else {
            PageContent(vm, route)
        }
    }
}

@Composable
private fun PageContent(vm: AppViewModel, route: Route) {
    // Object routes are matched by equality and data-carrying routes with is, so every route
    // variant needs its own branch here.
    when (route) {
        is Route.Chat -> ChatScreen(vm, route)
        is Route.ChannelInfo -> ChannelInfoScreen(vm, route)
        Route.Friends -> FriendsScreen(vm)
        Route.AddFriend -> AddFriendScreen(vm)
        is Route.NewDm -> NewDmScreen(vm, route)
        Route.Notifications -> NotificationsScreen(vm)
        Route.You -> YouScreen(vm)
        is Route.Search -> SearchScreen(vm, route)
        is Route.Settings -> SettingsScreen(vm, route)
        is Route.ServerSettings -> ServerSettingsScreen(vm, route)
        is Route.ChannelSettings -> ChannelSettingsScreen(vm, route)
        is Route.CreateChannel -> CreateChannelScreen(vm, route)
        is Route.EditProfile -> EditProfileScreen(vm, route)
        is Route.NameStyle -> NameStyleScreen(vm, route.guildId)
        Route.SetStatus -> SetStatusScreen(vm)
        Route.CreateServer -> CreateServerScreen(vm)
        Route.JoinServer -> JoinServerScreen(vm)
        Route.Discover -> DiscoverScreen(vm)
        Route.AddServer -> ServersHubScreen(vm)
        is Route.Voice -> VoiceScreen(vm, route)
        is Route.Stream -> VoiceScreen(vm, Route.Voice(DawgcordApp.instance.voice.channelId ?: ""))
        is Route.Admin -> AdminScreen(vm, route)
        is Route.Threads -> ThreadsListScreen(vm, route)
        is Route.Events -> EventsScreen(vm, route)
        Route.EditBoard -> EditBoardScreen(vm)
        Route.Shop -> ShopScreen(vm)
        Route.ManageBadges -> ManageBadgesScreen(vm)
    }
}

@Composable
private fun ConnectionBar(vm: AppViewModel) {
    val p = DC.p
    // Only CONNECTING and RECONNECTING count as down; every other gateway state hides the bar.
    val down = vm.connection == Gateway.State.CONNECTING || vm.connection == Gateway.State.RECONNECTING
    // Only show the bar once the link has been down for three seconds.
    val showBar = remember { mutableStateOf(false) }
    // Keyed on down, so each change cancels the running effect. Down for 2 s then back up cancels
    // the 3000 ms delay, and the bar never appears.
    LaunchedEffect(down) {
        if (!down) showBar.value = false
        else { delay(3000); showBar.value = true }
    }
    AnimatedVisibility(
        visible = showBar.value,
        enter = fadeIn() + slideInVertically(),
        exit = fadeOut() + slideOutVertically(),
    ) {
        Box(
            Modifier
                .fillMaxWidth()
                .background(p.brand)
                .statusBarsPadding()
                .padding(vertical = 3.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(t("Connecting…"), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

/**
 * Shown when the gateway still has a voice state for us but no call is live
 * here. Leave clears that voice state; Rejoin joins the channel again.
 */
@Composable
private fun StaleCallBar(vm: AppViewModel) {
    val p = DC.p
    val voice = DawgcordApp.instance.voice
    val me = vm.myVoiceState()
    // Only while connected, and only when the voice state belongs to another session.
    val stale = me != null && !voice.inCall &&
        vm.connection == Gateway.State.CONNECTED &&
        me.sessionId != vm.gateway.currentSessionId
    // Obtained outside AnimatedVisibility so it is remembered in a stable place, not only while
    // the bar is visible.
    val join = rememberVoiceJoin(vm)

    AnimatedVisibility(
        visible = stale,
        enter = fadeIn() + slideInVertically(),
        exit = fadeOut() + slideOutVertically(),
    ) {
        // During the exit animation the content can recompose after the voice state is gone; it
        // then draws nothing instead of dereferencing null.
        me ?: return@AnimatedVisibility
        val channel = vm.channelById(me.channelId)
        Row(
            Modifier
                .fillMaxWidth()
                .background(p.positive)
                .statusBarsPadding()
                .padding(horizontal = 12.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Label suffix: a DM shows its title, a channel named general shows " · #general", a
            // null name gives " · #", and an unknown channel gives no suffix.
            Text(
                t("You're still in a call%s", channel?.let { " · " + (if (it.isDm) it.title else "#" + (it.name ?: "")) } ?: ""),
                modifier = Modifier.weight(1f),
                color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                maxLines = 1,
            )
            Text(
                t("Leave"),
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .clickable {
                        // Re-send the stale voice state, then clear it.
                        vm.gateway.voiceState(me.guildId, me.channelId, true, true)
                        vm.gateway.voiceState(null, null, false, false)
                    }
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold,
            )
            // Rejoin is offered only when the channel is known locally, because join needs the
            // channel object, not just its id.
            if (channel != null) {
                Text(
                    t("Rejoin"),
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color.White)
                        .clickable { join(channel, false) }
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                    color = p.positive, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

/** Slide-down banner for in-app notifications. */
@Composable
private fun InAppBanner(vm: AppViewModel) {
    val p = DC.p
    val push = DawgcordApp.instance.push
    val banner = push.banner
    // Visibility follows push.banner directly: any non-null banner slides in and null slides it
    // out.
    AnimatedVisibility(
        visible = banner != null,
        enter = slideInVertically(initialOffsetY = { -it }) + fadeIn(),
        exit = slideOutVertically(targetOffsetY = { -it }) + fadeOut(),
    ) {
        // Same guard as the call bar: during the exit animation the banner may already be null.
        val b = banner ?: return@AnimatedVisibility
        // Keyed on the banner, so a new banner gets a fresh handler that targets its own channel
        // and message instead of a stale one.
        val onClick = remember(push, vm, b) {
            {
                // The banner is dismissed first and then the channel is opened at the banner's
                // message.
                push.dismissBanner()
                openChannelById(vm, b.channelId, b.messageId)
            }
        }
        Row(
            Modifier
                .statusBarsPadding()
                .padding(horizontal = 12.dp, vertical = 8.dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(p.surfaceHighest)
                .clickable(onClick = onClick)
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Avatar(b.avatar, b.title, 40.dp)
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text(b.title, color = p.header, fontSize = 14.sp, fontWeight = FontWeight.Bold,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(b.body, color = p.text, fontSize = 14.sp,
                    maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

/** Applies a saturation-matrix colour filter to the whole composition (API 31+);
 *  no-op at full saturation or on older APIs. */
private fun Modifier.saturationFilter(saturation: Float): Modifier {
    // Values of 0.999 and above count as full saturation and skip the extra layer; RenderEffect
    // only exists from API 31 (S), so older devices render unfiltered.
    if (saturation >= 0.999f || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return this
    return this.graphicsLayer {
        // Values above 1 already returned early, so the clamp only affects negatives: -0.2 becomes
        // 0, which setSaturation turns into full greyscale.
        val m = ColorMatrix().apply { setSaturation(saturation.coerceIn(0f, 1f)) }
        // The Android platform effect is converted to a Compose RenderEffect, so it applies to
        // everything drawn in this layer.
        renderEffect = RenderEffect
            .createColorFilterEffect(ColorMatrixColorFilter(m))
            .asComposeRenderEffect()
    }
}
