package lol.dawgcord.android.i18n

/**
 * Hungarian translation table, keyed by the English source text. This section
 * holds the strings for the server, template, AutoMod, sticker and webhook screens.
 */
class Hungarian {

    /**
     * Writes this section's entries into the caller's map and returns nothing. A key already in
     * the map is overwritten, so if the same English text were added twice, the later assignment
     * would win.
     */
    private fun part12(m: HashMap<String, String>) {
        // Each key must match the English text character for character, including case,
        // punctuation and apostrophes. If the source string is reworded anywhere, its entry here
        // stops matching until the key is updated too.
        m["Add a rule"] = "Szabály hozzáadása"
        m["All messages will be filtered for sensitive image-based media."] = "Minden üzenetben szűrjük az érzékeny képeket és videókat."
        m["Announcement channels from other servers that post into this one. Follow a channel from its announcement messages."] = "Más szerverek hírcsatornái, amelyek ide is posztolnak. Egy csatornát a közleményeinél tudsz követni."
        m["Announcements from other servers"] = "Közlemények más szerverekről"
        m["App removed"] = "Alkalmazás eltávolítva"
        m["Apps added to this server"] = "A szerverhez adott alkalmazások"
        m["Authentication code"] = "Hitelesítő kód"
        // The value equals the key, so the feature name stays untranslated.
        m["AutoMod"] = "AutoMod"
        m["AutoMod rule"] = "AutoMod-szabály"
        m["Automated messages and updates"] = "Automatikus üzenetek és frissítések"
        m["Block commonly flagged words"] = "Gyakran jelentett szavak tiltása"
        m["Block mention spam"] = "Említésspam tiltása"
        m["Block messages that look like spam"] = "A spamnek tűnő üzenetek tiltása"
        m["Block messages with too many mentions"] = "A túl sok említést tartalmazó üzenetek tiltása"
        m["Block messages with words you choose"] = "Az általad megadott szavakat tartalmazó üzenetek tiltása"
        m["Block suspected spam"] = "Gyanús spam tiltása"
        m["Block words in member profile names"] = "Szavak tiltása a tagok profilnevében"
        m["Boost Progress Bar"] = "Boost-folyamatjelző"
        m["Bots and Apps"] = "Botok és alkalmazások"
        m["Channels Followed"] = "Követett csatornák"
        m["Channels and channel topics"] = "Csatornák és csatornatémák"
        m["Choose if server members can share image-based media detected by sensitive content filters. This applies to channels that are not age-restricted."] = "Válaszd ki, megoszthatnak-e a tagok olyan képeket és videókat, amelyeket a szűrő érzékenynek talál. Ez a nem korhatáros csatornákra vonatkozik."
        m["Community Settings"] = "Közösségi beállítások"
        m["Community Updates Channel"] = "Közösségi frissítések csatornája"
        m["Custom keyword filter"] = "Egyéni kulcsszószűrő"
        m["Default server settings"] = "Alapértelmezett szerverbeállítások"
        // Every %s or %d in a key is matched by the same specifier in its value. Whatever fills
        // the English placeholders then fills the Hungarian one too. Hungarian word order may move
        // the placeholder, as it sits after the colon here.
        m["Delete %s?"] = "Törlöd ezt: %s?"
        m["Delete Rule"] = "Szabály törlése"
        m["Delete Sticker"] = "Matrica törlése"
        m["Delete Template"] = "Sablon törlése"
        m["Disable"] = "Kikapcsolás"
        m["Disable Community"] = "Közösség kikapcsolása"
        m["Do not filter"] = "Nincs szűrés"
        // Every "2FA" key uses the spelled-out Hungarian term "kétlépcsős azonosítás" rather than
        // the abbreviation, so related screens read the same way.
        m["Enable 2FA Requirement"] = "Kétlépcsős azonosítás megkövetelése"
        m["Everyone else sees your avatar, banner, names, server tag, account age and what you have in common, but not your bio, pronouns, badges, connections, widgets or wishlist."] = "Mindenki más látja a profilképed, a bannered, a neveid, a szervercímkéd, a fiókod korát és a közös dolgaitokat, de a bemutatkozásod, a névmásaid, a jelvényeid, a kapcsolataid, a widgetjeid és a kívánságlistád nem."
        m["Filter messages from all members"] = "Minden tag üzeneteinek szűrése"
        m["Filter messages from server members without roles"] = "A rang nélküli tagok üzeneteinek szűrése"
        m["Friends & All Servers"] = "Barátok és minden szerver"
        m["Friends & Small Servers Only"] = "Csak barátok és kis szerverek"
        m["Friends Only"] = "Csak barátok"
        m["Generate Template"] = "Sablon létrehozása"
        m["High"] = "Magas"
        m["Highest"] = "Legmagasabb"
        m["Insults, slurs and sexual content"] = "Sértések, gyalázkodás és szexuális tartalom"
        m["Keep members from using these words in their names"] = "A tagok nem használhatják ezeket a szavakat a nevükben"
        m["Keywords"] = "Kulcsszavak"
        m["Low"] = "Alacsony"
        m["Medium"] = "Közepes"
        m["Members of the server must meet the following criteria before they can send messages in text channels or start a direct message. If a member has an assigned role, this does not apply."] = "A tagoknak az alábbi feltételeknek kell megfelelniük, mielőtt üzenetet küldhetnek a szöveges csatornákban vagy közvetlen üzenetet kezdhetnek. Ha egy tagnak van rangja, ez rá nem vonatkozik."
        m["Members or bots"] = "Tagok vagy botok"
        m["Mention limit"] = "Említések legnagyobb száma"
        m["Messages from members without a role will be filtered."] = "A rang nélküli tagok üzeneteit szűrjük."
        m["Messages or any content"] = "Üzenetek vagy bármilyen tartalom"
        // The 10-minute figure sits literally in both key and value. If the rule's duration
        // changes, both strings must change together, or the lookup misses.
        m["Must also be a member of this server for longer than 10 minutes."] = "Emellett legalább 10 perce tagja kell legyen a szervernek."
        // Same as above for the 5-minute registration age.
        m["Must also be registered for longer than 5 minutes."] = "Emellett legalább 5 perce regisztrált kell legyen."
        m["Must have a verified email on their account."] = "Megerősített e-mail-címmel kell rendelkeznie."
        m["Must have a verified phone on their account."] = "Megerősített telefonszámmal kell rendelkeznie."
        m["No apps in this server yet"] = "Ezen a szerveren még nincs alkalmazás"
        m["No messages will be filtered."] = "Nem szűrünk üzeneteket."
        m["Only your friends see your full profile."] = "Csak a barátaid látják a teljes profilodat."
        m["Please select the channel that hosts your rules. This channel will by default start from the top and will feature a special header."] = "Válaszd ki a szabályokat tartalmazó csatornát. Ez a csatorna felülről indul, és külön fejlécet kap."
        m["Posts in %s"] = "Ide posztol: %s"
        m["Primary Language"] = "Elsődleges nyelv"
        m["Private Profile"] = "Privát profil"
        m["Profile Privacy"] = "Profil adatvédelme"
        m["Prompt members to reply to welcome messages with a sticker."] = "A tagok matricával válaszolhatnak az üdvözlő üzenetekre."
        m["Related Emoji"] = "Kapcsolódó emoji"
        // "a(z)" covers both forms of the Hungarian article. The right form depends on the first
        // sound of the inserted name, which is not known ahead of time.
        m["Remove %s from this server? Its commands and bot leave too."] = "Eltávolítod a(z) %s alkalmazást a szerverről? A parancsai és a botja is távozik."
        m["Remove 2FA Requirement"] = "A kétlépcsős azonosítás követelményének kikapcsolása"
        m["Remove App"] = "Alkalmazás eltávolítása"
        m["Require 2FA for moderator actions"] = "Kétlépcsős azonosítás megkövetelése a moderátori műveletekhez"
        m["Roles and permissions"] = "Rangok és jogosultságok"
        m["Rule created"] = "Szabály létrehozva"
        m["Rule deleted"] = "Szabály törölve"
        m["Rules"] = "Szabályok"
        m["Rules Channel"] = "Szabályzat csatornája"
        m["Safety Notifications Channel"] = "Biztonsági értesítések csatornája"
        m["Security"] = "Biztonság"
        m["Send a message when someone boosts this server."] = "Üzenet küldése, ha valaki boostolja a szervert."
        m["Send a random welcome message when someone joins this server."] = "Véletlenszerű üdvözlő üzenet küldése, ha valaki csatlakozik."
        m["Send helpful tips for server setup."] = "Hasznos tippek küldése a szerver beállításához."
        m["Sensitive content filters"] = "Érzékenytartalom-szűrők"
        m["Separate words with commas, use * as a wildcard"] = "Vesszővel válaszd el a szavakat, a * bármit helyettesít"
        m["Server Profile"] = "Szerverprofil"
        m["Server Template"] = "Szerversablon"
        m["Servers are shown first in search and recommendations to people who speak the selected language."] = "A szervert előrébb mutatjuk a keresésben és az ajánlásokban azoknak, akik a kiválasztott nyelvet beszélik."
        m["Set up AutoMod to keep your server clean: it blocks messages with keywords, spam and mass mentions before anyone sees them."] = "Az AutoMod tisztán tartja a szervert: a kulcsszavas, spam- és tömeges említéses üzeneteket még azelőtt letiltja, hogy bárki látná őket."
        m["Show Boost progress bar"] = "Boost-folyamatjelző megjelenítése"
        m["Shows how close this server is to the next Boost level, under the server name in the channel list."] = "A csatornalistában a szerver neve alatt mutatja, milyen közel van a szerver a következő Boost-szinthez."
        m["Sticker Name"] = "Matrica neve"
        m["Sticker added"] = "Matrica hozzáadva"
        m["Sticker deleted"] = "Matrica törölve"
        // The value keeps a single %s, matching the key, even though the Hungarian sentence is
        // built differently.
        m["Stop posting %s here?"] = "Ne posztoljon ide többé: %s?"
        m["Sync Template"] = "Sablon szinkronizálása"
        m["Template Description"] = "Sablon leírása"
        m["Template Link"] = "Sablon linkje"
        m["Template Title"] = "Sablon címe"
        m["Template created"] = "Sablon létrehozva"
        m["Template deleted"] = "Sablon törölve"
        m["Template synced"] = "Sablon szinkronizálva"
        m["Templates will copy"] = "A sablon átmásolja"
        m["Templates will not copy"] = "A sablon nem másolja át"
        m["That code didn't work."] = "Ez a kód nem működött."
        m["The template link stops working. Servers made from it stay."] = "A sablon linkje nem fog többé működni. A belőle készült szerverek megmaradnak."
        m["This is the channel where the instance will send relevant updates for Community admins and moderators. As some info might be sensitive, we recommend selecting a role-restricted channel."] = "Ide küldi a szerver a közösség adminjainak és moderátorainak szóló frissítéseket. Mivel ezek érzékenyek lehetnek, rangra korlátozott csatornát javaslunk."
        m["This is the channel where the instance will send you important safety updates about your server. As some info might be sensitive, we recommend selecting a role-restricted channel."] = "Ide küldi a szerver a szervered fontos biztonsági értesítéseit. Mivel ezek érzékenyek lehetnek, rangra korlátozott csatornát javaslunk."
        m["This option is not available for Community Servers."] = "Ez a lehetőség közösségi szervereken nem érhető el."
        m["This setting can only be changed by the server owner if they have 2FA enabled on their account."] = "Ezt a beállítást csak a szerver tulajdonosa módosíthatja, és csak ha be van kapcsolva a kétlépcsős azonosítása."
        m["This will remove specific features for Community Servers, like Server Discovery and Server Insights."] = "Ezzel megszűnnek a közösségi szerverek funkciói, például a szerverfelfedezés és a szerverstatisztikák."
        m["Unfollow"] = "Követés leállítása"
        m["Unfollowed"] = "Követés leállítva"
        m["Unrestricted"] = "Nincs korlátozás"
        m["Up to %s mentions"] = "Legfeljebb %s említés"
        m["Upload Sticker"] = "Matrica feltöltése"
        // The formats and the 512 KB limit are repeated inside the value. A change to the English
        // key needs the same change here.
        m["Upload stickers that anyone can use in this server. Stickers are PNG, APNG, GIF or Lottie files up to 512 KB."] = "Tölts fel matricákat, amelyeket a szerveren bárki használhat. A matrica PNG, APNG, GIF vagy Lottie fájl lehet, legfeljebb 512 KB."
        m["Verification Level"] = "Ellenőrzési szint"
        m["Webhook created"] = "Webhook létrehozva"
        m["Webhook deleted"] = "Webhook törölve"
        m["Webhooks are an easy way to get automated messages and data updates sent to a text channel in the server."] = "A webhookokkal automatikus üzeneteket és adatfrissítéseket küldhetsz a szerver egy szöveges csatornájába."
        m["What can people do in this server?"] = "Mit lehet csinálni ezen a szerveren?"
        m["When enabled, this requires members with moderation powers to have two-factor authentication enabled on their account in order to take moderation actions (e.g. kick, ban, and delete message). This can help prevent malicious people who compromise a mod or admin's account from taking destructive actions."] = "Ha be van kapcsolva, a moderátori jogú tagoknak kétlépcsős azonosítással kell rendelkezniük ahhoz, hogy moderálhassanak (például kirúgjanak, kitiltsanak vagy üzenetet töröljenek). Így ha valaki megszerzi egy moderátor vagy admin fiókját, nem tud kárt tenni."
        m["When enabled, your server's profile information will only be visible to members who have already joined the server. Members' server tags still show to everyone."] = "Ha be van kapcsolva, a szerverprofil adatait csak a már csatlakozott tagok látják. A tagok szervercímkéje továbbra is mindenkinek látszik."
        m["You aren't following any channels"] = "Nem követsz egy csatornát sem"
        m["You have unsynced changes. Update the channels, roles and permissions in your template by syncing."] = "Vannak nem szinkronizált változtatásaid. Szinkronizálással frissítheted a sablon csatornáit, rangjait és jogosultságait."
        m["Your friends and everyone in your servers see your full profile."] = "A barátaid és a szervereid minden tagja látja a teljes profilodat."
        // The 200-member threshold appears in both texts and must stay the same in each.
        m["Your friends and people in servers with 200 members or fewer see your full profile."] = "A barátaid és a legfeljebb 200 tagú szervereid tagjai látják a teljes profilodat."
        m["Your server icon, Boosts, or other perks"] = "A szerver ikonja, a boostok és más előnyök"
        // The singular and plural keys share one value. A Hungarian noun after a numeral stays
        // singular, for example "1 matrica" and "5 matrica". Both keys are still needed because
        // lookup goes by whichever English form was picked for the count.
        m["%d Sticker"] = "%d matrica"
        m["%d Stickers"] = "%d matrica"
        // Same pattern as the sticker pair: both English forms map to the singular "kulcsszó".
        m["%d keyword"] = "%d kulcsszó"
        m["%d keywords"] = "%d kulcsszó"
        // This entry is out of alphabetical order. Order in a HashMap has no effect on lookup, so
        // it only matters for finding entries by eye.
        m["A server template is an easy way to share your server setup and help anyone create a server instantly. When someone uses your template link, they create a new server pre-filled with the same channels, roles, permissions and settings as yours."] = "A szerversablonnal könnyen megoszthatod a szervered felépítését, és bárki azonnal létrehozhat egy ugyanilyet. Aki a sablon linkjét használja, olyan új szervert kap, amelyben ugyanazok a csatornák, rangok, jogosultságok és beállítások vannak, mint a tiédben."
    }

}
