package com.ralmetia.concepts.ui

import java.text.NumberFormat
import java.util.Locale

/**
 * Formats an integer with US thousands grouping and no decimal part, e.g. "341,000".
 */
internal object NumberFmt {
    /**
     * Locale.US fixes the separators regardless of device locale; negatives keep a leading minus,
     * e.g. "-1,250".
     */
    fun group(value: Int): String =
        NumberFormat.getIntegerInstance(Locale.US).format(value)
}
