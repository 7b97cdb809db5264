package com.weldebex.ingat.logic

/** Normalise phone numbers to E.164. */
object Phone {

    /**
     * Normalise a user-typed number to `+<digits>` E.164, or null if it can't be.
     * Rules: keep the leading '+' (if any) and digits; convert a leading "00" to '+';
     * a leading national "0" (local format, e.g. Indonesia "08…") is dropped and the
     * [defaultCountryCode] is added. Rejects anything not 8–15 digits.
     */
    fun normalize(input: String, defaultCountryCode: String = "62"): String? {
        // Strip formatting characters only — whitespace, dashes, dots, parens. Letters and any other
        // symbols survive so they hit the digits-only check below and reject the number, rather
        // than being silently dropped (e.g. "+62 abc" must NOT normalise to +62).
        var s = input.filter { !it.isWhitespace() && it !in "-()." }
        // "00" is tested before "0", so "0062…" becomes "62…" and does not also get the country
        // code.
        s = when {
            s.startsWith("+") -> s.drop(1)
            s.startsWith("00") -> s.drop(2)
            // Example: "0812-3456-789" becomes "628123456789", then "+628123456789".
            s.startsWith("0") -> defaultCountryCode + s.drop(1)
            else -> s
        }
        // The length is checked before the digit check, so letters still count toward 8–15.
        if (s.length !in 8..15) return null
        // Rejects digits that still start with 0 after the prefix is removed, such as "+0…" or
        // "000…".
        if (s.startsWith("0")) return null
        if (!s.all { it in '0'..'9' }) return null
        return "+$s"
    }

    /** Display form of a normalised number; currently returned unchanged. */
    fun pretty(number: String): String = number
}
