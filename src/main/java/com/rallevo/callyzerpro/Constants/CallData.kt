/*
 * Holds a fixed lookup table that turns the exact status text shown on a messaging app's call
 * screen into one of six language-neutral labels: Calling, Ringing, Incoming, Ongoing, Waiting and
 * Group call. The table covers many interface languages. A single object fills a LinkedHashMap
 * once in its init block, keyed by the literal on-screen string. getCallStatus hands that same map
 * to callers, who look up a captured text to learn the call state without knowing the device
 * language. Two integer constants sit beside the table; as compile-time constants they can be read
 * without running the init block.
 */
package com.rallevo.callyzerpro.Constants

import java.util.LinkedHashMap

/**
 * A Kotlin object is a lazily created singleton. The JVM runs its initializer, including the init
 * block below, once, on the first access to a non-const member such as getCallStatus. The
 * class-initialization lock makes any other thread that arrives meanwhile wait until it finishes,
 * so no caller sees a half-filled map. Nothing in this object writes to the map after the init
 * block returns.
 */
object CallData {

    // WhatsApp call screen texts, per app language, mapped to a call status
    private val callStatusMap: MutableMap<String, String> = LinkedHashMap()

    /**
     * Each line is map.put(key, value) written with Kotlin's index operator, and the block runs
     * top to bottom exactly once. Most language blocks list the same kinds of text: dialing,
     * ringing, incoming voice and video, ongoing voice and video, hold, the end-and-accept action,
     * and four group texts. Some blocks skip entries or order them differently, so a label can be
     * absent for a given language. Lookup depends only on the text, not on the heading it sits
     * under, so a key added for one language serves any language that shows the identical string.
     */
    init {
        // The key ends in the single ellipsis character U+2026, not three full stops. For example,
        // a screen text of "Calling…" returns "Calling". The same word followed by three periods
        // matches nothing here, and Map.get yields null, so the caller must pass the text exactly
        // as rendered, with no trimming or substitution.
        callStatusMap["Calling…"] = "Calling"
        callStatusMap["Ringing…"] = "Ringing"
        // The incoming voice text and the video text on the next line both map to Incoming. A
        // caller therefore cannot tell voice from video from the returned label alone; the
        // distinction exists only in the key.
        callStatusMap["Incoming voice call"] = "Incoming"
        // The key starts with a UTF-16 surrogate pair, written as two escapes, that forms one
        // supplementary character, followed by an ordinary space. The video text only matches if
        // the captured string carries that same leading character and space. Many video keys in
        // later blocks start with the same prefix and obey the same rule.
        callStatusMap["\uD83D\uDCF9 Incoming video call"] = "Incoming"
        callStatusMap["Ongoing voice call"] = "Ongoing"
        callStatusMap["Ongoing video call"] = "Ongoing"
        // Hold text is folded into Ongoing, so a held call returns the same label as an active
        // one. Nothing that reads only the returned value can distinguish hold from talk.
        callStatusMap["On hold"] = "Ongoing"
        // Of the English keys, only this one maps to Waiting, and it is the wording of a combined
        // end-and-accept action rather than a status phrase. The ampersand, spaces and capitals
        // are part of the key, so the same words joined by "and" or written in lower case would
        // return null.
        callStatusMap["End & Accept"] = "Waiting"
        // The four group texts, voice and video, in their ongoing form and their trailing-ellipsis
        // form, all collapse to Group call. This label therefore says nothing about whether a
        // group call is still ringing or already connected. The ongoing forms have no trailing
        // punctuation, while the two shorter forms end in U+2026.
        callStatusMap["Ongoing group voice call"] = "Group call"
        callStatusMap["Ongoing group video call"] = "Group call"
        callStatusMap["Group voice call…"] = "Group call"
        callStatusMap["\uD83D\uDCF9 Group video call…"] = "Group call"

        // Hindi
        callStatusMap["कॉल की जा रही है…"] = "Calling"
        // Keys in Indic scripts are compared code unit by code unit. A screen text built from a
        // different but visually identical sequence of vowel signs, or from a precomposed
        // character, would not match. Nothing in this object applies Unicode normalization before
        // storing a key.
        callStatusMap["घंटी बज रही है…"] = "Ringing"
        callStatusMap["इनकमिंग वॉइस कॉल"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 इनकमिंग वीडियो कॉल"] = "Incoming"
        callStatusMap["वॉइस कॉल चल रही है"] = "Ongoing"
        callStatusMap["वीडियो कॉल चल रही है"] = "Ongoing"
        callStatusMap["होल्ड पर हैं"] = "Ongoing"
        callStatusMap["कॉल काटें और उठाएँ"] = "Waiting"
        callStatusMap["ग्रुप वॉइस कॉल चल रही है"] = "Group call"
        callStatusMap["ग्रुप वीडियो कॉल चल रही है"] = "Group call"
        callStatusMap["ग्रुप वॉइस कॉल…"] = "Group call"
        // This group video key ends with three full stops, while the group voice key above ends
        // with the single ellipsis character. Each key resolves only when the screen uses that
        // exact punctuation, so the two endings cannot be swapped.
        callStatusMap["\uD83D\uDCF9 ग्रुप वीडियो कॉल..."] = "Group call"

        // Gujarati
        callStatusMap["કૉલ લાગે છે…"] = "Calling"
        callStatusMap["રિંગ જાય છે…"] = "Ringing"
        callStatusMap["આવી રહેલો વોઇસ કૉલ"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 વીડિયો કૉલ આવે છે"] = "Incoming"
        callStatusMap["ચાલુ વોઇસ કૉલ"] = "Ongoing"
        callStatusMap["ચાલુ વીડિયો કૉલ"] = "Ongoing"
        callStatusMap["હોલ્ડ પર છે"] = "Ongoing"
        // Every Waiting value in the table comes from the end-and-accept wording of its language.
        // No status-style phrase maps to Waiting, so only that action text produces the label.
        callStatusMap["મૂકો અને ઉપાડો"] = "Waiting"
        callStatusMap["ચાલુ ગ્રૂપ વોઇસ કૉલ"] = "Group call"
        callStatusMap["ગ્રૂપ વીડિયો કૉલ ચાલુ છે"] = "Group call"
        callStatusMap["ગ્રૂપ વોઇસ કૉલ…"] = "Group call"
        callStatusMap["\uD83D\uDCF9 ગ્રૂપ વીડિયો કૉલ…"] = "Group call"

        // Croatian
        callStatusMap["Pozivam..."] = "Calling"
        // The Croatian Calling and Ringing keys end in three full stops rather than U+2026, unlike
        // the English ones. The three-dot form and the ellipsis form are different keys, which
        // matters wherever two languages share a word, as the Danish and Norwegian keys below
        // show.
        callStatusMap["Zvoni..."] = "Ringing"
        callStatusMap["Dolazni poziv"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 Dolazni videopoziv"] = "Incoming"
        callStatusMap["Glasovni poziv u tijeku"] = "Ongoing"
        callStatusMap["Videopoziv u tijeku"] = "Ongoing"
        callStatusMap["Na čekanju"] = "Ongoing"
        callStatusMap["Završi i prihvati"] = "Waiting"
        callStatusMap["Grupni glasovni poziv u tijeku"] = "Group call"
        callStatusMap["Grupni videopoziv u tijeku"] = "Group call"
        callStatusMap["Grupni glasovni poziv..."] = "Group call"
        callStatusMap["\uD83D\uDCF9 Grupni videopoziv…"] = "Group call"

        // Czech
        callStatusMap["Volání..."] = "Calling"
        callStatusMap["Vyzvánění..."] = "Ringing"
        callStatusMap["Příchozí hovor"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 Příchozí videohovor"] = "Incoming"
        callStatusMap["Probíhající hovor"] = "Ongoing"
        callStatusMap["Probíhající videohovor"] = "Ongoing"
        callStatusMap["Hovor přidržen"] = "Ongoing"
        callStatusMap["Ukončit a přijmout"] = "Waiting"
        callStatusMap["Probíhající skupinový hovor"] = "Group call"
        callStatusMap["Probíhající skupinový videohovor"] = "Group call"
        callStatusMap["Skupinový hovor..."] = "Group call"
        // This group video key ends with exactly two full stops. Only a screen string with the
        // same two periods after the word resolves to Group call; one, three or an ellipsis
        // character would return null.
        callStatusMap["\uD83D\uDCF9 Skupinový videohovor.."] = "Group call"

        // Danish
        callStatusMap["Ringer..."] = "Calling"
        // Here "Ringer op..." maps to Ringing, while the Danish dialing key "Ringer..." on the
        // line above maps to Calling. The Norwegian Bokmål block later adds "Ringer…" with U+2026,
        // mapped to Ringing. Because those keys differ only in what follows the word, the same
        // visible word returns Calling with three periods and Ringing with the ellipsis character.
        callStatusMap["Ringer op..."] = "Ringing"
        callStatusMap["Indgående taleopkald"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 Indgående videoopkald"] = "Incoming"
        callStatusMap["Igangværende taleopkald"] = "Ongoing"
        callStatusMap["Igangværende videoopkald"] = "Ongoing"
        callStatusMap["På hold"] = "Ongoing"
        callStatusMap["Afslut og acceptér"] = "Waiting"
        callStatusMap["Igangværende gruppetaleopkald"] = "Group call"
        callStatusMap["Igangværende gruppevideoopkald"] = "Group call"
        callStatusMap["Gruppetaleopkald..."] = "Group call"
        callStatusMap["\uD83D\uDCF9 Gruppevideoopkald..."] = "Group call"

        // Dutch
        callStatusMap["Belt..."] = "Calling"
        callStatusMap["Bellen..."] = "Ringing"
        callStatusMap["Inkomende spraakoproep"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 Inkomende video-oproep"] = "Incoming"
        callStatusMap["Actieve spraakoproep"] = "Ongoing"
        callStatusMap["Actieve video-oproep"] = "Ongoing"
        callStatusMap["In de wacht"] = "Ongoing"
        // Letters with diacritics, such as the e with diaeresis here, are matched exactly as
        // stored. A precomposed letter and a base letter followed by a combining mark are
        // different strings to equals, so a screen string in the other form would return null.
        callStatusMap["Beëindigen en accepteren"] = "Waiting"
        callStatusMap["Actieve groepsoproep"] = "Group call"
        callStatusMap["Actieve groepsvideo-oproep"] = "Group call"
        callStatusMap["Groepsoproep…"] = "Group call"
        callStatusMap["\uD83D\uDCF9 Groepsvideo-oproep…"] = "Group call"

        // Estonian (Eesti)
        callStatusMap["Helistamine..."] = "Calling"
        callStatusMap["Helistab..."] = "Ringing"
        callStatusMap["Sissetulev häälkõne"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 Sissetulev videokõne"] = "Incoming"
        callStatusMap["Käimasolev häälkõne"] = "Ongoing"
        callStatusMap["Käimasolev videokõne"] = "Ongoing"
        callStatusMap["Ootel"] = "Ongoing"
        callStatusMap["Lõpetan ja nõustun"] = "Waiting"
        callStatusMap["Käimasolev grupi häälkõne"] = "Group call"
        callStatusMap["Käimasolev grupi videokõne"] = "Group call"
        // This Estonian group key uses the same word as the Dutch key ending in U+2026, but it
        // ends in three full stops. It is therefore a separate key rather than an overwrite, and
        // both spellings resolve to Group call.
        callStatusMap["Groepsoproep..."] = "Group call"
        callStatusMap["\uD83D\uDCF9 Grupivideokõne…"] = "Group call"

        // Filipino
        callStatusMap["Tumatawag..."] = "Calling"
        callStatusMap["Nagri-ring..."] = "Ringing"
        callStatusMap["May papasok na voice call"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 May papasok na video call"] = "Incoming"
        callStatusMap["Kasalukuyang voice call"] = "Ongoing"
        callStatusMap["Kasalukuyang video call"] = "Ongoing"
        callStatusMap["Naka-hold"] = "Ongoing"
        callStatusMap["Tapusin at Tanggapin"] = "Waiting"
        callStatusMap["Kasalukuyang group voice call"] = "Group call"
        callStatusMap["Kasalukuyang group video call"] = "Group call"
        // The Filipino block has eleven entries and no pre-answer group voice key. Only the two
        // ongoing group texts and this video text resolve to Group call for that language.
        callStatusMap["\uD83D\uDCF9 Video call ng grupo…"] = "Group call"

        // Finnish
        callStatusMap["Soitetaan..."] = "Ringing"
        // The Finnish block adds no Calling key; its single outgoing text on the line above maps
        // straight to Ringing. A dialing screen in that language gets Ringing from the first
        // lookup unless its text equals a Calling key from another block.
        callStatusMap["Tuleva äänipuhelu"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 Tuleva videopuhelu"] = "Incoming"
        callStatusMap["Äänipuhelu käynnissä"] = "Ongoing"
        callStatusMap["Videopuhelu käynnissä"] = "Ongoing"
        callStatusMap["Pidossa"] = "Ongoing"
        callStatusMap["Lopeta ja hyväksy"] = "Waiting"
        callStatusMap["Ryhmä-äänipuhelu meneillään"] = "Group call"
        callStatusMap["Ryhmävideopuhelu meneillään"] = "Group call"
        callStatusMap["Ryhmä-äänipuhelu..."] = "Group call"
        callStatusMap["\uD83D\uDCF9 Ryhmävideopuhelu..."] = "Group call"

        // French
        callStatusMap["Appel en cours…"] = "Ringing"
        // Like the Finnish block, the French block begins with a Ringing key and has no Calling
        // entry. "Appel en cours…" therefore returns Ringing.
        callStatusMap["Appel vocal entrant"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 Appel vidéo entrant"] = "Incoming"
        callStatusMap["Appel vocal en cours"] = "Ongoing"
        callStatusMap["Appel vidéo en cours"] = "Ongoing"
        callStatusMap["En attente"] = "Ongoing"
        callStatusMap["Terminer et accepter"] = "Waiting"
        callStatusMap["Appel vocal de groupe en cours"] = "Group call"
        callStatusMap["Appel vidéo de groupe en cours"] = "Group call"
        callStatusMap["Appel vocal de groupe..."] = "Group call"
        callStatusMap["\uD83D\uDCF9 Appel vidéo de groupe..."] = "Group call"

        // German
        callStatusMap["Wird angerufen\u00A0…"] = "Calling"
        // The German Calling and Ringing keys put a no-break space, U+00A0, between the word and
        // the ellipsis. A captured string with an ordinary space in that position is a different
        // key and returns null.
        callStatusMap["Klingelt\u00A0…"] = "Ringing"
        callStatusMap["Eingehender Sprachanruf"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 Eingehender Videoanruf"] = "Incoming"
        callStatusMap["Aktiver Sprachanruf"] = "Ongoing"
        callStatusMap["Aktiver Videoanruf"] = "Ongoing"
        callStatusMap["Anruf wird gehalten"] = "Ongoing"
        callStatusMap["Beenden und annehmen"] = "Waiting"
        callStatusMap["Aktiver Gruppen-Sprachanruf"] = "Group call"
        callStatusMap["Aktiver Gruppen-Videoanruf"] = "Group call"
        callStatusMap["Gruppen-Sprachanruf…"] = "Group call"
        callStatusMap["\uD83D\uDCF9 Gruppen-Videoanruf…"] = "Group call"

        // Greek
        callStatusMap["Καλεί…"] = "Ringing"
        // The Greek block begins with a Ringing key and adds no Calling key, as do the Irish,
        // Kazakh, Latvian, Norwegian Bokmål, Persian, Portuguese (Portugal) and Spanish blocks
        // below. For those languages an outgoing call can only be labelled Ringing by its own
        // text.
        callStatusMap["Εισερχόμενη φωνητική κλήση"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 Εισερχόμενη βιντεοκλήση"] = "Incoming"
        callStatusMap["Φωνητική κλήση σε εξέλιξη"] = "Ongoing"
        callStatusMap["Βιντεοκλήση σε εξέλιξη"] = "Ongoing"
        callStatusMap["Σε αναμονή"] = "Ongoing"
        callStatusMap["Τερματισμός & Αποδοχή"] = "Waiting"
        callStatusMap["Ομαδική φωνητική κλήση σε εξέλιξη"] = "Group call"
        callStatusMap["Ομαδική βιντεοκλήση σε εξέλιξη"] = "Group call"
        callStatusMap["Ομαδική φωνητική κλήση…"] = "Group call"
        callStatusMap["\uD83D\uDCF9 Ομαδική βιντεοκλήση..."] = "Group call"

        // Hausa
        callStatusMap["Ana kira..."] = "Calling"
        callStatusMap["Yana ringi..."] = "Ringing"
        callStatusMap["Kiran murya mai shigowa"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 Kiran bidiyo mai shigowa"] = "Incoming"
        callStatusMap["Kiran murya da yake gudana"] = "Ongoing"
        callStatusMap["Kiran bidiyo da yake gudana"] = "Ongoing"
        // Letters such as the hooked k and the hooked D in the Hausa keys are code points of their
        // own, distinct from the plain Latin letters. A screen or source that substitutes the
        // plain letters would not match these keys.
        callStatusMap["An riƙe"] = "Ongoing"
        callStatusMap["Datse ka Ɗaga"] = "Waiting"
        callStatusMap["Kiran murya na guruf da ke gudana"] = "Group call"
        callStatusMap["Kiran bidiyo na guruf da ke gudana"] = "Group call"
        callStatusMap["Kiran murya na guruf..."] = "Group call"
        callStatusMap["\uD83D\uDCF9 Kiran bidiyo na guruf..."] = "Group call"
        // Hebrew
        callStatusMap["...מתקשר"] = "Calling"
        callStatusMap["...מצלצל"] = "Ringing"
        callStatusMap["שיחה קולית נכנסת"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 שיחת וידאו נכנסת"] = "Incoming"
        callStatusMap["שיחה קולית פעילה"] = "Ongoing"
        callStatusMap["שיחת וידאו פעילה"] = "Ongoing"
        callStatusMap["בהמתנה"] = "Ongoing"
        callStatusMap["סיום ומענה"] = "Waiting"
        callStatusMap["שיחה קבוצתית פעילה"] = "Group call"
        callStatusMap["שיחת וידאו קבוצתית פעילה"] = "Group call"
        // The key begins with U+200F, the right-to-left mark, an invisible format character that
        // still counts toward equality. The same visible words without the mark return null. The
        // group video key below has no such mark, so the two group keys differ in this respect
        // too.
        callStatusMap["\u200Fשיחה קולית קבוצתית..."] = "Group call"
        callStatusMap["\uD83D\uDCF9 שיחת וידאו קבוצתית…"] = "Group call"

        // Hungarian
        callStatusMap["Hívás..."] = "Calling"
        callStatusMap["Kicseng..."] = "Ringing"
        callStatusMap["Bejövő hanghívás"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 Bejövő videohívás"] = "Incoming"
        callStatusMap["Hanghívás folyamatban"] = "Ongoing"
        callStatusMap["Videohívás folyamatban"] = "Ongoing"
        callStatusMap["Várakoztatva"] = "Ongoing"
        callStatusMap["Befejezés és fogadás"] = "Waiting"
        callStatusMap["Csoportos hanghívás folyamatban"] = "Group call"
        callStatusMap["Csoportos videohívás folyamatban"] = "Group call"
        callStatusMap["Csoportos hanghívás…"] = "Group call"
        callStatusMap["\uD83D\uDCF9 Csoportos videohívás…"] = "Group call"

        // Indonesian
        callStatusMap["Memanggil..."] = "Calling"
        // "Memanggil..." with three full stops maps to Calling, and the Malay block later adds
        // "Memanggil…" with U+2026, also mapped to Calling. They are two keys that differ only in
        // the final punctuation and resolve to the same label.
        callStatusMap["Berdering..."] = "Ringing"
        callStatusMap["Panggilan suara masuk"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 Panggilan video masuk"] = "Incoming"
        callStatusMap["Panggilan suara berlangsung"] = "Ongoing"
        callStatusMap["Panggilan video berlangsung"] = "Ongoing"
        callStatusMap["Panggilan ditahan"] = "Ongoing"
        callStatusMap["Akhiri & terima"] = "Waiting"
        callStatusMap["Panggilan suara grup berlangsung"] = "Group call"
        callStatusMap["Panggilan video grup berlangsung"] = "Group call"
        callStatusMap["Panggilan suara grup..."] = "Group call"
        callStatusMap["\uD83D\uDCF9 Panggilan video grup…"] = "Group call"

        // Irish
        callStatusMap["Ag glaoch..."] = "Ringing"
        callStatusMap["Guthghlao isteach"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 Físghlao isteach"] = "Incoming"
        callStatusMap["Guthghlao leanúnach"] = "Ongoing"
        callStatusMap["Físghlao leanúnach"] = "Ongoing"
        callStatusMap["Ag fanacht"] = "Ongoing"
        callStatusMap["Críochnaigh agus glac leis"] = "Waiting"
        callStatusMap["Grúpghlao leanúnach"] = "Group call"
        callStatusMap["Físghlao grúpa leanúnach"] = "Group call"
        callStatusMap["Grúp-ghuthghlao..."] = "Group call"
        callStatusMap["\uD83D\uDCF9 Físghlao grúpa…"] = "Group call"

        // Italian
        callStatusMap["Sta chiamando..."] = "Calling"
        callStatusMap["Sta squillando…"] = "Ringing"
        callStatusMap["Chiamata vocale in arrivo"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 Videochiamata in arrivo"] = "Incoming"
        callStatusMap["Chiamata vocale in corso"] = "Ongoing"
        callStatusMap["Videochiamata in corso"] = "Ongoing"
        callStatusMap["In attesa"] = "Ongoing"
        callStatusMap["Termina e accetta"] = "Waiting"
        callStatusMap["Chiamata vocale di gruppo in corso"] = "Group call"
        callStatusMap["Videochiamata di gruppo in corso"] = "Group call"
        callStatusMap["Chiamata vocale di gruppo..."] = "Group call"
        callStatusMap["\uD83D\uDCF9 Videochiamata di gruppo…"] = "Group call"

        // Japanese
        callStatusMap["発信中..."] = "Calling"
        callStatusMap["呼出中..."] = "Ringing"
        callStatusMap["音声通話着信"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 ビデオ通話着信"] = "Incoming"
        callStatusMap["音声通話中"] = "Ongoing"
        callStatusMap["ビデオ通話中"] = "Ongoing"
        callStatusMap["保留中"] = "Ongoing"
        callStatusMap["終了して応答"] = "Waiting"
        // The Japanese block has eleven entries and no ongoing group voice key. An ongoing group
        // voice screen in that language gets no label unless its text equals another key.
        callStatusMap["グループビデオ通話中"] = "Group call"
        callStatusMap["グループ音声通話…"] = "Group call"
        callStatusMap["\uD83D\uDCF9 グループビデオ通話…"] = "Group call"

        // Kazakh
        callStatusMap["Қоңырау…"] = "Ringing"
        callStatusMap["Кіріс дауыстық қоңырау"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 Кіріс видео қоңырау"] = "Incoming"
        callStatusMap["Ағымдағы қоңырау"] = "Ongoing"
        callStatusMap["Ағымдағы видео қоңырау"] = "Ongoing"
        callStatusMap["Күтілуде"] = "Ongoing"
        callStatusMap["Аяқтау және қабылдау"] = "Waiting"
        callStatusMap["Топтық дауыстық қоңырау шалынуда"] = "Group call"
        callStatusMap["Топтық видео қоңырау шалынуда"] = "Group call"
        callStatusMap["Топтық қоңырау..."] = "Group call"
        callStatusMap["\uD83D\uDCF9 Топтық видео қоңырау…"] = "Group call"

        // Korean
        callStatusMap["연결 중..."] = "Calling"
        callStatusMap["신호 가는 중…"] = "Ringing"
        callStatusMap["착신 음성통화"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 착신 영상통화"] = "Incoming"
        callStatusMap["진행 중인 음성통화"] = "Ongoing"
        callStatusMap["진행 중인 영상통화"] = "Ongoing"
        callStatusMap["보류"] = "Ongoing"
        callStatusMap["종료 & 수락"] = "Waiting"
        // The ongoing one-to-one Korean keys above put a space inside the phrase, while these
        // ongoing group keys join it without one. Each key is matched exactly as stored, so the
        // spacing cannot be mixed between the two sets.
        callStatusMap["진행중인 그룹 통화"] = "Group call"
        callStatusMap["진행중인 그룹 영상통화"] = "Group call"
        callStatusMap["그룹 음성통화..."] = "Group call"
        callStatusMap["\uD83D\uDCF9 그룹 영상통화…"] = "Group call"

        // Lao
        callStatusMap["ກຳລັງໂທຫາ…"] = "Calling"
        callStatusMap["ກຳລັງດັງ…"] = "Ringing"
        callStatusMap["ສາຍໂທເຂົ້າດ້ວຍວິດີໂອ"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 ມີສາຍໂທເຂົ້າດ້ວຍວິດີໂອ"] = "Incoming"
        callStatusMap["ກຳລັງຢູ່ໃນສາຍການໂທດ້ວຍສຽງ"] = "Ongoing"
        callStatusMap["ກຳລັງຢູ່ໃນສາຍການໂທດ້ວຍວິດີໂອ"] = "Ongoing"
        callStatusMap["ພັກສາຍ"] = "Ongoing"
        callStatusMap["ສິ້ນສຸດ ແລະ ຍອມຮັບ"] = "Waiting"
        callStatusMap["ກຳລັງຢູ່ໃນການໂທກຸ່ມ"] = "Group call"
        callStatusMap["ກຳລັງຢູ່ໃນສາຍໂທເຂົ້າດ້ວຍວິດີໂອກຸ່ມ"] = "Group call"
        callStatusMap["ການໂທດ້ວຍສຽງກຸ່ມ…"] = "Group call"
        callStatusMap["\uD83D\uDCF9 ໂທວິດີໂອກຸ່ມ..."] = "Group call"

        // Latvian
        callStatusMap["Zvana…"] = "Ringing"
        callStatusMap["Ienākošs balss zvans"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 Ienākošs video zvans"] = "Incoming"
        callStatusMap["Aktīvs balss zvans"] = "Ongoing"
        callStatusMap["Aktīvs video zvans"] = "Ongoing"
        callStatusMap["Aizturēts"] = "Ongoing"
        callStatusMap["Pabeigt un apstiprināt"] = "Waiting"
        callStatusMap["Esošs grupas balss zvans"] = "Group call"
        callStatusMap["Esošs grupas video zvans"] = "Group call"
        callStatusMap["Grupas balss zvans…"] = "Group call"
        callStatusMap["\uD83D\uDCF9 Grupas video zvans…"] = "Group call"

        // Lithuanian
        callStatusMap["Skambinama…"] = "Calling"
        // Both Lithuanian keys are the same word. The one ending in U+2026 on the line above maps
        // to Calling, while this one with three full stops maps to Ringing. For example, a dialing
        // screen whose text ends in the ellipsis character returns Calling, and the three-period
        // variant of the same word returns Ringing.
        callStatusMap["Skambinama..."] = "Ringing"
        callStatusMap["Įeinantis balso skambutis"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 Įeinantis vaizdo skambutis"] = "Incoming"
        callStatusMap["Vykstantis balso skambutis"] = "Ongoing"
        callStatusMap["Vykstantis vaizdo skambutis"] = "Ongoing"
        callStatusMap["Sulaikytas"] = "Ongoing"
        callStatusMap["Baigti ir sutikti"] = "Waiting"
        callStatusMap["Vykstantis grupės balso skambutis"] = "Group call"
        callStatusMap["Vykstantis grupės vaizdo skambutis"] = "Group call"
        callStatusMap["Grupės balso skambutis..."] = "Group call"
        callStatusMap["\uD83D\uDCF9 Grupės vaizdo skambutis..."] = "Group call"

        // Macedonian
        callStatusMap["Се повикува…"] = "Calling"
        callStatusMap["Sвони…"] = "Ringing"
        callStatusMap["Дојдовен гласовен повик"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 Дојдовен видеоповик"] = "Incoming"
        callStatusMap["Тековен гласовен повик"] = "Ongoing"
        callStatusMap["Тековен видеоповик"] = "Ongoing"
        callStatusMap["На чекање"] = "Ongoing"
        callStatusMap["Заврши и прифати"] = "Waiting"
        callStatusMap["Тековен групен гласовен повик"] = "Group call"
        callStatusMap["Тековен групен видео повик"] = "Group call"
        callStatusMap["Групен гласовен повик…"] = "Group call"
        callStatusMap["\uD83D\uDCF9 Групен видео повик…"] = "Group call"

        // Malay
        callStatusMap["Memanggil…"] = "Calling"
        // The Malay block has eight entries: Calling, Ringing, the hold text, the Waiting text and
        // four group texts. None of them maps to Incoming, and the hold text is its only Ongoing
        // key. Other call-state texts in that language resolve only if they equal a key added
        // under another heading.
        callStatusMap["Mendering…"] = "Ringing"
        callStatusMap["Dijeda"] = "Ongoing"
        callStatusMap["Tamatkan & Terima"] = "Waiting"
        callStatusMap["Panggilan suara kumpulan berlangsung"] = "Group call"
        callStatusMap["Panggilan video kumpulan berlangsung"] = "Group call"
        callStatusMap["Panggilan suara kumpulan..."] = "Group call"
        callStatusMap["\uD83D\uDCF9 Panggilan video kumpulan…"] = "Group call"

        // Norwegian Bokmål
        callStatusMap["Ringer…"] = "Ringing"
        callStatusMap["Innkommende taleanrop"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 Innkommende videoanrop"] = "Incoming"
        callStatusMap["Pågående taleanrop"] = "Ongoing"
        callStatusMap["Pågående videoanrop"] = "Ongoing"
        callStatusMap["På vent"] = "Ongoing"
        callStatusMap["Avslutt og godta"] = "Waiting"
        callStatusMap["Pågående gruppetaleanrop"] = "Group call"
        callStatusMap["Pågående gruppevideoanrop"] = "Group call"
        // The Norwegian Bokmål group keys put a no-break space, U+00A0, before the ellipsis, like
        // the German Calling and Ringing keys. A captured text with an ordinary space there
        // misses.
        callStatusMap["Gruppetaleanrop\u00A0…"] = "Group call"
        callStatusMap["\uD83D\uDCF9 Gruppevideosamtale\u00A0…"] = "Group call"

        // Oromo (Afaan Oromoo)
        callStatusMap["Bilbilamaa jira..."] = "Calling"
        callStatusMap["Iyyaa jira..."] = "Ringing"
        callStatusMap["Bilbila sagalee galaa jiru"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 Bilbila suur-sagalee galaa jiru"] = "Incoming"
        callStatusMap["Bilbila sagalee itti fufee jiru"] = "Ongoing"
        callStatusMap["Bilbila suur-sagalee itti fufee jiru"] = "Ongoing"
        callStatusMap["Tursiisamaa"] = "Ongoing"
        callStatusMap["Cufi & Kaasi"] = "Waiting"
        callStatusMap["Bilbila sagalee kan garee bilbilama jiru"] = "Group call"
        callStatusMap["Bilbila suur-sagalee kan garee bilbilama jira"] = "Group call"
        callStatusMap["Waamicha sagalee garee..."] = "Group call"
        callStatusMap["\uD83D\uDCF9 Bilbila suursagalee garee..."] = "Group call"

        // Persian (Farsi)
        callStatusMap["درحال زنگ زدن…"] = "Ringing"
        callStatusMap["تماس صوتی ورودی"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 تماس تصویری ورودی"] = "Incoming"
        callStatusMap["تماس صوتی جاری"] = "Ongoing"
        callStatusMap["تماس تصویری جاری"] = "Ongoing"
        callStatusMap["درانتظار"] = "Ongoing"
        // The Persian Waiting key starts with a right-to-left mark, while the other Persian keys
        // do not. The mark is part of this key alone, so matching the Waiting text requires it and
        // matching the others forbids it.
        callStatusMap["\u200Fپایان تماس و قبول تماس جدید"] = "Waiting"
        callStatusMap["تماس صوتی گروهی جاری"] = "Group call"
        callStatusMap["تماس تصویری گروهی جاری"] = "Group call"
        callStatusMap["تماس صوتی گروهی…"] = "Group call"
        callStatusMap["\uD83D\uDCF9 تماس تصویری گروهی..."] = "Group call"

        // Polish
        callStatusMap["Łączenie…"] = "Calling"
        callStatusMap["Dzwonienie…"] = "Ringing"
        // The Polish incoming keys and the ongoing group keys keep the abbreviation with its full
        // stop, while the ongoing one-to-one keys spell the word out. The abbreviated and full
        // forms are separate keys, and each resolves only when the screen uses that form.
        callStatusMap["Przychodzące poł. głosowe"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 Przychodzące poł. wideo"] = "Incoming"
        callStatusMap["Trwające połączenie głosowe"] = "Ongoing"
        callStatusMap["Trwające połączenie wideo"] = "Ongoing"
        callStatusMap["Połączenie zawieszone"] = "Ongoing"
        callStatusMap["Zakończ i odbierz"] = "Waiting"
        callStatusMap["Trwające grupowe poł. głosowe"] = "Group call"
        callStatusMap["Trwające grupowe poł. wideo"] = "Group call"
        callStatusMap["Grupowe połączenie głosowe..."] = "Group call"
        callStatusMap["\uD83D\uDCF9 Grupowe połączenie wideo..."] = "Group call"

        // Portuguese
        callStatusMap["Ligando…"] = "Calling"
        callStatusMap["Chamando…"] = "Ringing"
        callStatusMap["Chamada de voz recebida"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 Chamada de vídeo recebida"] = "Incoming"
        callStatusMap["Chamada de voz ativa"] = "Ongoing"
        callStatusMap["Chamada de vídeo ativa"] = "Ongoing"
        callStatusMap["Em espera"] = "Ongoing"
        callStatusMap["Encerrar e aceitar"] = "Waiting"
        callStatusMap["Chamada de voz em grupo ativa"] = "Group call"
        callStatusMap["Chamada de vídeo em grupo ativa"] = "Group call"
        callStatusMap["Chamada de voz em grupo…"] = "Group call"
        callStatusMap["\uD83D\uDCF9 Chamada de vídeo em grupo…"] = "Group call"

        // Portuguese (Portugal)
        callStatusMap["A ligar…"] = "Ringing"
        // The Portuguese (Portugal) block has ten entries, with no Calling key and no hold key. A
        // held call in that language gets Ongoing only if its text equals a hold key from another
        // block.
        callStatusMap["A receber chamada de voz"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 A receber videochamada"] = "Incoming"
        callStatusMap["Chamada de voz em curso"] = "Ongoing"
        callStatusMap["Videochamada em curso"] = "Ongoing"
        callStatusMap["Desligar e aceitar"] = "Waiting"
        callStatusMap["Chamada de voz em grupo em curso"] = "Group call"
        callStatusMap["Videochamada em grupo em curso"] = "Group call"
        callStatusMap["Chamada de voz em grupo..."] = "Group call"
        callStatusMap["\uD83D\uDCF9 Videochamada em grupo…"] = "Group call"

        // Romanian
        callStatusMap["Se apelează…"] = "Calling"
        // Romanian letters with a comma below and with a cedilla are different code points, and
        // Unicode normalization does not unify them. A key matches only the variant actually
        // stored in its literal.
        callStatusMap["Sună…"] = "Ringing"
        callStatusMap["Apel vocal primit"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 Intrare apel video"] = "Incoming"
        callStatusMap["Apel vocal în desfășurare"] = "Ongoing"
        callStatusMap["Apel video în desfășurare"] = "Ongoing"
        callStatusMap["În așteptare"] = "Ongoing"
        callStatusMap["Încheiați și acceptați"] = "Waiting"
        callStatusMap["Apel vocal de grup în desfășurare"] = "Group call"
        callStatusMap["Apel video de grup în desfășurare"] = "Group call"
        callStatusMap["Apel vocal de grup…"] = "Group call"
        callStatusMap["\uD83D\uDCF9 Apel video de grup…"] = "Group call"

        // Russian
        callStatusMap["Звонок…"] = "Calling"
        callStatusMap["Соединение…"] = "Ringing"
        callStatusMap["Входящий аудиозвонок"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 Входящий видеозвонок"] = "Incoming"
        callStatusMap["Текущий аудиозвонок"] = "Ongoing"
        callStatusMap["Текущий видеозвонок"] = "Ongoing"
        callStatusMap["На удержании"] = "Ongoing"
        callStatusMap["Завершить и принять"] = "Waiting"
        callStatusMap["Текущий групповой аудиозвонок"] = "Group call"
        callStatusMap["Текущий групповой видеозвонок"] = "Group call"
        callStatusMap["Групповой аудиозвонок…"] = "Group call"
        callStatusMap["\uD83D\uDCF9 Групповой видеозвонок…"] = "Group call"

        // Serbian (Cyrillic set)
        callStatusMap["Позивање…"] = "Calling"
        callStatusMap["Звони…"] = "Ringing"
        callStatusMap["Долазни гласовни позив"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 Долазни видео позив"] = "Incoming"
        callStatusMap["Текући гласовни позив"] = "Ongoing"
        callStatusMap["Текући видео позив"] = "Ongoing"
        callStatusMap["На чекању"] = "Ongoing"
        callStatusMap["Заврши и прихвати"] = "Waiting"
        callStatusMap["Текући групни гласовни позив"] = "Group call"
        callStatusMap["Текући групни видео позив"] = "Group call"
        callStatusMap["Групни гласовни позив…"] = "Group call"
        callStatusMap["\uD83D\uDCF9 Групни видео позив…"] = "Group call"

        // Slovak
        callStatusMap["Volá sa…"] = "Calling"
        callStatusMap["Vyzváňa…"] = "Ringing"
        callStatusMap["Prichádzajúci hlasový hovor"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 Prichádzajúci videohovor"] = "Incoming"
        callStatusMap["Prebiehajúci hlasový hovor"] = "Ongoing"
        callStatusMap["Prebiehajúci videohovor"] = "Ongoing"
        callStatusMap["Podržaný hovor"] = "Ongoing"
        callStatusMap["Ukončiť a prijať"] = "Waiting"
        callStatusMap["Prebiehajúci skupinový hovor"] = "Group call"
        callStatusMap["Prebiehajúci skupinový videohovor"] = "Group call"
        callStatusMap["Skupinový hlasový hovor..."] = "Group call"
        callStatusMap["\uD83D\uDCF9 Skupinový videohovor..."] = "Group call"

        // Slovenian
        callStatusMap["Klicanje …"] = "Calling"
        callStatusMap["Zvonjenje …"] = "Ringing"
        callStatusMap["Dohodni klic"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 Dohodni video klic"] = "Incoming"
        callStatusMap["Poteka glasovni klic"] = "Ongoing"
        callStatusMap["Poteka video klic"] = "Ongoing"
        callStatusMap["Zadržan"] = "Ongoing"
        callStatusMap["Zapri in sprejmi"] = "Waiting"
        // The Slovenian block has eleven entries and no ongoing group voice key. Only this ongoing
        // video text and the two pre-answer group texts resolve to Group call for that language.
        callStatusMap["Skupinski video klic v teku"] = "Group call"
        callStatusMap["Skupinski glasovni klic ..."] = "Group call"
        callStatusMap["\uD83D\uDCF9 Skupinski video klic …"] = "Group call"

        // Spanish
        callStatusMap["Llamando…"] = "Ringing"
        callStatusMap["Llamada entrante"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 Videollamada entrante"] = "Incoming"
        callStatusMap["Llamada en curso"] = "Ongoing"
        callStatusMap["Videollamada en curso"] = "Ongoing"
        callStatusMap["En espera"] = "Ongoing"
        callStatusMap["Finalizar y aceptar"] = "Waiting"
        callStatusMap["Llamada grupal en curso"] = "Group call"
        callStatusMap["Videollamada grupal en curso"] = "Group call"
        callStatusMap["Llamada grupal…"] = "Group call"
        callStatusMap["\uD83D\uDCF9 Videollamada grupal…"] = "Group call"

        // Swahili
        callStatusMap["Inapiga simu..."] = "Calling"
        callStatusMap["Inalia…"] = "Ringing"
        callStatusMap["Simu ya sauti iliyoingia"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 ya video inayoingia"] = "Incoming"
        callStatusMap["Simu ya sauti inayoendelea"] = "Ongoing"
        callStatusMap["Simu ya video inaendelea"] = "Ongoing"
        callStatusMap["Imeshikiliwa"] = "Ongoing"
        callStatusMap["Kata na Ukubali"] = "Waiting"
        callStatusMap["Simu ya sauti ya kikundi inayoendelea"] = "Group call"
        callStatusMap["Simu ya video inaendelea kwenye kikundi"] = "Group call"
        callStatusMap["Simu ya kikundi…"] = "Group call"
        callStatusMap["\uD83D\uDCF9 Simu ya video ya kikundi…"] = "Group call"

        // Swedish
        callStatusMap["Inkommande röstsamtal"] = "Incoming"
        // The Swedish block has ten entries and none mapped to Calling or Ringing. Dialing and
        // ringing screens in that language get a label from this table only if their text equals a
        // key from another block.
        callStatusMap["\uD83D\uDCF9 Inkommande videosamtal"] = "Incoming"
        callStatusMap["Pågående röstsamtal"] = "Ongoing"
        callStatusMap["Pågående videosamtal"] = "Ongoing"
        callStatusMap["Parkerat"] = "Ongoing"
        callStatusMap["Avsluta & acceptera"] = "Waiting"
        callStatusMap["Pågående gruppröstsamtal"] = "Group call"
        callStatusMap["Pågående gruppvideosamtal"] = "Group call"
        callStatusMap["Gruppröstsamtal …"] = "Group call"
        callStatusMap["\uD83D\uDCF9 Gruppvideosamtal ..."] = "Group call"

        // Thai
        callStatusMap["กำลังโทร…"] = "Calling"
        callStatusMap["กำลังเรียก..."] = "Ringing"
        callStatusMap["สายโทรเข้าแบบเสียง"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 วิดีโอคอลเรียกเข้า"] = "Incoming"
        callStatusMap["สายที่สนทนาอยู่"] = "Ongoing"
        callStatusMap["วิดีโอคอลที่สนทนาอยู่"] = "Ongoing"
        callStatusMap["พักสายอยู่"] = "Ongoing"
        callStatusMap["วางสาย & รับสาย"] = "Waiting"
        callStatusMap["สายโทรเสียงแบบกลุ่มที่สนทนาอยู่"] = "Group call"
        callStatusMap["วิดีโอคอลกลุ่มที่สนทนาอยู่"] = "Group call"
        callStatusMap["การโทรเสียงแบบกลุ่ม..."] = "Group call"
        callStatusMap["\uD83D\uDCF9 วิดีโอคอลกลุ่ม…"] = "Group call"

        // Turkish
        callStatusMap["Aranıyor…"] = "Calling"
        // Lookup is case-sensitive and this object does no case folding. Turkish dotted and
        // dotless i are distinct letters, so upper- or lower-casing a captured text with a
        // locale-dependent conversion before the lookup would break matches against keys like
        // these.
        callStatusMap["Çalıyor…"] = "Ringing"
        callStatusMap["Gelen sesli arama"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 Gelen görüntülü arama"] = "Incoming"
        callStatusMap["Devam eden sesli arama"] = "Ongoing"
        callStatusMap["Devam eden görüntülü arama"] = "Ongoing"
        callStatusMap["Beklemede"] = "Ongoing"
        callStatusMap["Bitir ve Kabul Et"] = "Waiting"
        callStatusMap["Devam eden sesli grup araması"] = "Group call"
        callStatusMap["Devam eden görüntülü grup araması"] = "Group call"
        callStatusMap["Sesli grup araması…"] = "Group call"
        callStatusMap["\uD83D\uDCF9 Görüntülü grup araması…"] = "Group call"

        // Ukrainian
        callStatusMap["З'єднання…"] = "Calling"
        callStatusMap["Виклик..."] = "Ringing"
        callStatusMap["Вхідний аудіодзвінок"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 Вхідний відеодзвінок"] = "Incoming"
        callStatusMap["Поточний аудіодзвінок"] = "Ongoing"
        callStatusMap["Поточний відеодзвінок"] = "Ongoing"
        callStatusMap["Утримується"] = "Ongoing"
        callStatusMap["Завершити й прийняти"] = "Waiting"
        callStatusMap["Поточний груповий аудіодзвінок"] = "Group call"
        callStatusMap["Поточний груповий відеодзвінок"] = "Group call"
        callStatusMap["Груповий аудіодзвінок..."] = "Group call"
        callStatusMap["\uD83D\uDCF9 Груповий відеодзвінок…"] = "Group call"

        // Uzbek
        callStatusMap["Chaqiruv amalga oshirilmoqda…"] = "Calling"
        callStatusMap["Ulanmoqda…"] = "Ringing"
        callStatusMap["Kiruvchi ovozli chaqiruv"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 Kiruvchi video chaqiruv"] = "Incoming"
        callStatusMap["Joriy ovozli chaqiruv"] = "Ongoing"
        callStatusMap["Joriy video chaqiruv"] = "Ongoing"
        callStatusMap["Kutish holatida"] = "Ongoing"
        callStatusMap["Tugatish va qabul qilish"] = "Waiting"
        callStatusMap["Joriy guruhli ovozli chaqiruv"] = "Group call"
        callStatusMap["Joriy guruhli video chaqiruv"] = "Group call"
        callStatusMap["Guruhli ovozli chaqiruv…"] = "Group call"
        callStatusMap["\uD83D\uDCF9 Guruhli video chaqiruv…"] = "Group call"

        // Vietnamese
        callStatusMap["Đang gọi…"] = "Calling"
        callStatusMap["Đang đổ chuông…"] = "Ringing"
        callStatusMap["Cuộc gọi đến thoại"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 Cuộc gọi tới video"] = "Incoming"
        callStatusMap["Đang gọi thoại"] = "Ongoing"
        callStatusMap["Đang gọi video"] = "Ongoing"
        callStatusMap["Đang chờ"] = "Ongoing"
        callStatusMap["Kết thúc và chấp nhận"] = "Waiting"
        callStatusMap["Cuộc gọi nhóm (đang thực hiện)"] = "Group call"
        callStatusMap["Cuộc gọi video nhóm đang thực hiện"] = "Group call"
        callStatusMap["Cuộc gọi thoại nhóm…"] = "Group call"
        callStatusMap["\uD83D\uDCF9 Cuộc gọi video nhóm…"] = "Group call"

        // Marathi
        callStatusMap["कॉल करत आहे"] = "Calling"
        callStatusMap["वाजत आहे…"] = "Ringing"
        callStatusMap["इनकमिंग व्हॉइस कॉल"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 इनकमिंग व्हिडिओ कॉल"] = "Incoming"
        callStatusMap["सुरू असलेला व्हॉइस कॉल"] = "Ongoing"
        callStatusMap["सुरू असलेला व्हिडिओ कॉल"] = "Ongoing"
        callStatusMap["होल्डवर आहे"] = "Ongoing"
        callStatusMap["चालू कॉल संपवा व येणारा स्वीकारा"] = "Waiting"
        callStatusMap["चालू असलेला ग्रुप व्हॉइस कॉल"] = "Group call"
        callStatusMap["चालू असलेला ग्रुप व्हिडिओ कॉल"] = "Group call"
        callStatusMap["ग्रुप व्हॉइस कॉल…"] = "Group call"
        callStatusMap["\uD83D\uDCF9 ग्रुप व्हिडिओ कॉल…"] = "Group call"

        // Tamil
        callStatusMap["அழைக்கிறது…"] = "Calling"
        callStatusMap["ஒலிக்கிறது…"] = "Ringing"
        callStatusMap["இன்கம்மிங் குரல் அழைப்பு"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 இன்கம்மிங் வீடியோ அழைப்பு"] = "Incoming"
        callStatusMap["நிகழும் குரல் அழைப்பு"] = "Ongoing"
        callStatusMap["நிகழும் வீடியோ அழைப்பு"] = "Ongoing"
        callStatusMap["ஹோல்டில் உள்ளது"] = "Ongoing"
        callStatusMap["முடித்துவிட்டு ஏற்றுக்கொள்"] = "Waiting"
        callStatusMap["நிகழும் குழு குரல் அழைப்பு"] = "Group call"
        callStatusMap["நிகழும் குழு வீடியோ அழைப்பு"] = "Group call"
        callStatusMap["குழு குரல் அழைப்பு…"] = "Group call"
        callStatusMap["\uD83D\uDCF9 குழு வீடியோ அழைப்பு…"] = "Group call"

        // Bengali
        callStatusMap["কল করা হচ্ছে …"] = "Calling"
        callStatusMap["রিং হচ্ছে…"] = "Ringing"
        callStatusMap["ইনকামিং ভয\u09BCেস কল"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 ইনকামিং ভিডিও কল"] = "Incoming"
        callStatusMap["ভ\u09DFেস কল চলছে"] = "Ongoing"
        callStatusMap["ভিডিও কল চলছে"] = "Ongoing"
        callStatusMap["হোল্ডে আছে"] = "Ongoing"
        callStatusMap["কল শেষ করে গ্রহণ করুন"] = "Waiting"
        callStatusMap["গ্রুপ ভ\u09DFেস কল চলছে"] = "Group call"
        callStatusMap["গ্রুপ ভিডিও কল চলছে"] = "Group call"
        callStatusMap["গ্রুপ ভ\u09DFেস কল…"] = "Group call"
        callStatusMap["\uD83D\uDCF9 গ্রুপ ভিডিও কল…"] = "Group call"

        // Telugu
        callStatusMap["కాల్ …"] = "Calling"
        callStatusMap["రింగ్ అవుతోంది…"] = "Ringing"
        // U+200C, the zero-width non-joiner, only affects how neighbouring letters render, yet it
        // is a real character in the string. Keys containing it, here and in the hold key below
        // and in many Kannada and Malayalam keys, match only screen text that has it in the same
        // place.
        callStatusMap["ఇన్\u200Cకమింగ్ వాయిస్ కాల్"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 ఇన్\u200Cకమింగ్ వీడియో కాల్"] = "Incoming"
        callStatusMap["జరుగుతున్న వాయిస్ కాల్"] = "Ongoing"
        callStatusMap["జరుగుతున్న వీడియో కాల్"] = "Ongoing"
        callStatusMap["హోల్డ్\u200Cలో ఉంది"] = "Ongoing"
        callStatusMap["ముగించి ఆమోదించండి"] = "Waiting"
        callStatusMap["సమూహ వాయిస్ కాల్ వస్తోంది"] = "Group call"
        callStatusMap["సమూహ వీడియో కాల్ కొనసాగుతోంది"] = "Group call"
        callStatusMap["గ్రూప్ వాయిస్ కాల్…"] = "Group call"
        callStatusMap["\uD83D\uDCF9 గ్రూప్ వీడియో కాల్…"] = "Group call"

        // Kannada
        callStatusMap["ಕರೆ ಮಾಡಲಾಗುತ್ತಿದೆ…"] = "Calling"
        callStatusMap["ರಿಂಗ್ ಆಗುತ್ತಿದೆ…"] = "Ringing"
        callStatusMap["ಇನ್\u200Cಕಮಿಂಗ್ ವಾಯ್ಸ್\u200C ಕಾಲ್\u200C"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 ಇನ್\u200Cಕಮಿಂಗ್ ವಿಡಿಯೋ ಕರೆ"] = "Incoming"
        callStatusMap["ಚಾಲ್ತಿಯಲ್ಲಿರುವ ವಾಯ್ಸ್ ಕಾಲ್"] = "Ongoing"
        callStatusMap["ಚಾಲ್ತಿಯಲ್ಲಿರುವ ವೀಡಿಯೊ ಕಾಲ್\u200C"] = "Ongoing"
        callStatusMap["ಹೋಲ್ಡ್\u200Cನಲ್ಲಿದೆ"] = "Ongoing"
        callStatusMap["ಕೊನೆಗೊಳಿಸಿ ಮತ್ತು ಸಮ್ಮತಿಸಿ"] = "Waiting"
        callStatusMap["ಚಾಲನೆಯಲ್ಲಿರುವ ಗ್ರೂಪ್\u200C ವಾಯ್ಸ್\u200C ಕಾಲ್\u200C"] = "Group call"
        callStatusMap["ಚಾಲನೆಯಲ್ಲಿರುವ ಗ್ರೂಪ್\u200C ವೀಡಿಯೋ ಕಾಲ್\u200C"] = "Group call"
        callStatusMap["ಗ್ರೂಪ್ ವಾಯ್ಸ್ ಕಾಲ್…"] = "Group call"
        callStatusMap["\uD83D\uDCF9 ಗ್ರೂಪ್ ವೀಡಿಯೊ ಕಾಲ್…"] = "Group call"

        // Malayalam
        callStatusMap["വിളിക്കുന്നു…"] = "Calling"
        callStatusMap["റിങ്ങിംഗ്…"] = "Ringing"
        callStatusMap["ഇൻകമിംഗ്\u200C വോയ്സ്\u200C കോൾ"] = "Incoming"
        // This video key places the zero-width non-joiner at a different point in the word than
        // the voice key on the line above. Each key is matched with its own placement, so the two
        // cannot share a captured form.
        callStatusMap["\uD83D\uDCF9 ഇൻ\u200Cകമിംഗ് വീഡിയോ കോൾ"] = "Incoming"
        callStatusMap["നടന്നുകൊണ്ടിരിക്കുന്ന വോയ്\u200Cസ് കോൾ"] = "Ongoing"
        callStatusMap["നടന്നുകൊണ്ടിരിക്കുന്ന വീഡിയോ കോൾ"] = "Ongoing"
        callStatusMap["ഹോൾഡിൽ"] = "Ongoing"
        callStatusMap["അവസാനിപ്പിച്ച് എടുക്കൂ"] = "Waiting"
        callStatusMap["നടന്നുകൊണ്ടിരിക്കുന്ന ഗ്രൂപ്പ് വോയ്സ്കാൾ"] = "Group call"
        callStatusMap["നടന്നുകൊണ്ടിരിക്കുന്ന ഗ്രൂപ്പ് വീഡിയോകാൾ"] = "Group call"
        callStatusMap["ഗ്രൂപ്പ് വോയ്\u200Cസ് കോൾ…"] = "Group call"
        callStatusMap["\uD83D\uDCF9 ഗ്രൂപ്പ് വീഡിയോ കോൾ…"] = "Group call"

        // Punjabi
        callStatusMap["ਕਾਲ ਕੀਤੀ ਜਾ ਰਹੀ ਹੈ…"] = "Calling"
        callStatusMap["ਘੰਟੀ ਜਾ ਰਹੀ ਹੈ…"] = "Ringing"
        callStatusMap["ਵੌਇਸ ਕਾਲ ਆ ਰਹੀ ਹੈ"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 ਵੀਡੀਓ ਕਾਲ ਆ ਰਹੀ ਹੈ"] = "Incoming"
        callStatusMap["ਵੌਇਸ ਕਾਲ ਚੱਲ ਰਹੀ ਹੈ"] = "Ongoing"
        callStatusMap["ਵੀਡੀਓ ਕਾਲ ਚੱਲ ਰਹੀ ਹੈ"] = "Ongoing"
        callStatusMap["ਕਾਲ ਹੋਲਡ 'ਤੇ ਹੈ"] = "Ongoing"
        callStatusMap["ਸਮਾਪਤ ਕਰੋ ਅਤੇ ਕਾਲ ਚੱਕੋ"] = "Waiting"
        callStatusMap["ਗਰੁੱਪ ਵੌਇਸ ਕਾਲ ਚੱਲ ਰਹੀ ਹੈ"] = "Group call"
        callStatusMap["ਗਰੁੱਪ ਵੀਡੀਓ ਕਾਲ ਚੱਲ ਰਹੀ ਹੈ"] = "Group call"
        callStatusMap["ਗਰੁੱਪ ਵੌਇਸ ਕਾਲ…"] = "Group call"
        callStatusMap["\uD83D\uDCF9 ਗਰੁੱਪ ਵੀਡੀਓ ਕਾਲ…"] = "Group call"

        // Urdu
        callStatusMap["کال جا رہی ہے…"] = "Calling"
        callStatusMap["گھنٹی بج رہی ہے…"] = "Ringing"
        callStatusMap["آنے والی وائس کال"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 آنے والی ویڈیو کال"] = "Incoming"
        callStatusMap["وائس کال جاری"] = "Ongoing"
        // This ongoing video key begins with a right-to-left mark, while the ongoing voice key
        // above does not. Both map to Ongoing, but each matches only screen text with or without
        // the mark exactly as stored.
        callStatusMap["\u200Fویڈیو کال جاری ہے"] = "Ongoing"
        callStatusMap["ہولڈ پر ہیں"] = "Ongoing"
        callStatusMap["منقطع کریں کریں اور قبول"] = "Waiting"
        callStatusMap["گروپ وائس کال جاری ہے"] = "Group call"
        callStatusMap["جاری گروپ ویڈیو کال"] = "Group call"
        callStatusMap["گروپ وائس کال…"] = "Group call"
        callStatusMap["\uD83D\uDCF9 گروپ ویڈیو کال…"] = "Group call"
        // From here the assignments run on without headings. The groups still step through the
        // same six labels, but this first group places an Incoming video key without the surrogate
        // prefix between two Ongoing keys, and it ends after its group voice key with no prefixed
        // group video entry.
        callStatusMap["Bel tans…"] = "Calling"
        callStatusMap["Lui tans…"] = "Ringing"
        callStatusMap["Inkomende stemoproep"] = "Incoming"
        callStatusMap["Voortgaande stemoproep"] = "Ongoing"
        callStatusMap["Inkomende video-oproep"] = "Incoming"
        callStatusMap["Hou aan"] = "Ongoing"
        callStatusMap["Beëindig en aanvaar"] = "Waiting"
        callStatusMap["Voortgaande groepstemoproep"] = "Group call"
        callStatusMap["Voortgaande groepsvideo-oproep"] = "Group call"
        callStatusMap["Groepstemoproep …"] = "Group call"
        callStatusMap["Duke thirrur…"] = "Calling"
        callStatusMap["Po bie zilja..."] = "Ringing"
        callStatusMap["Telefonatë hyrëse"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 Telefonatë hyrëse me video"] = "Incoming"
        callStatusMap["Telefonatë zanore në vazhdim"] = "Ongoing"
        callStatusMap["Telefonatë me video në vazhdim"] = "Ongoing"
        callStatusMap["Në pritje"] = "Ongoing"
        callStatusMap["Mbyll dhe prano"] = "Waiting"
        callStatusMap["Telefonatë zanore në grup në vazhdim"] = "Group call"
        callStatusMap["Telefonatë me video në grup në vazhdim"] = "Group call"
        callStatusMap["Telefonatë zanore në grup…"] = "Group call"
        callStatusMap["\uD83D\uDCF9 Telefonatë me video në grup…"] = "Group call"
        callStatusMap["በመጥራት ላይ…"] = "Calling"
        callStatusMap["በመደወል ላይ…"] = "Ringing"
        callStatusMap["ገቢ የድምጽ ጥሪ"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 ገቢ የቪዲዮ ጥሪ"] = "Incoming"
        callStatusMap["እየተካሄደ ያለ የድምጽ ጥሪ"] = "Ongoing"
        callStatusMap["በመካሄድ ላይ ያለ የቪዲዮ ጥሪ"] = "Ongoing"
        callStatusMap["ተይዟል"] = "Ongoing"
        callStatusMap["ጨርስ እና ተቀበል"] = "Waiting"
        callStatusMap["እየተካሄደ ያለ የቡድን የድምጽ ጥሪ"] = "Group call"
        callStatusMap["በመካሄድ ላይ ያለ የቡድን የቪዲዮ ጥሪ"] = "Group call"
        callStatusMap["የቡድን የድምጽ ጥሪ…"] = "Group call"
        callStatusMap["\uD83D\uDCF9 የቡድን የቪዲዮ ጥሪ…"] = "Group call"
        // Several keys in this group begin with one right-to-left mark, and the Waiting key
        // further down begins with two. A captured string carrying a single mark would not equal
        // that two-mark key, even though both render the same.
        callStatusMap["\u200Fجارِ الاتصال…"] = "Calling"
        callStatusMap["\u200Fيرن"] = "Ringing"
        callStatusMap["مكالمة صوتية صوتية واردة"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 مكالمة فيديو واردة,"] = "Incoming"
        callStatusMap["\u200Fمكالمة صوتية جارية"] = "Ongoing"
        callStatusMap["مكالمة فيديو جارية"] = "Ongoing"
        callStatusMap["المكالمة معلّقة"] = "Ongoing"
        callStatusMap["\u200F\u200Fإنهاء وقبول"] = "Waiting"
        callStatusMap["مكالمة صوتية جماعية جارية"] = "Group call"
        callStatusMap["مكالمة فيديو جماعية جارية"] = "Group call"
        callStatusMap["\u200Fمكالمة صوتية جماعية…"] = "Group call"
        callStatusMap["\uD83D\uDCF9 مكالمة فيديو جماعية…"] = "Group call"
        callStatusMap["Zəng edilir…"] = "Calling"
        callStatusMap["Zəng çalır…"] = "Ringing"
        callStatusMap["Gələn zəng"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 Gələn video zəng"] = "Incoming"
        callStatusMap["Davam edən səsli zəng"] = "Ongoing"
        callStatusMap["Davam edən video zəng"] = "Ongoing"
        callStatusMap["Gözləmədədir"] = "Ongoing"
        callStatusMap["Sonlandır və qəbul et"] = "Waiting"
        callStatusMap["Davam edən qrup zəngi"] = "Group call"
        callStatusMap["Davam edən qrup video zəngi"] = "Group call"
        callStatusMap["Qrup səsli zəngi…"] = "Group call"
        callStatusMap["\uD83D\uDCF9 Qrup video zəngi…"] = "Group call"
        callStatusMap["Обаждане…"] = "Calling"
        callStatusMap["Звъни…"] = "Ringing"
        callStatusMap["Входящо гласово обаждане"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 Входящо видео обаждане"] = "Incoming"
        callStatusMap["Текущо гласово обаждане"] = "Ongoing"
        callStatusMap["Текущо видео обаждане"] = "Ongoing"
        callStatusMap["В режим на задържане"] = "Ongoing"
        callStatusMap["Прекратяване и приемане"] = "Waiting"
        callStatusMap["Изходящо групово гласово обаждане"] = "Group call"
        callStatusMap["Изходящо групово видео обаждане"] = "Group call"
        callStatusMap["Гласово обаждане в група…"] = "Group call"
        callStatusMap["\uD83D\uDCF9 Видео обаждане в група…"] = "Group call"
        // This group has ten entries, starting with a Ringing key and containing no Calling key
        // and no hold key. Its outgoing text therefore yields Ringing, and a held call in this
        // language yields nothing from this group.
        callStatusMap["Trucant…"] = "Ringing"
        callStatusMap["Trucada de veu entrant"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 Videotrucada entrant"] = "Incoming"
        callStatusMap["Trucada de veu en curs"] = "Ongoing"
        callStatusMap["Videotrucada en curs"] = "Ongoing"
        callStatusMap["Finalitzar i acceptar"] = "Waiting"
        callStatusMap["Trucada de veu en grup en curs"] = "Group call"
        callStatusMap["Videotrucada de grup en curs"] = "Group call"
        callStatusMap["Trucada de veu en grup…"] = "Group call"
        callStatusMap["\uD83D\uDCF9 Videotrucada de grup…"] = "Group call"
        // Three groups written in Chinese characters follow, the first in simplified forms and the
        // next two in traditional forms. Because the keys differ in many characters, each script
        // variant needs its own entries.
        callStatusMap["正在呼叫…"] = "Calling"
        callStatusMap["响铃中…"] = "Ringing"
        callStatusMap["语音通话来电"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 视频通话来电"] = "Incoming"
        callStatusMap["语音通话进行中"] = "Ongoing"
        callStatusMap["视频通话进行中"] = "Ongoing"
        callStatusMap["保留通话中"] = "Ongoing"
        callStatusMap["结束并接受"] = "Waiting"
        callStatusMap["群组语音通话进行中"] = "Group call"
        callStatusMap["群组视频通话进行中"] = "Group call"
        callStatusMap["群组语音通话…"] = "Group call"
        callStatusMap["\uD83D\uDCF9 群组视频通话…"] = "Group call"
        callStatusMap["正在致電…"] = "Calling"
        callStatusMap["正在接通…"] = "Ringing"
        callStatusMap["語音通話來電"] = "Incoming"
        callStatusMap["\uD83D\uDCF9 視像通話來電"] = "Incoming"
        callStatusMap["語音通話進行中"] = "Ongoing"
        callStatusMap["視像通話進行中"] = "Ongoing"
        callStatusMap["通話保留中"] = "Ongoing"
        callStatusMap["結束並接聽"] = "Waiting"
        callStatusMap["群組語音通話進行中"] = "Group call"
        callStatusMap["群組視像通話進行中"] = "Group call"
        callStatusMap["群組語音通話…"] = "Group call"
        callStatusMap["\uD83D\uDCF9 群組視像通話…"] = "Group call"
        // The last group has seven entries: Calling, Ringing, two Ongoing, Waiting and two group
        // keys. It has no Incoming key and no hold key of its own.
        callStatusMap["正在撥打…"] = "Calling"
        callStatusMap["響鈴中…"] = "Ringing"
        callStatusMap["正在進行語音通話"] = "Ongoing"
        callStatusMap["正在進行視像通話"] = "Ongoing"
        // This Waiting key differs from the one in the group above only in its last character, so
        // both are stored as separate keys and both map to Waiting.
        callStatusMap["結束並接受"] = "Waiting"
        callStatusMap["群組語音通話來電…"] = "Group call"
        callStatusMap["\uD83D\uDCF9 群組視像通話來電…"] = "Group call"
    }


    /**
     * Returns the object's own LinkedHashMap, not a copy, typed as the read-only Map interface,
     * and every call returns that same instance. A caller looks up a captured screen text with get
     * or the index operator and receives the label, or null when no key equals the text exactly.
     * Iteration over the result follows the assignment order in the init block.
     */
    fun getCallStatus(): Map<String, String> {
        return callStatusMap
    }

    /**
     * A const val is a compile-time Int constant inlined at each use site. Reading it neither
     * touches the map nor triggers the init block, and a change here takes effect only in code
     * compiled against the new value. Nothing in this object links these constants to the status
     * table.
     */
    const val WHATSAPP_ID: Int = 5359
    /**
     * This constant is the integer one above WHATSAPP_ID. The two are independent literals, so any
     * code relying on that gap must be kept in step by hand.
     */
    const val WHATSAPP_BUSINESS_ID: Int = 5360
}
