package app.xtream.api

/**
 * Patterns for episode titles, and a key for comparing titles.
 */
object TitleNormalizer {
    /**
     * Matches a leading episode marker like:
     * - S01E02 Title
     * - 1x02 Title
     * - Ep. 01 - Title
     * - Episode 1: Title
     * - E01 Title
     * Also matches the Arabic episode word followed by a number, or a bare number.
     */
    val episodePattern = Regex(
        """^\s*(?:s\s*\d{1,3}\s*[ex]\s*\d{1,4}|\d{1,3}\s*x\s*\d{1,4}|ep?(?:isode)?\.?\s*\d{1,4}|(?:ال)?حلقة\s*\d{1,4}|\d{1,4})\s*""",
        RegexOption.IGNORE_CASE
    )

    /**
     * Matches a season/episode marker.
     * Examples:
     * - "S6 E400 THE END"
     * - "s04e02 Winter is Coming"
     */
    val seasonEpisodePattern = Regex("""s\s*\d{1,3}\s*e\s*\d{1,4}""", RegexOption.IGNORE_CASE)

    /**
     * Matches trailing year in forms like:
     * - Title (2024)
     * - Title [2024]
     * Spaces are optional around parentheses/brackets.
     */
    val yearSuffixPattern = Regex("""\s*[(\[]\s*\d{4}\s*[)\]]\s*$""")
    /** Runs of characters that are neither letters nor digits. */
    val nonAlphanumericPattern = Regex("""[^\p{L}\p{N}]+""")
    /** Leading separators/dashes/colons. */
    val leadingSeparatorPattern = Regex("""^\s*[-–—:.·|]+\s*""")

    /**
     * Comparison key for a title: the trailing bracketed year is removed, the rest is
     * lowercased, runs of non-letters/digits become single spaces, and the result is trimmed.
     */
    fun normalizeTitle(raw: String): String {
        // Only a year at the very end is removed, so "Show (2024) Part 2" keeps its year.
        val lowered = yearSuffixPattern.replace(raw, "").lowercase()
        // E.g. "Game of Thrones: S01 (2011)" → "game of thrones s01"; trim drops the spaces left
        // where punctuation began or ended the title.
        return nonAlphanumericPattern.replace(lowered, " ").trim()
    }
}
