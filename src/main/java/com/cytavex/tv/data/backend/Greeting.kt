package com.cytavex.tv.data.backend

/** A greeting: picture, headline and caption, with its tap action, aim, cadence and edition. */
data class Greeting(
    val picture: String,
    val headline: String,
    val caption: String,
    val tap: ShowcaseTap,
    val aim: String,
    val cadence: String,
    val edition: Long,
)
