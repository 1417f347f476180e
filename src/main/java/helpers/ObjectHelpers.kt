package helpers

/** Small object helpers under the names the database tasks use. */
object ObjectHelpers {
    /** [first] followed by [second], as one string. */
    @JvmStatic fun concat(first: String?, second: Any?): String = first + second
}
