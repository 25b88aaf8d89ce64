/*
 * Renders the account standing screen from one REST fetch and lets the user open an appeal sheet
 * for a single violation. StandingPage keeps four remembered states: the fetched JSON, a reload
 * counter that keys the fetch effect, a failure flag, and the id of the classification under
 * appeal. Until data arrives the page shows a loading view or a retry button. After that it shows
 * a header, a step track driven by the numeric standing state, and one card per classification.
 * Setting the appeal id opens a sheet that collects a reason and a message, and Submit passes
 * those states to submitStandingAppeal.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.PriorityHigh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.arr
import lol.dawgcord.android.data.int
import lol.dawgcord.android.data.obj
import lol.dawgcord.android.data.objects
import lol.dawgcord.android.data.parseTime
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.plural
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

@Composable
internal fun StandingPage(vm: AppViewModel) {
    val p = DC.p
    // A null value means either not loaded yet or failed. The failed flag tells the two cases
    // apart.
    val data = remember { mutableStateOf<JsonObject?>(null) }
    val reloadTick = remember { mutableStateOf(0) }
    val failed = remember { mutableStateOf(false) }
    val appealing = remember { mutableStateOf<String?>(null) } // classification id under appeal
    // Keyed on reloadTick, so bumping it refetches. A failed fetch sets data to null, and the page
    // offers a retry button that bumps reloadTick.
    LaunchedEffect(reloadTick.value) {
        // Clearing the flag first means a retry shows Loading instead of the retry button while
        // the fetch is in flight, because data is still null from the failed attempt.
        failed.value = false
        // runCatching turns any thrown exception into a failure result. getOrNull then leaves data
        // null, and isFailure raises the flag.
        val r = runCatching { vm.rest.accountStanding() }
        data.value = r.getOrNull()
        failed.value = r.isFailure
    }
    // The content lambda returns early through return@Page while data is null. It shows DButton
    // when the last fetch failed and Loading otherwise, so nothing below that point runs without a
    // JsonObject.
    Page(
        title = t("Account Standing"),
        onBack = { vm.nav.pop() },
        content = {
            val d = data.value ?: return@Page if (failed.value) DButton(t("Retry"), onClick = { reloadTick.value++ }) else Loading()
            val account = d.obj("account_standing")
            val state = account?.int("state") ?: 100
            val activeIndex = standingSteps.indexOfFirst { it.first == state }.coerceAtLeast(0)
            val accent: Color = when (state) {
                // The state defaults to 100 when account_standing or its state is missing, so the
                // page reads all good. An unknown state such as 500 makes indexOfFirst return -1,
                // which is coerced to 0. That marks the first step active while the accent falls
                // through to danger.
                100 -> p.positive
                200 -> Color(0xFFF0B232)
                300 -> Color(0xFFE67E22)
                else -> p.danger
            }
            val uriHandler = LocalUriHandler.current
            val centered = Modifier.fillMaxWidth().padding(top = 24.dp)
            Column(centered, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                // The avatar appears only when vm.me is set. The 104dp circle with 5dp padding
                // leaves 94dp for the avatar, which forms a modStrong ring around it.
                vm.me?.let { me -> Box(Modifier.size(104.dp).clip(CircleShape).background(p.modStrong).padding(5.dp)) { UserAvatar(vm, userId = me.id, size = 94.dp, data = me, showStatus = false, animated = false) } }
                Spacer(Modifier.height(16.dp))
                // The word goes through t() for translation. Any state other than 100 to 400 reads
                // as suspended.
                val word = when (state) { 100 -> "all good"; 200 -> "limited"; 300 -> "very limited"; 400 -> "at risk"; else -> "suspended" }
                Text(
                    buildAnnotatedString {
                        append(t("Your account is "))
                        withStyle(SpanStyle(color = accent, fontWeight = FontWeight.Bold)) { append(t(word)) }
                    },
                    color = p.header, fontSize = 22.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(10.dp))
                Text(
                    if (state == 100) t("Thank you for upholding Dawgcord's Terms of Service and Community Guidelines. If you have a violation, it will appear here.")
                    else t("You broke the Terms of Service or Community Guidelines. Your violations are listed below, with what you can still do."),
                    color = p.muted, fontSize = 15.sp, textAlign = TextAlign.Center, modifier = Modifier.padding(horizontal = 8.dp),
                )
                Row(Modifier.padding(top = 6.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    // runCatching keeps an exception from openUri from escaping the click handler.
                    // The link is built by appending the path to vm.endpoints.web.
                    Text(t("Terms of Service"), color = p.link, fontSize = 14.sp, modifier = Modifier.clip(RoundedCornerShape(6.dp)).clickable { runCatching { uriHandler.openUri(vm.endpoints.web + "/terms") } }.padding(horizontal = 4.dp, vertical = 4.dp))
                    Text(" · ", color = p.muted, fontSize = 14.sp, modifier = Modifier.padding(vertical = 4.dp))
                    Text(t("Community Guidelines"), color = p.link, fontSize = 14.sp, modifier = Modifier.clip(RoundedCornerShape(6.dp)).clickable { runCatching { uriHandler.openUri(vm.endpoints.web + "/guidelines") } }.padding(horizontal = 4.dp, vertical = 4.dp))
                }
                Spacer(Modifier.height(28.dp))

                // Step track: dots joined by lines, labels below
                Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    // The active step gets a 30dp dot, with a check when state is 100 and an
                    // exclamation mark otherwise. Earlier steps get accent dots, and later steps
                    // get smaller grey dots. For example, activeIndex 2 colours dots 0 and 1 and
                    // both connectors leading up to step 2.
                    standingSteps.forEachIndexed { i, _ ->
                        if (i == activeIndex) {
                            Box(Modifier.size(30.dp).clip(CircleShape).background(accent), contentAlignment = Alignment.Center) {
                                Icon(if (state == 100) Icons.Default.Check else Icons.Default.PriorityHigh, null, tint = Color.White, modifier = Modifier.size(18.dp))
                            }
                        } else {
                            val c = if (i < activeIndex) accent else p.modStrong
                            Box(Modifier.size(16.dp).clip(CircleShape).background(c))
                        }
                        // A connector follows every step except the last. It takes the accent only
                        // when it leaves a step before the active one.
                        if (i < standingSteps.lastIndex) {
                            // weight(1f) makes the connectors split the width left over after the
                            // fixed-size dots.
                            Box(Modifier.weight(1f).height(4.dp).padding(horizontal = 4.dp).clip(CircleShape).background(if (i < activeIndex) accent else p.modStrong))
                        }
                    }
                }
                Row(Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    // Each label takes an equal weight(1f) column. trimEnd strips trailing
                    // exclamation marks from the translated label text.
                    standingSteps.forEachIndexed { i, (_, label) ->
                        Text(
                            t(label).trimEnd('!'), color = if (i == activeIndex) accent else p.muted,
                            fontSize = 12.sp, fontWeight = if (i == activeIndex) FontWeight.Bold else FontWeight.Normal,
                            textAlign = TextAlign.Center, modifier = Modifier.weight(1f),
                        )
                    }
                }
                Spacer(Modifier.height(20.dp))
            }

            val cls = d.arr("classifications")?.objects().orEmpty()
            SectionLabel(if (cls.isEmpty()) t("No violations") else plural(cls.size, "%d violation", "%d violations"))
            if (cls.isEmpty()) Text(t("Thanks for following the Community Guidelines."), color = p.muted, fontSize = 14.sp)
            cls.forEach { c ->
                val cid = c.str("id") ?: return@forEach
                // Only classifications with an id reach this card. Ones without an id are skipped,
                // since the review button needs cid to open the sheet.
                Column(
                    Modifier.fillMaxWidth().padding(bottom = 10.dp).clip(RoundedCornerShape(14.dp)).background(p.card).padding(14.dp),
                    verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
                ) {
                    Text(classificationName(c.int("classification_type")), color = p.header, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    // A missing description renders as empty text rather than hiding the line.
                    Text(c.str("description") ?: "", color = p.text, fontSize = 14.sp, modifier = Modifier.padding(top = 4.dp))
                    // The staff note is shown only when the field is present and not blank.
                    c.str("staff_message")?.takeIf { it.isNotBlank() }?.let {
                        Text(t("Note from staff: %s", it), color = p.muted, fontSize = 13.sp, modifier = Modifier.padding(top = 4.dp))
                    }
                    // The expiry line is omitted when parseTime returns null. The comparison uses
                    // the wall clock at composition time, so the text changes from Expires to
                    // Expired only on a later recomposition.
                    parseTime(c.str("max_expiration_time"))?.let { exp ->
                        val txt = if (exp > System.currentTimeMillis()) t("Expires %s", formatDate(exp)) else t("Expired")
                        Text(txt, color = p.muted, fontSize = 12.sp, modifier = Modifier.padding(top = 4.dp))
                    }
                    val appealStatus = c.obj("appeal_status")?.int("status")
                    Spacer(Modifier.height(8.dp))
                    // Status 1 means under review, 2 means upheld and 3 means accepted. A missing
                    // appeal_status, or any other value, shows the button, which stores cid in
                    // appealing and so opens the sheet.
                    when (appealStatus) {
                        1 -> Text(t("Your appeal is being reviewed."), color = p.warning, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                        2 -> Text(t("Your appeal was reviewed and the decision stands."), color = p.danger, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                        3 -> Text(t("Your appeal was accepted. This no longer counts against you."), color = p.positive, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                        else -> DButton(t("Request a Review"), kind = ButtonKind.SECONDARY, fillMaxWidth = true, onClick = { appealing.value = cid })
                    }
                }
            }
        },
    )

    // The sheet exists only while appealing holds an id, and dismissing it clears that id. Because
    // reason and msg are remembered inside this block, they leave composition with the sheet, so
    // reopening starts again at reason 0 and an empty message.
    appealing.value?.let { classificationId ->
        val reason = remember { mutableStateOf(0) }
        val msg = remember { mutableStateOf("") }
        DSheet(onDismiss = { appealing.value = null }) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(t("Why should we review this?"), color = p.header, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                // StandingReasons receives the state holder itself, so the selected reason is
                // written straight into it.
                Group { StandingReasons(reason) }
                Spacer(Modifier.height(12.dp))
                // The message is optional, limited to 1000 characters and shown with at least
                // three lines.
                DTextField(msg.value, { msg.value = it }, placeholder = t("Tell us more (optional)"), singleLine = false, minLines = 3, maxLength = 1000)
                Spacer(Modifier.height(16.dp))
                // Submission runs as a coroutine through vm.launch. It receives the MutableState
                // holders themselves, not their current values, so the call can read and change
                // reason, msg, reloadTick and appealing.
                DButton(t("Submit"), modifier = Modifier.fillMaxWidth(), onClick = {
                    vm.launch { submitStandingAppeal(vm, classificationId, reason, msg, reloadTick, appealing) }
                })
            }
        }
    }
}
