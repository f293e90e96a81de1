/*
 * Flags characters unfit for a raw cookie value: whitespace, characters below 0x20, semicolon,
 * comma and double quote.
 */
package financial.atomic.muppet.popup

internal object CookieValueChars {

    private val unsafeChars = setOf(';', ',', '"')

    private fun isUnsafeChar(value: Char) =

        value.isWhitespace() || value < 0x20.toChar() || unsafeChars.contains(value)

    fun isUnsafe(value: Char) = isUnsafeChar(value)
}
