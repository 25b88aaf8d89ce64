package lol.dawgcord.android.i18n

// Fills a string map with Hungarian translations for update, badge, option and
// encryption messages.
class Hungarian {

    /**
     * Each key is the exact English source text and each value is its Hungarian form. A lookup
     * only hits on a character-for-character match, so a key must change whenever its English
     * string does. Writing the same key twice keeps only the later value, because HashMap
     * assignment replaces the earlier entry.
     */
    private fun part11(m: HashMap<String, String>) {
        m["Allow Dawgcord to install apps in the screen that opened, then come back here. Android asks this once, for updates from outside a store."] = "A megnyílt képernyőn engedélyezd, hogy a Dawgcord alkalmazásokat telepítsen, majd gyere vissza ide. Az Android ezt egyszer kéri, az áruházon kívüli frissítésekhez."
        m["Android refused the update because it doesn't match the installed app (%s)."] = "Az Android elutasította a frissítést, mert nem egyezik a telepített alkalmazással (%s)."
        m["App Updates"] = "Alkalmazásfrissítések"
        // Keys are case-sensitive, so "App Updates" and "App updates" are two separate entries.
        // Both need a translation even though the Hungarian text is the same.
        m["App updates"] = "Alkalmazásfrissítések"
        m["Check again"] = "Újraellenőrzés"
        m["Check for updates"] = "Frissítések keresése"
        // The key ends in the single ellipsis character "…", not three dots. Typing three periods
        // here would make the lookup miss.
        m["Checking for updates…"] = "Frissítések keresése…"
        m["Couldn't check for updates"] = "Nem sikerült frissítéseket keresni"
        m["Couldn't reach Dawgcord to check for updates."] = "Nem sikerült elérni a Dawgcordot a frissítések kereséséhez."
        // Every %s and %d in a key must appear in its value the same number of times. The caller
        // fills them by position with String.format-style formatting. A missing or extra specifier
        // shifts the arguments or throws at format time. Hungarian can move %s inside the
        // sentence, as here, where the version follows "Elérhető a Dawgcord".
        m["Dawgcord %s is available"] = "Elérhető a Dawgcord %s"
        m["Dawgcord %s is signed with a different key than this copy, so it can't be installed over it. Download it from the website instead; installing it means removing this copy and its data first."] = "A Dawgcord %s más kulccsal van aláírva, mint ez a példány, ezért nem telepíthető rá. Töltsd le inkább a weboldalról; a telepítéséhez előbb el kell távolítani ezt a példányt és az adatait."
        m["Dawgcord %s needs a newer version of Android."] = "A Dawgcord %s újabb Android-verziót igényel."
        m["Dawgcord for Android"] = "Dawgcord Androidra"
        m["Download update (%s)"] = "Frissítés letöltése (%s)"
        // "%%" is a literal percent sign after formatting, and "%d" takes an integer. For example,
        // 42 gives "Letöltés… 42%". A single "%" would be read as the start of a specifier.
        m["Downloading… %d%%"] = "Letöltés… %d%%"
        m["Install update"] = "Frissítés telepítése"
        m["Installed version"] = "Telepített verzió"
        m["Installing the update was blocked on this device."] = "A frissítés telepítése le van tiltva ezen az eszközön."
        m["Installing…"] = "Telepítés…"
        m["Open setting"] = "Beállítás megnyitása"
        m["Tap to download and install the update."] = "Koppints a frissítés letöltéséhez és telepítéséhez."
        m["Tells you when a new version of Dawgcord is available"] = "Szól, ha elérhető a Dawgcord új verziója"
        m["The download is larger than announced."] = "A letöltés nagyobb a bejelentettnél."
        m["The download stopped before it finished. Try again to continue it."] = "A letöltés félbeszakadt. Próbáld újra a folytatásához."
        m["The downloaded app is signed with a different key, so it can't replace this one."] = "A letöltött alkalmazás más kulccsal van aláírva, ezért nem válthatja le ezt."
        m["The downloaded file changed, so it wasn't installed. Download it again."] = "A letöltött fájl megváltozott, ezért nem lett telepítve. Töltsd le újra."
        m["The downloaded file doesn't match the signed update, so it was deleted."] = "A letöltött fájl nem egyezik az aláírt frissítéssel, ezért törölve lett."
        m["The downloaded file is a different app."] = "A letöltött fájl egy másik alkalmazás."
        m["The downloaded file is a different version than announced."] = "A letöltött fájl más verzió, mint a bejelentett."
        m["The downloaded file isn't a valid app."] = "A letöltött fájl nem érvényes alkalmazás."
        m["The update couldn't be downloaded."] = "Nem sikerült letölteni a frissítést."
        m["The update couldn't be downloaded. Check your connection and try again; it continues where it stopped."] = "Nem sikerült letölteni a frissítést. Ellenőrizd a kapcsolatot, és próbáld újra; ott folytatódik, ahol abbamaradt."
        m["The update couldn't be installed."] = "Nem sikerült telepíteni a frissítést."
        m["The update couldn't be installed: %s"] = "Nem sikerült telepíteni a frissítést: %s"
        m["The update information can't be read."] = "A frissítési adatok nem olvashatók."
        m["The update information is too large."] = "A frissítési adatok túl nagyok."
        m["The update is for a different app."] = "A frissítés egy másik alkalmazáshoz tartozik."
        m["The update isn't signed with Dawgcord's release key, so it was ignored."] = "A frissítés nincs a Dawgcord kiadási kulcsával aláírva, ezért figyelmen kívül maradt."
        m["The update isn't signed."] = "A frissítés nincs aláírva."
        m["The update was downloaded and verified. Android will ask you to confirm installing it; your account and settings stay."] = "A frissítés letöltve és ellenőrizve. Az Android megkér, hogy erősítsd meg a telepítést; a fiókod és a beállításaid megmaradnak."
        m["There isn't enough storage space to install the update."] = "Nincs elég tárhely a frissítés telepítéséhez."
        m["Try again"] = "Újrapróbálás"
        // "a(z)" covers both Hungarian article forms, because the word filled into %s is not known
        // here. The second half is reworded in first person plural but keeps one %s, as the key
        // has.
        m["Updates come from %s and are checked against Dawgcord's release signature before they're installed."] = "A frissítések a(z) %s oldalról érkeznek, és telepítés előtt a Dawgcord kiadási aláírásával ellenőrizzük őket."
        m["You're on the latest version."] = "A legújabb verziót használod."
        // This key differs from the one two lines up in wording and meaning (HTTPS plus checksum
        // versus release signature). The two are separate entries, and each value has to follow
        // its own key.
        m["Updates come from %s over HTTPS and are checked against their published checksum. Android only installs them when they're signed like this copy."] = "A frissítések HTTPS-en érkeznek a(z) %s oldalról, és a közzétett ellenőrzőösszeggel vetjük össze őket. Az Android csak akkor telepíti őket, ha ugyanazzal a kulccsal vannak aláírva, mint ez a példány."
        m["Manage Badges"] = "Jelvények kezelése"
        m["You don't have any badges you can arrange yet."] = "Még nincs olyan jelvényed, amelyet rendezhetnél."
        m["Preview"] = "Előnézet"
        m["This is how your badges show on your profile. Some badges always show."] = "Így látszanak a jelvényeid a profilodon. Néhány jelvény mindig látszik."
        m["No badges shown"] = "Nincs megjelenített jelvény"
        m["Your Badges"] = "Jelvényeid"
        m["Drag a badge by its handle to move it. Tap the eye to show or hide it on your profile."] = "Egy jelvényt a fogantyújánál húzva mozgathatsz. A szemre koppintva megjelenítheted vagy elrejtheted a profilodon."
        m["Move up"] = "Mozgatás felfelé"
        m["Move down"] = "Mozgatás lefelé"
        m["Drag to reorder"] = "Húzd az átrendezéshez"
        m["Always shown"] = "Mindig látszik"
        m["Hidden from your profile"] = "Rejtve a profilodon"
        m["Hide badge"] = "Jelvény elrejtése"
        m["Show badge"] = "Jelvény megjelenítése"
        m["Profile Badges"] = "Profiljelvények"
        m["Reorder or hide badges"] = "Jelvények sorrendje és elrejtése"
        m["Required"] = "Kötelező"
        m["Enter a whole number"] = "Adj meg egy egész számot"
        m["Enter a number"] = "Adj meg egy számot"
        m["At least %s"] = "Legalább %s"
        m["At most %s"] = "Legfeljebb %s"
        m["At least %s characters"] = "Legalább %s karakter"
        m["At most %s characters"] = "Legfeljebb %s karakter"
        m["Pick one of the choices"] = "Válassz a lehetőségek közül"
        m["Options"] = "Beállítások"
        m["Add optional"] = "Választható hozzáadása"
        // "%1\$s" and "%2\$s" are positional specifiers. They let the translation reorder
        // arguments while keeping which value goes where: the first argument stays the lower
        // bound. The backslash stops Kotlin from reading "$s" as a string template. Without it
        // this line would not compile, or would insert a variable.
        m["Between %1\$s and %2\$s"] = "%1\$s és %2\$s között"
        m["Photo or video"] = "Fotó vagy videó"
        m["Search people and roles"] = "Személyek és szerepkörök keresése"
        m["Search channels"] = "Csatornák keresése"
        m["No channels here fit this option"] = "Itt nincs ehhez illő csatorna"
        m["Search roles"] = "Szerepkörök keresése"
        m["Type to see suggestions"] = "Gépelj a javaslatokért"
        m["Loading suggestions…"] = "Javaslatok betöltése…"
        m["Encryption couldn't start"] = "A titkosítás nem indult el"
        m["Enter your password to set up encrypted messages."] = "Add meg a jelszavad a titkosított üzenetek beállításához."
        m["Enter your password to read encrypted messages."] = "Add meg a jelszavad a titkosított üzenetek olvasásához."
        m["That password didn't unlock your encrypted messages."] = "Ez a jelszó nem oldotta fel a titkosított üzeneteidet."
        m["Open Dawgcord on the web once to finish setting up encryption, then try again."] = "A titkosítás beállításához nyisd meg egyszer a Dawgcordot a weben, aztán próbáld újra."
        m["This phone couldn't be linked for encrypted messages."] = "Ezt a telefont nem sikerült összekapcsolni a titkosított üzenetekhez."
        // The number 32 is kept as given in the source text. If the English string changes this
        // count, the Hungarian value has to change with it, or the two languages will disagree.
        m["That isn't a recovery code. It has 32 letters and numbers."] = "Ez nem helyreállító kód. A kód 32 betűből és számból áll."
        m["That recovery code didn't work."] = "Ez a helyreállító kód nem működött."
        m["Unlock encrypted messages on this phone first."] = "Előbb oldd fel a titkosított üzeneteket ezen a telefonon."
        m["Your keys aren't backed up yet."] = "A kulcsaidról még nincs mentés."
        m["Your keys aren't locked with a recovery code."] = "A kulcsaid nincsenek helyreállító kóddal zárolva."
        m["Couldn't switch to the recovery code: %s"] = "Nem sikerült átváltani a helyreállító kódra: %s"
        m["Your keys are now locked with your recovery code."] = "A kulcsaidat most a helyreállító kódod zárolja."
        m["Couldn't lock your keys with your password: %s"] = "Nem sikerült a jelszavaddal zárolni a kulcsaidat: %s"
        m["Your keys are now locked with your password."] = "A kulcsaidat most a jelszavad zárolja."
        m["Couldn't unlock: %s"] = "Nem sikerült feloldani: %s"
        m["Couldn't reset encryption: %s"] = "Nem sikerült visszaállítani a titkosítást: %s"
        m["Encryption was reset. New messages use your new keys."] = "A titkosítás visszaállítva. Az új üzenetek már az új kulcsaidat használják."
        m["Or use the recovery code you saved when you switched to one."] = "Vagy használd a helyreállító kódot, amit az átváltáskor elmentettél."
        m["Recovery code"] = "Helyreállító kód"
        m["Unlock with recovery code"] = "Feloldás helyreállító kóddal"
        m["Your keys are backed up and locked with a recovery code. Your account password can also unlock a new device through this instance."] = "A kulcsaidról van mentés, és helyreállító kód zárolja. Új eszközön a fiókod jelszavával is feloldhatod ezen a szerveren keresztül."
        m["Your keys are backed up and locked with your account password, so a new device unlocks as soon as you sign in."] = "A kulcsaidról van mentés, és a fiókod jelszava zárolja, így egy új eszköz a bejelentkezéskor feloldódik."
        m["Your keys aren't backed up yet. Unlock with your password once to back them up."] = "A kulcsaidról még nincs mentés. A mentéshez oldd fel egyszer a jelszavaddal."
        m["Key backup"] = "Kulcsmentés"
        m["Make a new recovery code"] = "Új helyreállító kód készítése"
        m["Make a recovery code"] = "Helyreállító kód készítése"
        m["A code that unlocks your messages on a new device, even without your password."] = "Egy kód, amivel új eszközön is feloldhatod az üzeneteidet, akár jelszó nélkül is."
        m["Account password"] = "Fiók jelszava"
        m["Use my password instead"] = "Inkább a jelszavamat használom"
        m["Reset encryption"] = "Titkosítás visszaállítása"
        m["If nothing unlocks your keys anymore, reset encryption to keep chatting. Every device is signed out of encryption and messages sent before the reset can't be read anymore."] = "Ha már semmi nem oldja fel a kulcsaidat, állítsd vissza a titkosítást, hogy tovább csevegj. Minden eszköz kilép a titkosításból, és a visszaállítás előtt küldött üzenetek többé nem olvashatók."
        m["Your recovery code"] = "A helyreállító kódod"
        // This value keeps all four statements of the source: save it safely, who can read
        // messages with it, shown once, and replaces the password lock. Dropping one would hide a
        // consequence the English text warns about.
        m["Save this code somewhere safe, like a password manager. Anyone with it and access to your account can read your encrypted messages. It's only shown once and replaces your password lock when you confirm."] = "Mentsd el ezt a kódot biztonságos helyre, például egy jelszókezelőbe. Aki ismeri és hozzáfér a fiókodhoz, olvashatja a titkosított üzeneteidet. Csak egyszer látod, és a megerősítéskor a jelszavas zárolás helyére lép."
        m["Copy code"] = "Kód másolása"
        m["Copied!"] = "Másolva!"
        m["I saved it"] = "Elmentettem"
        m["Reset encryption?"] = "Visszaállítod a titkosítást?"
        m["You get new encryption keys. Your other devices are signed out of encryption and need to unlock again, and messages sent before the reset can't be read anymore on any device."] = "Új titkosítási kulcsokat kapsz. A többi eszközöd kilép a titkosításból, és újra fel kell oldanod őket. A visszaállítás előtt küldött üzenetek egyik eszközön sem lesznek olvashatók."
    }
}
