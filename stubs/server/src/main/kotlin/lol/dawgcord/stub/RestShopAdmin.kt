// Part of the stand-in chat server for local runs and tests (not the real service).
// The collectibles shop (catalogue seeded by StubServer.addProduct, purchases per user) and the instance staff routes under /admin.
package lol.dawgcord.stub

import kotlinx.serialization.json.*

fun State.owned(u: User): List<String> = (u.misc["purchases"] as? JsonArray).strs()
fun State.staffRoles(u: User): List<String> = (u.misc["roles"] as? JsonArray).strs()

/** PATCH /users/@me cosmetics: only collectibles the user owns can be worn (null takes one off). */
fun State.equipCollectibles(u: User, b: JsonObject) {
  fun item(k: String): JsonObject? {
    val sku = b.s(k) ?: return null
    if (sku !in owned(u)) bad(k, "You don't own this collectible.")
    val p = products[sku] ?: unknown("SKU", 10013)
    return p.a("items").objs().firstOrNull() ?: p
  }
  if ("avatar_decoration_sku_id" in b) u["avatar_decoration_data"] = item("avatar_decoration_sku_id")?.let { obj("asset" to it.s("asset"), "sku_id" to b.s("avatar_decoration_sku_id")) }
  if ("nameplate_sku_id" in b) u["collectibles"] = item("nameplate_sku_id")?.let { obj("nameplate" to obj("asset" to it.s("asset"), "sku_id" to b.s("nameplate_sku_id"), "palette" to it.s("palette"))) }
  if ("profile_frame_sku_id" in b) u.profile["collectibles"] = (item("profile_frame_sku_id")?.let { listOf(obj("sku_id" to b.s("profile_frame_sku_id"), "type" to 3)) } ?: emptyList<JsonObject>()).js()
  if ("profile_effect_id" in b) { val e = item("profile_effect_id"); u.profile["profile_effect"] = (e?.let { obj("id" to b.s("profile_effect_id")) }).js() }
}

fun State.shopAdminRoutes(r: Router) {
  r.on("GET /collectibles-shop") {
    val cats = products.values.groupBy { it.s("category_sku_id") }
    // shop_blocks is always an empty list in this stub, so the whole catalogue reaches the client
    // only through categories; the real shop also fills shop_blocks.
    obj("shop_blocks" to NONE, "categories" to cats.map { (c, ps) -> obj("sku_id" to c, "name" to ps.first().s("category_name"), "products" to ps) })
  }
  r.on("GET /users/@me/collectibles-purchases") { owned(me).mapNotNull { products[it] } }
  r.on("PUT /users/@me/claim-premium-collectibles-product") {
    val p = products[o.s("sku_id")] ?: unknown("SKU", 10013)
    if ((me.int("premium_type") ?: 0) == 0) fail(403, 0, "A premium subscription is needed to claim this.")
    me.misc["purchases"] = (owned(me) + p.s("sku_id")!!).distinct().js(); null
  }

  // Instance staff: any account with instance roles; "admin" reaches every area.
  fun Call.staff(area: String) { val rs = staffRoles(me); if ("admin" !in rs && area !in rs) denied() }
  fun adminUser(u: User) = obj("id" to u.id, "username" to u.username, "global_name" to u["global_name"], "avatar" to u["avatar"],
    "email" to u.email, "disabled" to u.disabled, "bot" to u.bool("bot"), "roles" to staffRoles(u))
  fun adminGuild(g: Guild) = obj("id" to g.id, "name" to g.name, "icon" to g["icon"], "description" to g["description"],
    "member_count" to g.members.size, "channel_count" to chans.values.count { it.guildId == g.id }, "owner" to pub(g.ownerId))
  r.on("GET /admin/counts") { staff("users"); obj("users" to users.size, "guilds" to guilds.size) }
  r.on("GET /admin/users") {
    staff("users")
    val q = q("query").orEmpty().trim()
    users.values.filter { u -> q.isEmpty() || u.id == q || u.username.contains(q, true) || u["global_name"]?.contains(q, true) == true || u.email?.contains(q, true) == true }
      .filter { when (q("filter")) { "staff" -> staffRoles(it).isNotEmpty(); "disabled" -> it.disabled; "bots" -> it.bool("bot"); else -> true } }
      .let { obj("users" to it.map(::adminUser)) }
  }
  r.on("GET /admin/users/:u") {
    staff("users"); val u = user(p("u"))
    adminUser(u) + obj("bio" to u.profile["bio"], "flags" to 0, "badge_ids" to heldBadges(u).map { it.s("id") }, "created_at" to iso(idTime(u.id)), "account_standing" to (u.misc["standing"] ?: 100.js()),
      "guilds" to guilds.values.filter { u.id in it.members }.map { obj("id" to it.id, "name" to it.name, "icon" to it["icon"]) })
  }
  r.on("GET /admin/users/:u/standing") {
    staff("users"); val u = user(p("u"))
    obj("account_standing" to obj("state" to (u.misc["standing"] ?: 100.js())), "classifications" to (u.misc["violations"] ?: NONE))
  }
  r.on("PATCH /admin/users/:u") {
    staff("users"); val u = user(p("u"))
    o.b("disabled")?.let { u.disabled = it; if (it) revokeTokens(u.id) }
    o.i("account_standing")?.let { u.misc["standing"] = it.js() }
    o.a("badge_ids")?.strs()?.let { ids -> val hidden = heldBadges(u).filter { it.b("hidden") == true }.map { it.s("id") }
      u.misc["badges"] = JsonArray(ids.filter { it in badges }.map { obj("id" to it, "hidden" to (it in hidden)) }) }
    adminUser(u)
  }
  r.on("POST /admin/users/:u/violations") {
    staff("users"); val u = user(p("u"))
    val d = o.s("description")?.trim()?.ifEmpty { null } ?: req("description")
    val v = obj("id" to Ids.next(), "classification_type" to o.i("classification_type"), "name" to "Violation", "description" to d,
      "flagged_str" to iso(), "expires_at" to o.i("expires_in_days")?.let { iso(now() + it * 86_400_000L) })
    u.misc["violations"] = JsonArray((u.misc["violations"] as? JsonArray).orEmpty() + v); v
  }
  r.on("POST /admin/users/:u/sessions/logout") { staff("users"); revokeTokens(user(p("u")).id); null }
  r.on("GET /admin/badges") { staff("badges"); obj("badges" to badges.values.map { b -> b + obj("holders" to users.values.count { u -> heldBadges(u).any { it.s("id") == b.s("id") } }) }) }
  r.on("GET /admin/guilds") {
    staff("guilds"); val q = q("query").orEmpty().trim()
    obj("guilds" to guilds.values.filter { q.isEmpty() || it.id == q || it.name.contains(q, true) }.map(::adminGuild))
  }
  r.on("GET /admin/guilds/:g") { staff("guilds"); adminGuild(guild(p("g"))) }
  r.on("DELETE /admin/guilds/:g") { staff("guilds"); deleteGuild(guild(p("g"))); null }
}
