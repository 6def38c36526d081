/*
 * Sets a fixed pattern and time zone for dates sent to the WS.
 */
package com.weldato.animeopro.utils

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Formate une date pour le WS
 */
internal class FormatterDateWS : FormatterDate() {

    init {
        dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.FRANCE )
        // Output uses Paris time whatever the device zone.
        dateFormat.timeZone = TimeZone.getTimeZone("Europe/Paris")
    }

}
