/*
 * Lets the user pick the launcher icon from a grid of previews. AppIconPreview builds each round
 * preview by stacking a variant's background and foreground images. AppIconPage keeps the selected
 * id in local state, seeded once from AppIcons.current. A tap on a different entry updates that
 * state, calls AppIcons.set and sets vm.toast, so the highlight moves at once without reading the
 * stored value again.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

@Composable
fun AppIconPreview(variant: AppIcons.Variant, size: Dp, modifier: Modifier = Modifier) {
    Box(modifier.size(size).clip(CircleShape), contentAlignment = Alignment.TopStart) {
        // Both layers are scaled 1.5 times past the box, so the circle clip crops their outer
        // edges; bg is drawn first so fg sits on top.
        Image(painterResource(variant.bg), null, Modifier.fillMaxSize().scale(1.5f))
        Image(painterResource(variant.fg), null, Modifier.fillMaxSize().scale(1.5f))
    }
}

@Composable
fun AppIconPage(vm: AppViewModel) {
    val p = DC.p
    val ctx = LocalContext.current
    // remember keeps this value across recompositions, so AppIcons.current is read only when the
    // page enters composition.
    var selected by remember { mutableStateOf(AppIcons.current(ctx)) }
    Page(t("App Icon"), onBack = { vm.nav.pop() }) {
        Group(note = t("Your home screen may take a moment to show the new icon. Some launchers close the app when it changes.")) {
            // With at most three items per row, five variants would lay out as a row of three and
            // a row of two.
            FlowRow(
                Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 16.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalArrangement = Arrangement.spacedBy(16.dp),
                maxItemsInEachRow = 3
            ) {
                for (v in AppIcons.all) {
                    // Variants are matched to the selection by id, not by object identity.
                    val sel = selected == v.id
                    Column(
                        Modifier.width(96.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .clickable {
                                // A tap on the entry that is already selected does nothing, so no
                                // repeat set call or toast happens.
                                if (!sel) {
                                    selected = v.id
                                    AppIcons.set(ctx, v.id)
                                    vm.toast = t("App icon changed")
                                }
                            }
                            .padding(vertical = 6.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Box(
                            Modifier.size(70.dp).run {
                                // The box is 70dp with 5dp padding, leaving exactly the 60dp
                                // preview; the 3dp selection ring fits inside that padding, so
                                // selecting an icon never shifts the layout.
                                if (sel) this.border(3.dp, p.brand, CircleShape) else this.border(0.dp, p.card, CircleShape)
                            }.padding(5.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            AppIconPreview(v, 60.dp)
                        }
                        // The label's colour and weight follow the selection, matching the ring.
                        Text(t(v.name), color = if (sel) p.header else p.muted,
                            fontSize = 13.sp,
                            fontWeight = if (sel) FontWeight.SemiBold else FontWeight.Normal,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.padding(top = 6.dp))
                    }
                }
            }
        }
    }
}
