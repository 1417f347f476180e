package Z2

/** The Kotlin text helper R8 shortened to these names. */
object l_2 {
    /** CharSequence.isBlank: true when [text] is empty or only whitespace. */
    @JvmStatic fun o0(text: CharSequence): Boolean = text.isBlank()
}
