package com.weldato.animeopro.utils

import java.text.DateFormat

/**
 * Formate une date pour l'affichage UI
 */
internal class FormatterDateUI : FormatterDate() {

    init {
        // Short date and time in the app's configured language, not the device locale.
        dateFormat  = DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT,getLocale())
    }
}
