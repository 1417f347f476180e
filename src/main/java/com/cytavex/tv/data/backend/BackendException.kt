/*
 * Error raised by backend calls, flagging not-found and refused replies.
 */
package com.cytavex.tv.data.backend

class BackendException(
    message: String,
    val notFound: Boolean = false,
    val refused: Boolean = false,
) : Exception(message)
