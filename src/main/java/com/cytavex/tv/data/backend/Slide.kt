package com.cytavex.tv.data.backend

/** بطاقة واحدة في الشريط العلوي، مع التطبيقات والأجهزة ومدى التواريخ التي تظهر فيها. */
data class Slide(
    val id: Long,
    val picture: String,      // image
    val headline: String,     // title
    val line: String,         // subtitle
    val tap: ShowcaseTap,     // action
    val aim: String,          // target
    val caption: String,      // button
    val apps: List<String>,
    val screens: List<String>,
    val from: String?,        // starts_on — يوم بغداد أو لا شيء
    val until: String?,       // ends_on
) {
    /** تظهر في اليوم إن بدأت ولم تنتهِ — المقارنة نصية بين تواريخ yyyy-MM-dd. */
    fun showsOn(day: String): Boolean {
        // Both ends are inclusive. The text comparison only holds for zero-padded yyyy-MM-dd
        // strings, which read guarantees.
        if (from != null && from > day) return false
        if (until != null && until < day) return false
        return true
    }
}
