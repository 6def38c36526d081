package com.weldato.animeopro.utils

import com.weldato.animeopro.FamileoProApplication
import com.weldato.animeopro.R
import java.util.Date
import java.util.Locale

//-----------------------------------Locale--------------------------------------
fun getLocale() : Locale{
    // Builds a language-only Locale, with no country, from the string resource.
    return Locale(FamileoProApplication.getContext().getString(R.string.locale_language))
}

//-----------------------------------Date/Time to Date/Time String--------------------
/**
 * Pour l'affichage d'une date dans l'UI
 */
internal fun dateToDateTimeUI(date: Date?) : String? {
    // A new formatter on each call avoids sharing a DateFormat, which is not thread-safe.
    return FormatterDateUI().format(date)
}

/**
 * Pour l'envoi d'une date au WS
 */
fun dateToDateTimeWS(date: Date?) : String? {
    // Output looks like yyyy-MM-dd HH:mm:ss in Paris time; null gives null.
    return FormatterDateWS().format(date)
}
