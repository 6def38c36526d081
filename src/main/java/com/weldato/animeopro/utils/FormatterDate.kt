/*
 * Formats dates through dateFormat, which subclasses must set first; a null date yields null.
 */
package com.weldato.animeopro.utils

import java.text.DateFormat
import java.util.Date

abstract class FormatterDate {
    protected lateinit var dateFormat: DateFormat

    fun format(date: Date?) : String? {
        return if (date == null) {
            null
        } else {
            dateFormat.format(date)
        }
    }
}
