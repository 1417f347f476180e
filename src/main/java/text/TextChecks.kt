package text

/** Text checks under the names the database tasks use. */
object TextChecks {
    /** True when [text] is empty or only whitespace. */
    @JvmStatic fun isBlankText(text: CharSequence): Boolean = text.isBlank()
}
