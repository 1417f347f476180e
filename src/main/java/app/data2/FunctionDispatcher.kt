/*
 * Implements a one-argument function whose behaviour is fixed by kind at construction. A chain of
 * nested comparisons sends each call to one branch. That branch casts the argument to the type it
 * expects and returns a result. The branches cover stepping SQLite statements, formatting bytes as
 * hex, filtering network interfaces and listing their addresses, predicates and projections on
 * ContentItem and Shelf, and unescaping regex matches. No state is shared between calls, and an
 * argument of the wrong type throws ClassCastException from the cast.
 */
package app.data2

import app.model.ContentItem
import app.model.Shelf
import com.cytavex.tv.data.backend.BackendAddresses
import androidx.sqlite.SQLiteStatement
import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.Collections

/** Single-argument functions, chosen by [kind]. */
class FunctionDispatcher(val kind: Int) : (Any?) -> Any? {
    override fun invoke(p: Any?): Any? {
        val m = this.kind
        // Kind 14 skips every nested test and reaches the final return.
        if (m != 14) {
            if (m != 15) {
                if (m == 13) {
                    // The cast still throws for a non-ContentItem, although the result is always
                    // false.
                    p as ContentItem
                    return false
                }
                if (m != 12) {
                    if (m != 11) {
                        if (m != 10) {
                            if (m != 9) {
                                if (m != 8) {
                                    if (m != 7) {
                                        if (m != 6) {
                                            if (m != 5) {
                                                if (m != 4) {
                                                    if (m != 3) {
                                                        if (m != 2) {
                                                            if (m != 1) {
                                                                // Every kind outside 0..15 lands in this statement
                                                                // branch.
                                                                return if (m != 0) {
                                                                    // Collects column 0 of every row as an int set
                                                                    val statement = p as SQLiteStatement
                                                                    buildSet {
                                                                        // step returns false after the last row, which ends
                                                                        // the loop; toInt narrows each long, so values
                                                                        // beyond Int range wrap.
                                                                        while (statement.step()) {
                                                                            add(statement.getLong(0).toInt())
                                                                        }
                                                                    }
                                                                } else {
                                                                    "%02x".format(p as Byte)
                                                                }
                                                            } else {
                                                                // Kinds 0 and 1 give the same output: two lowercase
                                                                // hex digits, with negative bytes taken as unsigned,
                                                                // so 10 gives "0a" and -1 gives "ff".
                                                                return "%02x".format(p as Byte)
                                                            }
                                                        } else {
                                                            // The smart cast from the left side lets p be used
                                                            // as a NetworkInterface after &&.
                                                            return (p as NetworkInterface).isUp() && !p.isLoopback()
                                                        }
                                                    } else {
                                                        // Collections.list drains the address enumeration,
                                                        // and toList copies the result into a Kotlin list.
                                                        return Collections.list((p as NetworkInterface).inetAddresses).toList()
                                                    }
                                                } else {
                                                    return (p as Inet4Address).hostAddress
                                                }
                                            } else {
                                                // Throws on null; otherwise the argument is ignored
                                                // and null stands for the fallback.
                                                p!!
                                                return null
                                            }
                                        } else {
                                            // True only for a null argument.
                                            return p == null
                                        }
                                    } else {
                                        // The type check runs before the constant true result.
                                        p as ContentItem
                                        return true
                                    }
                                } else {
                                    // Returns the shelf's items as a new list.
                                    return (p as Shelf).items.toList()
                                }
                            } else {
                                // True when the image URL is neither null, empty nor whitespace
                                // only.
                                return !(p as ContentItem).imageUrl.isNullOrBlank()
                            }
                        } else {
                            // Pairs the id with the media type so that the item can be identified
                            // by both.
                            return Pair((p as ContentItem).id, p.mediaType)
                        }
                    } else {
                        p as ContentItem
                        // Returns Unit after checking the type, acting as a no-op consumer.
                        return Unit
                    }
                } else {
                    p as Shelf
                    return Unit
                }
            } else {
                // Advances one row; the result is true while a row is available.
                return (p as SQLiteStatement).step()
            }
        }
        return BackendAddresses.unescapeMatch(p as MatchResult)
    }
}
