package lol.dawgcord.android.i18n

// It fills the given map with Hungarian translations for a batch of app UI strings.
class Hungarian {

    /**
     * Adds one batch of entries to m in place and returns nothing. Each key is the exact English
     * string, so case, punctuation, surrounding spaces and escaped characters must all match for a
     * lookup to find it. Setting a key that is already in the map replaces its value, so if an
     * English string is set twice, the later assignment wins. Each value keeps the key's format
     * specifiers, with the same kinds, the same count and the same order.
     */
    private fun part5(m: HashMap<String, String>) {
        // Hungarian uses the singular noun after a number, so "szavazat" serves for this key and
        // for "1 vote" alike.
        m["%d votes"] = "%d szavazat"
        // "%dd" is an integer specifier followed by a literal "d". With 3 the key reads "3d left"
        // and the value "még 3 nap". The hour and minute keys below work the same way.
        m["%dd left"] = "még %d nap"
        m["%dh left"] = "még %d óra"
        m["%dm left"] = "még %d perc"
        // The 1 here is literal text, not a placeholder, so this is a separate entry from "%d
        // votes".
        m["1 vote"] = "1 szavazat"
        // The numbers in these duration labels are literal text, not format specifiers, and each
        // takes its own entry.
        m["2 weeks"] = "2 hét"
        m["24 hours"] = "24 óra"
        m["3 days"] = "3 nap"
        m["8 hours"] = "8 óra"
        m["Accepted your friend request."] = "Elfogadta a barátkérésedet."
        m["Account Management"] = "Fiókkezelés"
        m["Account Status"] = "Fiók állapota"
        m["Activate"] = "Aktiválás"
        m["Activity"] = "Tevékenység"
        m["Add Connection"] = "Kapcsolat hozzáadása"
        m["Add another answer"] = "Újabb válasz hozzáadása"
        m["Added to your collection"] = "Hozzáadva a gyűjteményedhez"
        m["Allow Multiple Answers"] = "Több válasz engedélyezése"
        m["Also notify me about"] = "Értesíts ezekről is"
        m["Answers"] = "Válaszok"
        m["App Icon"] = "Alkalmazásikon"
        m["App Theme"] = "Alkalmazás témája"
        m["App icon changed"] = "Az alkalmazásikon megváltozott"
        // A long sentence is matched as one key. Any change to the English wording, even a single
        // comma, needs the key here to change as well, or the lookup misses.
        m["Are you sure you want to delete your account? This will immediately log you out and you will not be able to log in again."] =
            "Biztosan törlöd a fiókodat? Azonnal kijelentkezel, és többé nem tudsz belépni."
        m["At most once every 30 minutes per friend."] = "Barátonként legfeljebb 30 percenként egyszer."
        m["Audio Output"] = "Hangkimenet"
        m["Authentication code or backup code"] = "Hitelesítő kód vagy biztonsági kód"
        m["Automatic"] = "Automatikus"
        m["Backup Codes"] = "Biztonsági kódok"
        m["Bigger"] = "Nagyobb"
        // The value is identical to the key, so this color name shows unchanged in Hungarian.
        m["Blurple"] = "Blurple"
        m["Camera"] = "Kamera"
        m["Change Audio Output"] = "Hangkimenet módosítása"
        m["Change Decoration"] = "Díszítés módosítása"
        m["Change Server"] = "Szerver módosítása"
        m["Check your connection and try again."] = "Ellenőrizd a kapcsolatot, és próbáld újra."
        m["Choose a server"] = "Válassz szervert"
        m["Claim for Free"] = "Ingyenes beváltás"
        m["Classic Paw"] = "Klasszikus mancs"
        m["Classic chat text size"] = "Klasszikus csevegőszöveg-méret"
        m["Collectibles are free on Dawgcord."] = "A gyűjthető tárgyak ingyenesek a Dawgcordon."
        m["Confirm your password to view your backup codes."] =
            "Erősítsd meg a jelszavadat a biztonsági kódok megtekintéséhez."
        m["Connected"] = "Csatlakoztatva"
        m["Continue"] = "Tovább"
        m["Copy codes"] = "Kódok másolása"
        m["Couldn't create the poll: %s"] = "Nem sikerült létrehozni a szavazást: %s"
        m["Couldn't open the camera"] = "Nem sikerült megnyitni a kamerát"
        m["Couldn't send the sticker: %s"] = "Nem sikerült elküldeni a matricát: %s"
        m["Couldn't start recording. Is another app using the microphone?"] =
            "Nem sikerült elindítani a felvételt. Másik alkalmazás használja a mikrofont?"
        m["Create Poll"] = "Szavazás létrehozása"
        m["DM List Message Previews"] = "Üzenetelőnézet a DM-listában"
        m["Data & Privacy"] = "Adatok és adatvédelem"
        // The app name maps to itself and stays untranslated.
        m["Dawgcord"] = "Dawgcord"
        m["Dawgcord is run by your instance's owner. These preferences sync with your account."] =
            "A Dawgcordot a szerver tulajdonosa üzemelteti. Ezek a beállítások szinkronizálódnak a fiókoddal."
        m["Dawgcord needs camera access to scan QR codes."] = "A Dawgcordnak kamera-hozzáférés kell a QR-kódok beolvasásához."
        m["Dawgcord needs camera access to take photos."] = "A Dawgcordnak kamera-hozzáférés kell a fényképezéshez."
        m["Dawgcord needs microphone access to record voice messages."] = "A Dawgcordnak mikrofon-hozzáférés kell a hangüzenetek felvételéhez."
        m["Delete Account"] = "Fiók törlése"
        m["Disable Account"] = "Fiók letiltása"
        m["Disables all sound"] = "Minden hangot kikapcsol"
        m["Disconnect %s"] = "%s leválasztása"
        m["Download an authenticator app like Google Authenticator or Authy, then scan this QR code or enter the key."] =
            "Tölts le egy hitelesítő alkalmazást (pl. Google Authenticator vagy Authy), majd olvasd be ezt a QR-kódot, vagy írd be a kulcsot."
        m["Duration"] = "Időtartam"
        m["Each code works once. Used codes are crossed out."] =
            "Minden kód egyszer használható. A felhasznált kódok át vannak húzva."
        m["Enable Authenticator App"] = "Hitelesítő alkalmazás bekapcsolása"
        m["End Poll"] = "Szavazás lezárása"
        m["End Poll Now"] = "Szavazás lezárása most"
        m["Enjoy your trip!"] = "Jó utat!"
        m["Enter the 6-digit code"] = "Írd be a 6 jegyű kódot"
        m["Enter the code your authenticator app shows for Dawgcord, and your password."] =
            "Írd be a hitelesítő alkalmazásban a Dawgcordhoz látható kódot és a jelszavadat."
        m["Equipped"] = "Felszerelve"
        m["Error"] = "Hiba"
        m["Files are encrypted before they leave your phone."] = "A fájlok titkosítva hagyják el a telefonodat."
        m["Filters out background noise"] = "Kiszűri a háttérzajt"
        m["Find stickers"] = "Matricák keresése"
        // FCM_ANDROID_APP_ID and FCM_API_KEY are left exactly as written in the value because they
        // name server settings the reader has to find.
        m["Firebase couldn't start on this phone. Check FCM_ANDROID_APP_ID and FCM_API_KEY on the server."] =
            "A Firebase nem tudott elindulni ezen a telefonon. Ellenőrizd az FCM_ANDROID_APP_ID és FCM_API_KEY értékét a szerveren."
        m["Firebase didn't deliver the test: %s"] = "A Firebase nem kézbesítette a tesztet: %s"
        m["Free"] = "Ingyenes"
        m["Friends coming online"] = "Barátok bejelentkezése"
        m["GIFs"] = "GIF-ek"
        m["GIFs aren't available"] = "A GIF-ek nem érhetők el"
        m["Games you play and music you listen to show up here."] = "Itt jelennek meg a játékaid és a zenéid, amiket hallgatsz."
        m["Generate New Codes"] = "Új kódok generálása"
        m["Go back to vote"] = "Vissza a szavazáshoz"
        m["Google Play services isn't available, so this phone can't get push notifications."] =
            "A Google Play-szolgáltatások nem érhetők el, így ez a telefon nem kaphat push-értesítést."
        // The %s sits mid-sentence in both key and value, and the setting names around it stay
        // untranslated.
        m["Google refused this phone's push token: %s. Check that FCM_API_KEY and FCM_ANDROID_APP_ID belong to the same Firebase project."] =
            "A Google elutasította a telefon push-tokenjét: %s. Ellenőrizd, hogy az FCM_API_KEY és az FCM_ANDROID_APP_ID ugyanahhoz a Firebase-projekthez tartozik."
        m["Green"] = "Zöld"
        m["Hold to record a voice message"] = "Tartsd lenyomva hangüzenet felvételéhez"
        m["Hold to record, release to send."] = "Tartsd lenyomva a felvételhez, engedd el a küldéshez."
        m["How we use your data"] = "Hogyan használjuk az adataidat"
        m["How you sign into your account"] = "Hogyan jelentkezel be a fiókodba"
        m["I'll add them to the server"] = "Hozzáadom őket a szerverhez"
        m["Includes"] = "Tartalmazza"
        m["Incorrect password"] = "Hibás jelszó"
        m["Invalid two-factor code"] = "Érvénytelen kétlépcsős kód"
        m["Invalid verification key"] = "Érvénytelen ellenőrző kulcs"
        m["Invite to Voice"] = "Meghívás hangcsatornába"
        m["Is now online."] = "Most elérhető."
        m["Join and others will see you're around."] = "Csatlakozz, és mások látni fogják, hogy itt vagy."
        m["Less than a minute left"] = "Kevesebb mint egy perc van hátra"
        m["Log in on a new device?"] = "Bejelentkezel egy új eszközön?"
        m["Log in on the web or desktop app by scanning its QR code."] =
            "Jelentkezz be a weben vagy az asztali alkalmazásban a QR-kód beolvasásával."
        m["Match your device's light or dark mode."] = "Az eszköz világos vagy sötét módját követi."
        // The sample line is matched whole, including the speaker prefix before the colon, and the
        // value keeps that same prefix.
        m["Mia: Can someone explain #4?"] = "Mia: Valaki elmagyarázná a 4-est?"
        m["Midnight"] = "Éjfél"
        m["Never scan a login QR code from another user or application."] =
            "Soha ne olvass be bejelentkezési QR-kódot más felhasználótól vagy alkalmazástól."
        m["No activity yet"] = "Még nincs tevékenység"
        m["No one is here yet"] = "Még senki sincs itt"
        m["No stickers yet"] = "Még nincsenek matricák"
        m["Ocean"] = "Óceán"
        m["Only Show Videos"] = "Csak videók mutatása"
        m["Open in authenticator app"] = "Megnyitás hitelesítő alkalmazásban"
        m["Open in browser"] = "Megnyitás böngészőben"
        m["Owned"] = "Saját"
        m["Pause"] = "Szünet"
        m["Phone"] = "Telefon"
        m["Photos"] = "Fotók"
        m["Pink"] = "Rózsaszín"
        // Different keys may share a value: this one and "Vote" both map to "Szavazás". Only keys
        // have to be unique.
        m["Poll"] = "Szavazás"
        m["Poll closed"] = "A szavazás lezárult"
        m["Post"] = "Közzététel"
        m["Preview profile"] = "Profil előnézete"
        m["Protect your account with a code from an authenticator app when you log in."] =
            "Védd a fiókodat egy hitelesítő alkalmazás kódjával bejelentkezéskor."
        m["Push isn't set up on the server."] = "A push nincs beállítva a szerveren."
        // This key and the one above differ only by the trailing ": %s". Both need entries, and
        // only this value takes an argument.
        m["Push isn't set up on the server: %s"] = "A push nincs beállítva a szerveren: %s"
        m["Push settings changed on the server. Restart the app to finish setting up."] =
            "A push-beállítások megváltoztak a szerveren. Indítsd újra az alkalmazást a befejezéshez."
        m["QR code"] = "QR-kód"
        m["Question"] = "Kérdés"
        // This key has one %s and the next has two. In "Reacted %s to: %s" the first %s is still
        // first in the value, so the two arguments keep their positions.
        m["Reacted %s to your message"] = "%s reakciót adott az üzenetedre"
        m["Reacted %s to: %s"] = "%s reakció erre: %s"
        m["Reactions and friends"] = "Reakciók és barátok"
        m["Reactions to my messages"] = "Reakciók az üzeneteimre"
        m["Reactions to your messages, friend requests and friends coming online"] =
            "Reakciók az üzeneteidre, barátkérések és a barátok bejelentkezése"
        m["Release to cancel"] = "Engedd el a megszakításhoz"
        m["Remove Authenticator App"] = "Hitelesítő alkalmazás eltávolítása"
        m["Remove Vote"] = "Szavazat visszavonása"
        m["Remove from Wishlist"] = "Eltávolítás a kívánságlistáról"
        m["Request all of my data"] = "Összes adatom kérése"
        m["Request your data"] = "Adataid kérése"
        m["Reset to default"] = "Visszaállítás alapértelmezettre"
        m["Results"] = "Eredmények"
        m["Sam: Registration opens on the third!"] = "Sam: Harmadikán indul a regisztráció!"
        m["Same as Device Theme"] = "Eszköz témája szerint"
        m["Save these backup codes somewhere safe. Each one logs you in once if you lose your phone."] =
            "Tárold biztonságos helyen ezeket a kódokat. Ha elveszíted a telefonodat, mindegyikkel egyszer beléphetsz."
        m["Scan QR Code"] = "QR-kód beolvasása"
        m["Scan the QR code on the login page of Dawgcord on the web or desktop."] =
            "Olvasd be a Dawgcord webes vagy asztali bejelentkezési oldalán látható QR-kódot."
        m["Search GIFs"] = "GIF-ek keresése"
        m["Search the shop"] = "Keresés a boltban"
        m["Select one answer"] = "Válassz egy választ"
        m["Select one or more answers"] = "Válassz egy vagy több választ"
        // One key covers both counts with "device(s)". The Hungarian "%d eszközre" needs no plural
        // marker, so no second entry is required.
        m["Sent to %d device(s). Close the app or lock your phone to see it."] =
            "Elküldve %d eszközre. Zárd be az alkalmazást vagy zárold a telefont, hogy lásd."
        m["Sent you a friend request."] = "Barátkérést küldött neked."
        m["Share Your Screen"] = "Képernyő megosztása"
        m["Share my activity"] = "Tevékenységem megosztása"
        m["Share the games and music you're playing as your status."] = "A játékaid és zenéid megjelenítése állapotként."
        m["Show Chat"] = "Csevegés mutatása"
        m["Show Codes"] = "Kódok mutatása"
        m["Show My Own Camera"] = "Saját kamera mutatása"
        m["Show results"] = "Eredmények mutatása"
        m["Slide to cancel"] = "Húzd el a megszakításhoz"
        m["Smaller"] = "Kisebb"
        m["Something went wrong"] = "Hiba történt"
        m["Sound"] = "Hang"
        m["Standard"] = "Normál"
        m["Stickers"] = "Matricák"
        m["Study group"] = "Tanulócsoport"
        m["Tap to watch the stream"] = "Koppints a közvetítés megnézéséhez"
        m["That isn't a Dawgcord login QR code."] = "Ez nem Dawgcord bejelentkezési QR-kód."
        m["The server couldn't send a test: %s"] = "A szerver nem tudott tesztet küldeni: %s"
        m["The server didn't accept this phone: %s"] = "A szerver nem fogadta el ezt a telefont: %s"
        m["The server didn't answer. Is it updated?"] = "A szerver nem válaszolt. Frissítve van?"
        m["The server sent no Firebase API key."] = "A szerver nem küldött Firebase API-kulcsot."
        m["The server sent no Firebase app ID."] = "A szerver nem küldött Firebase alkalmazásazonosítót."
        m["The server sent no Firebase project ID."] = "A szerver nem küldött Firebase projektazonosítót."
        m["The server sent no Firebase sender ID."] = "A szerver nem küldött Firebase küldőazonosítót."
        m["The shop couldn't load"] = "A bolt nem töltődött be"
        m["The stream isn't available yet."] = "A közvetítés még nem érhető el."
        m["These come from your server, like message notifications."] =
            "Ezeket a szervered küldi, akárcsak az üzenetértesítéseket."
        m["This QR code expired. Refresh it and scan again."] = "A QR-kód lejárt. Frissítsd, és olvasd be újra."
        m["This connection was revoked. Connect it again."] = "Ezt a kapcsolatot visszavonták. Csatlakoztasd újra."
        m["This removes the connection from your profile."] = "Ez eltávolítja a kapcsolatot a profilodról."
        m["This will end the poll for everyone and show the results."] =
            "Ez mindenkinek lezárja a szavazást, és megmutatja az eredményt."
        m["Two-factor authentication is off"] = "A kétlépcsős azonosítás ki van kapcsolva"
        m["Two-factor authentication is on"] = "A kétlépcsős azonosítás be van kapcsolva"
        m["Two-factor key"] = "Kétlépcsős kulcs"
        m["Type your answer"] = "Írd be a válaszod"
        m["Unread DMs only"] = "Csak olvasatlan DM-ek"
        m["Use Now"] = "Használat most"
        m["Use data to improve Dawgcord"] = "Adatok felhasználása a Dawgcord fejlesztéséhez"
        m["Use data to personalize my Dawgcord experience"] = "Adatok felhasználása a Dawgcord személyre szabásához"
        m["Uses your headset when one is connected"] = "A fejhallgatót használja, ha csatlakoztatva van"
        m["Verification key"] = "Ellenőrző kulcs"
        m["View Backup Codes"] = "Biztonsági kódok megtekintése"
        m["Voice & Video Settings"] = "Hang- és videóbeállítások"
        m["Vote"] = "Szavazás"
        m["We emailed you a verification key. Enter it to see your backup codes."] =
            "E-mailben küldtünk egy ellenőrző kulcsot. Írd be a biztonsági kódok megtekintéséhez."
        m["We won't show non-video participants"] = "A videó nélküli résztvevők nem jelennek meg"
        m["We'll send a copy of your data to your email when it's ready."] =
            "Ha elkészült, e-mailben elküldjük az adataid másolatát."
        m["Weekend crew"] = "Hétvégi csapat"
        m["What question do you want to ask?"] = "Mit szeretnél kérdezni?"
        m["What time should we start tonight?"] = "Hánykor kezdjünk ma este?"
        m["When enabled uses a slightly smaller font size for the chat text."] =
            "Bekapcsolva kicsit kisebb betűméretet használ a csevegésben."
        m["Yes, log me in"] = "Igen, jelentkeztess be"
        m["You can always change this later!"] = "Ezt később bármikor módosíthatod!"
        m["You're logged in on the other device."] = "Bejelentkeztél a másik eszközön."
        m["Your account will be disabled and you'll be logged out. Log in again any time to turn it back on."] =
            "A fiókod le lesz tiltva, és kijelentkezel. Bármikor újra bejelentkezhetsz, hogy visszakapcsold."
        m["Your data request has been received."] = "Megkaptuk az adatkérésedet."
        m["Your home screen may take a moment to show the new icon. Some launchers close the app when it changes."] =
            "A kezdőképernyőn kis idő múlva jelenik meg az új ikon. Egyes indítók bezárják az alkalmazást váltáskor."
        m["Zoom level"] = "Nagyítás"
        m["okay, see you there"] = "oké, ott találkozunk"
        m["unknown error"] = "ismeretlen hiba"
        m["Credits"] = "Köszönetnyilvánítás"
        m["Emoji graphics"] = "Emoji grafikák"
        m["Voice encryption"] = "Hangtitkosítás"
        m["Add to Favorites"] = "Hozzáadás a kedvencekhez"
        m["Added to Favorites"] = "Hozzáadva a kedvencekhez"
        m["Applies to the next call you join."] = "A következő híváshoz való csatlakozáskor lép életbe."
        // "DAVE" is left untranslated inside the parentheses, as in the key.
        m["Calls are end-to-end encrypted (DAVE). People on the web and desktop app can only hear you while this is on."] =
            "A hívások végponttól végpontig titkosítottak (DAVE). A webes és asztali alkalmazás felhasználói csak akkor hallanak, ha ez be van kapcsolva."
        m["Copied"] = "Másolva"
        m["Copy this report and send it to the developer so it can be fixed."] =
            "Másold ki ezt a jelentést, és küldd el a fejlesztőnek, hogy javítani tudja."
        m["Couldn't save your favorites: %s"] = "Nem sikerült menteni a kedvenceket: %s"
        m["Dawgcord closed unexpectedly"] = "A Dawgcord váratlanul bezárult"
        m["End-to-end encryption"] = "Végponttól végpontig titkosítás"
        m["Favorites"] = "Kedvencek"
        m["It happened during a call. If it keeps happening when you join calls, turn off voice encryption below and send this report."] =
            "Hívás közben történt. Ha hívásba lépéskor újra előfordul, kapcsold ki lent a hangtitkosítást, és küldd el ezt a jelentést."
        m["No favorites yet"] = "Még nincsenek kedvencek"
        m["Not available on this phone."] = "Ezen a telefonon nem érhető el."
        m["Privacy"] = "Adatvédelem"
        m["Remove from Favorites"] = "Eltávolítás a kedvencek közül"
        m["Removed from Favorites"] = "Eltávolítva a kedvencek közül"
        m["Tap the star on a GIF to save it here."] = "Koppints egy GIF csillagjára, hogy ide mentsd."
        m["Turn off voice encryption"] = "Hangtitkosítás kikapcsolása"
        // The arrow character separating menu levels is kept as is, so the path reads the same way
        // as in the key.
        m["Voice encryption is off. You can turn it back on in Settings → Voice."] =
            "A hangtitkosítás ki van kapcsolva. A Beállítások → Hang alatt visszakapcsolhatod."
        // The key is a bare connector with one space on each side. The value keeps both spaces,
        // because without them the words on either side would run together.
        m[" and "] = " és "
        // Each count-based string has a singular and a plural key. Hungarian uses the singular
        // noun after a number, so both keys of a pair map to the same value: 1 gives "1
        // próbálkozás" and 5 gives "5 próbálkozás". Both keys still need entries, because a lookup
        // only matches the exact English form.
        m["%d attempt"] = "%d próbálkozás"
        m["%d attempts"] = "%d próbálkozás"
        m["%d backup code left"] = "%d tartalékkód maradt"
        m["%d backup codes left"] = "%d tartalékkód maradt"
        m["%d file not scanned"] = "%d fájl nem lett átvizsgálva"
        m["%d files not scanned"] = "%d fájl nem lett átvizsgálva"
        m["%d image scanned"] = "%d kép átvizsgálva"
        m["%d images scanned"] = "%d kép átvizsgálva"
        m["%d security key"] = "%d biztonsági kulcs"
        m["%d security keys"] = "%d biztonsági kulcs"
        m["AI flag"] = "MI-jelzés"
        m["AI flags are suggestions, not confirmed violations. Check the message before acting."] =
            "Az MI-jelzések csak javaslatok, nem megerősített szabálysértések. Intézkedés előtt nézd meg az üzenetet."
        m["AI moderation"] = "MI-moderáció"
        m["AI \u00b7 %d%% sure"] = "MI · %d%%-ban biztos"
        m["All reports"] = "Minden jelentés"
        m["Also emailed to %s."] = "E-mailben is elküldve ide: %s."
        m["Copy link"] = "Link másolása"
        m["Doxxing"] = "Személyes adatok kiteregetése"
        m["Email isn't set up on this instance, so nothing was sent."] =
            "Ezen a példányon nincs beállítva e-mail, ezért semmi sem lett elküldve."
        m["Email the link to %s"] = "A link elküldése e-mailben ide: %s"
        m["Explicit sexual content"] = "Explicit szexuális tartalom"
        m["Failed"] = "Sikertelen"
        m["Flagged by AI"] = "MI által megjelölve"
        m["Graphic violence"] = "Naturalisztikus erőszak"
        m["Harassment"] = "Zaklatás"
        m["Hate"] = "Gyűlöletkeltés"
        m["Illegal activity"] = "Illegális tevékenység"
        m["Language: %s"] = "Nyelv: %s"
        // The key ends in U+2026, a single ellipsis character, not three periods. The value writes
        // the same character literally, and a key typed with "..." would not match this entry.
        m["Loading\u2026"] = "Betöltés…"
        m["Make a reset link that works for one hour. It can also be emailed to them."] =
            "Egy órán át érvényes visszaállító link készítése. E-mailben is elküldhető neki."
        m["Make a reset link that works for one hour. They have no email, so send them the link yourself."] =
            "Egy órán át érvényes visszaállító link készítése. Nincs e-mail-címe, ezért a linket neked kell elküldened neki."
        m["Make reset link"] = "Visszaállító link készítése"
        m["Not set up"] = "Nincs beállítva"
        m["On with %s"] = "Bekapcsolva: %s"
        m["Only sent when the instance has email set up."] = "Csak akkor megy ki, ha a példányon be van állítva az e-mail."
        m["Scam"] = "Csalás"
        m["Scan failed: %s"] = "Sikertelen vizsgálat: %s"
        m["Scan queued again"] = "A vizsgálat újra sorba állítva"
        m["Scanned"] = "Átvizsgálva"
        m["Scanning"] = "Vizsgálat folyamatban"
        m["Scanning new messages"] = "Az új üzenetek vizsgálata fut"
        m["Self-harm"] = "Önsértés"
        m["Set up, but turned off"] = "Beállítva, de kikapcsolva"
        m["Sexual content involving minors"] = "Kiskorúakat érintő szexuális tartalom"
        m["Sign them out everywhere"] = "Kijelentkeztetés mindenhonnan"
        m["Sign-in & security"] = "Bejelentkezés és biztonság"
        m["Their authenticator app, security keys and backup codes stop working, and they can sign in with only their password."] =
            "A hitelesítő alkalmazása, a biztonsági kulcsai és a tartalékkódjai nem működnek többé, és csak a jelszavával tud bejelentkezni."
        m["Their sessions were ended."] = "A munkamenetei le lettek zárva."
        m["Threats"] = "Fenyegetés"
        m["Turn off"] = "Kikapcsolás"
        m["Two-factor authentication"] = "Kétlépcsős azonosítás"
        m["Use this when the account might be compromised."] = "Akkor használd, ha a fiók feltörése gyanítható."
        m["User reports"] = "Felhasználói jelentések"
        m["Waiting"] = "Várakozik"
        m["Works once, for one hour, and stops working if they change their password another way."] =
            "Egyszer használható, egy órán át, és érvényét veszti, ha más módon változtatja meg a jelszavát."
        m["a method this app can't name"] = "egy módszerrel, amit az app nem ismer"
        m["an authenticator app"] = "hitelesítő alkalmazással"
        // "%d." followed by a period is the Hungarian ordinal: 2 gives "2. szintű gyorsítás".
        m["Boost Level %d"] = "%d. szintű gyorsítás"
        // There are two %d, the level first and the count second, and the value keeps that order.
        // With 2 and 7 the value reads "2. szintű gyorsítás · 7 gyorsítás".
        m["Boost Level %d \u00b7 %d Boosts"] = "%d. szintű gyorsítás · %d gyorsítás"
        m["Community"] = "Közösség"
        m["Community Server"] = "Közösségi szerver"
        m["Explore servers"] = "Szerverek felfedezése"
        m["It may be private, or you may not have access."] = "Lehet, hogy privát, vagy nincs hozzáférésed."
        m["Join with an invite"] = "Csatlakozás meghívóval"
        m["No servers found"] = "Nem található szerver"
        m["Partnered"] = "Partner"
        m["Partnered Server"] = "Partnerszerver"
        m["This server is invite-only. Ask a member for an invite."] =
            "Erre a szerverre csak meghívóval lehet belépni. Kérj meghívót egy tagtól."
        m["This server isn't available"] = "Ez a szerver nem érhető el"
        m["Try another search, or ask a server owner to make their server discoverable."] =
            "Próbálj másik keresést, vagy kérd meg egy szerver tulajdonosát, hogy tegye felfedezhetővé."
        m["Verified Server"] = "Hitelesített szerver"
        m["Discover"] = "Felfedezés"
        m["Explore Discoverable Servers"] = "Felfedezhető szerverek böngészése"
        m["%d month"] = "%d hónap"
        m["%d months"] = "%d hónap"
        m["%d year"] = "%d év"
        m["%d years"] = "%d év"
        m["Add an app widget"] = "Alkalmazás-widget hozzáadása"
        m["App Widgets"] = "Alkalmazás-widgetek"
        m["Apps you use or make in the developer portal can add widgets here."] =
            "A használt vagy a fejlesztői portálon készített alkalmazások ide tehetnek widgeteket."
        m["No widgets yet"] = "Még nincsenek widgetek"
        m["Widgets from apps, like the ones made in the developer portal."] =
            "Alkalmazások widgetjei, például a fejlesztői portálon készítettek."
        m["From: %s"] = "Feladó: %s"
        m["No one found"] = "Senki sem található"
        m["No pinned messages"] = "Nincsenek kitűzött üzenetek"
        m["Open link"] = "Link megnyitása"
        m["Tap someone to see their messages"] = "Koppints valakire az üzenetei megtekintéséhez"
        m["Recent"] = "Legutóbbi"
        m["People"] = "Emberek"
        m["All Actions"] = "Minden művelet"
        m["All Users"] = "Minden felhasználó"
        // The three %s keep their key order in the value. With "name", "a" and "b" it reads "name
        // módosítva: a → b", so the arrow stands in for "from … to".
        m["Changed %s from %s to %s"] = "%s módosítva: %s → %s"
        m["Filter by Action"] = "Szűrés művelet szerint"
        m["Filter by User"] = "Szűrés felhasználó szerint"
        m["Filters"] = "Szűrők"
        m["Gradient"] = "Színátmenet"
        m["Gradient and holographic role colors unlock with the Enhanced Role Styles perk (server boosts)."] =
            "A színátmenetes és holografikus rangszínek a Bővített rangstílusok előnnyel (szervergyorsítással) nyílnak meg."
        m["Holographic"] = "Holografikus"
        m["No details for this entry."] = "Ehhez a bejegyzéshez nincsenek részletek."
        m["Primary Color"] = "Elsődleges szín"
        m["Removed %s (was %s)"] = "%s eltávolítva (korábban: %s)"
        m["Secondary Color"] = "Másodlagos szín"
        m["Set %s to %s"] = "%s beállítva erre: %s"
        m["Solid"] = "Egyszínű"
        m["Community Guidelines"] = "Közösségi irányelvek"
        m["Terms of Service"] = "Szolgáltatási feltételek"
        m["Thank you for upholding Dawgcord's Terms of Service and Community Guidelines. If you have a violation, it will appear here."] =
            "Köszönjük, hogy betartod a Dawgcord Szolgáltatási feltételeit és Közösségi irányelveit. Ha szabálysértésed lesz, itt jelenik meg."
        m["You broke the Terms of Service or Community Guidelines. Your violations are listed below, with what you can still do."] =
            "Megszegted a Szolgáltatási feltételeket vagy a Közösségi irányelveket. A szabálysértéseid lent láthatók, azzal együtt, hogy mit tehetsz még."
        // The trailing space is part of the key, so the entry only matches when that space is
        // present. The value ends in ": ", so anything appended after it is still separated.
        m["Your account is "] = "A fiókod állapota: "
        m["all good"] = "minden rendben"
        m["at risk"] = "veszélyben"
        m["limited"] = "korlátozott"
        m["suspended"] = "felfüggesztve"
        m["very limited"] = "erősen korlátozott"
        m["Avatar Decorations"] = "Profilkép-díszítések"
        m["Bundles"] = "Csomagok"
        m["Get more in the Shop"] = "Szerezz többet a Boltban"
        m["Nameplates"] = "Névtáblák"
        m["Orbs"] = "Gömbök"
        m["Profile Effects"] = "Profileffektek"
        m["Profile Frame"] = "Profilkeret"
        m["Profile Frames"] = "Profilkeretek"
        // The singular and plural keys share one value because "ember" stays singular after a
        // number.
        m["%d People in Voice"] = "%d ember hangcsatornában"
        m["%d Person in Voice"] = "%d ember hangcsatornában"
        m["Accounts stay signed in on this phone, protected by its secure hardware."] =
            "A fiókok bejelentkezve maradnak ezen a telefonon, a biztonsági hardver védelmével."
        m["Add an Account"] = "Fiók hozzáadása"
        m["Couldn't switch accounts: %s"] = "Nem sikerült fiókot váltani: %s"
        m["Current account"] = "Jelenlegi fiók"
        m["It will be removed from this phone."] = "Eltávolításra kerül erről a telefonról."
        m["Log out of %s?"] = "Kijelentkezel innen: %s?"
        m["Switch Accounts"] = "Fiókváltás"
        m["Switched to %s"] = "Átváltva: %s"
        m["That account was signed out. Log in to it again."] = "Ebből a fiókból kijelentkeztél. Jelentkezz be újra."
        m["You can have up to %d accounts on this phone."] = "Legfeljebb %d fiók lehet ezen a telefonon."
        m["Leave"] = "Kilépés"
        m["Rejoin"] = "Újracsatlakozás"
        // In both key and value, %s follows the word directly with no space. Any separator or
        // punctuation therefore has to come with the argument itself.
        m["You're still in a call%s"] = "Még hívásban vagy%s"
        m["A number"] = "Egy szám"
        m["A whole number"] = "Egy egész szám"
        m["Apps added to this server or to your account show their commands here."] =
            "A szerverhez vagy a fiókodhoz adott alkalmazások parancsai itt jelennek meg."
        m["Apps with message commands show them here."] = "Az üzenetparancsokkal rendelkező alkalmazások itt jelennek meg."
        m["Commands"] = "Parancsok"
        m["False"] = "Hamis"
        m["Make a selection"] = "Válassz"
        m["No apps here yet"] = "Itt még nincsenek alkalmazások"
        m["Search people"] = "Emberek keresése"
        m["The app didn't respond: %s"] = "Az alkalmazás nem válaszolt: %s"
        m["True"] = "Igaz"
        m["Continue as"] = "Folytatás mint"
        // The arrow-separated path is written with the Hungarian menu labels, including "Fiók
        // állapota", which is also the value of "Account Status" above.
        m["You can't reply to this account. To appeal, go to Settings → Account → Account Standing."] =
            "Erre a fiókra nem lehet válaszolni. Fellebbezéshez menj a Beállítások → Fiók → Fiók állapota menübe."
        m["Apps"] = "Alkalmazások"
        m["Thread"] = "Szál"
        m["Adopt Tag"] = "Címke felvétele"
        // "a(z)" covers both forms of the Hungarian definite article ("a" before a consonant, "az"
        // before a vowel). The tag name filling %s is not known here, so the value cannot pick
        // one.
        m["You're now wearing the %s tag"] = "Mostantól a(z) %s címkét viseled"
        m["%d Event"] = "%d esemény"
        m["%d Events"] = "%d esemény"
        m["%d people interested"] = "%d ember érdeklődik"
        m["%d person interested"] = "%d ember érdeklődik"
        m["Active Now"] = "Most zajlik"
        m["Event Details"] = "Esemény részletei"
        m["Schedule an event for any planned activity in your server."] =
            "Ütemezz eseményt bármilyen tervezett tevékenységhez a szervereden."
        m["There are no upcoming events."] = "Nincsenek közelgő események."
        m["Add to Folder"] = "Hozzáadás mappához"
        m["Create Folder"] = "Mappa létrehozása"
        m["Folder Color"] = "Mappa színe"
        m["Folder Name"] = "Mappa neve"
        m["Folder Settings"] = "Mappa beállításai"
        m["New Folder"] = "Új mappa"
        m["Remove from Folder"] = "Eltávolítás a mappából"
        m["Ungroup Folder"] = "Mappa feloszlatása"
        m["Add an optional message\u2026"] = "Opcionális üzenet hozzáadása…"
        // With 3 the value reads "3 helyre nem sikerült továbbítani"; "helyre" stays singular
        // after the number.
        m["Couldn't forward to %d of them"] = "%d helyre nem sikerült továbbítani"
        m["Forward To"] = "Továbbítás ide"
        m["Send to %d"] = "Küldés %d helyre"
        m["Events"] = "Események"
        // The count here arrives through %s rather than %d, so the value keeps %s too. A %d here
        // would not accept a string argument.
        m["%s Members"] = "%s tag"
        m["%s Online"] = "%s online"
        m["Est. %s"] = "Létrehozva: %s"
        m["Invite Invalid"] = "Érvénytelen meghívó"
        m["Join"] = "Csatlakozás"
        m["This invite may be expired, or you might not have permission to join."] =
            "Lehet, hogy a meghívó lejárt, vagy nincs jogod csatlakozni."
        m["Forwarded"] = "Továbbítva"
        m["Full Screen"] = "Teljes képernyő"
        m["Couldn't create an invite"] = "Nem sikerült meghívót létrehozni"
        m["Couldn't open the DM"] = "Nem sikerült megnyitni a DM-et"
        m["Invite sent"] = "Meghívó elküldve"
        m["Invite to Server"] = "Meghívás szerverre"
        m["Shop This Look"] = "Vásárold meg ezt a megjelenést"
        m["After a date"] = "Egy dátum után"
        m["After: %s"] = "Után: %s"
        m["Before a date"] = "Egy dátum előtt"
        m["Before: %s"] = "Előtt: %s"
        m["Clear all"] = "Összes törlése"
        m["Filter results"] = "Találatok szűrése"
        // This key and "Filter results" differ only by the ellipsis character, so each needs its
        // own entry.
        m["Filter results\u2026"] = "Találatok szűrése…"
        m["Find people, messages, media and files from all your conversations."] =
            "Keress embereket, üzeneteket, médiát és fájlokat az összes beszélgetésedből."
        m["From a specific person"] = "Egy adott személytől"
        // "DM" is kept as an untranslated abbreviation here and in the other DM strings.
        m["Group DMs"] = "Csoportos DM-ek"
        m["In a specific channel"] = "Egy adott csatornában"
        m["In a specific conversation"] = "Egy adott beszélgetésben"
        m["In: %s"] = "Itt: %s"
        m["Mentions someone"] = "Megemlít valakit"
        m["Mentions: %s"] = "Megemlíti: %s"
        m["Messages from them"] = "Tőle érkezett üzenetek"
        m["On: %s"] = "Napja: %s"
        m["Other People"] = "Mások"
        m["Search History"] = "Keresési előzmények"
        m["Search in DMs"] = "Keresés a DM-ekben"
        m["Sent on a date"] = "Adott napon küldve"
        m["Suggested"] = "Javasolt"
        m["We searched far and wide. Unfortunately, no results were found."] =
            "Mindenhol kerestük, de sajnos nincs találat."
        m["Message sounds"] = "Üzenethangok"
        m["Play a sound for new messages in other channels and DMs while the app is open."] =
            "Hang lejátszása az új üzeneteknél más csatornákban és DM-ekben, amíg az app nyitva van."
        m["What's New"] = "Újdonságok"
        m["Forward"] = "Továbbítás"
        m["%d message"] = "%d üzenet"
        m["%d messages"] = "%d üzenet"
        m["Active"] = "Aktív"
        m["Archived"] = "Archivált"
        m["Couldn't create the thread: %s"] = "Nem sikerült létrehozni a szálat: %s"
        m["Create Thread"] = "Szál létrehozása"
        m["Give it a name"] = "Adj neki nevet"
        m["New Thread"] = "Új szál"
        m["Older"] = "Régebbi"
        m["Only people you invite and moderators can see it."] = "Csak a meghívottak és a moderátorok láthatják."
        m["Private Thread"] = "Privát szál"
        m["Say something to get it going"] = "Írj valamit, hogy beinduljon"
        m["Starter Message"] = "Kezdő üzenet"
        m["Thread Name"] = "Szál neve"
        // The "#" sits outside the placeholder in both key and value, so the argument is the bare
        // channel name: "general" gives "itt: #general".
        m["in #%s"] = "itt: #%s"
        m["You're offline. Showing saved messages."] = "Offline vagy. A mentett üzenetek láthatók."
        m["Watch Stream"] = "Közvetítés nézése"
        m["Got it"] = "Értem"
        m["Customize Group"] = "Csoport testreszabása"
        m["Group Name"] = "Csoport neve"
        m["Invite Links"] = "Meghívó linkek"
        m["Invite link copied"] = "Meghívó link másolva"
        m["Mute Conversation"] = "Beszélgetés némítása"
        m["Unmute Conversation"] = "Beszélgetés némításának feloldása"
        m["Keyboard"] = "Billentyűzet"
        m["Be the first to start a conversation here."] = "Indíts te elsőként beszélgetést itt."
        m["Couldn't create the post: %s"] = "Nem sikerült létrehozni a bejegyzést: %s"
        m["Give it a title"] = "Adj neki címet"
        m["New Post"] = "Új bejegyzés"
        m["No posts yet"] = "Még nincsenek bejegyzések"
        m["Post Guidelines"] = "Bejegyzési irányelvek"
        m["Post Title"] = "Bejegyzés címe"
        m["Say something about it"] = "Írj róla valamit"
        m["Tags"] = "Címkék"
        m["Tags (pick at least one)"] = "Címkék (válassz legalább egyet)"
        m["Allow Access"] = "Hozzáférés engedélyezése"
        m["Let Dawgcord see your photos to pick them right here."] =
            "Engedd, hogy a Dawgcord lássa a fotóidat, és itt választhass közülük."
        m["Share photos and videos"] = "Fotók és videók megosztása"
        m["Take a Photo"] = "Fénykép készítése"
        m["Call"] = "Hívás"
        m["More Options"] = "További lehetőségek"
        m["In settings pages"] = "A beállítási oldalakon"
        // The %d limit fills the value the same way it fills the key, as a plain number.
        m["A group can have up to %d members."] = "Egy csoportban legfeljebb %d tag lehet."
        // The %d stays inside the parentheses in the value, as in the key.
        m["This group is full (%d members)."] = "Ez a csoport megtelt (%d tag)."
        m["Couldn't reach the stream server."] = "Nem sikerült elérni a közvetítési szervert."
        m["The stream closed (%s)."] = "A közvetítés megszakadt (%s)."
        m["The stream connected but no video arrived."] = "A közvetítés csatlakozott, de nem érkezett videó."
        m["Couldn't load the stream"] = "Nem sikerült betölteni a közvetítést"
        m["Try Again"] = "Próbáld újra"
    }
}
