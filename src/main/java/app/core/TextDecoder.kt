package app.core

/** Cleans one text field of an Xtream reply; null when nothing meaningful is left. */
fun interface TextDecoder {
    fun decode(value: String): String?
}
