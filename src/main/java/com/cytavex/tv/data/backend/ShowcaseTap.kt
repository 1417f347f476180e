package com.cytavex.tv.data.backend

/** ماذا يحدث عند لمس البطاقة. */
enum class ShowcaseTap(val word: String) {
    /**
     * Each word is also the value toJson writes, so renaming one breaks stored JSON.
     */
    NOTHING("none"),
    CHANNEL("channel"),
    TITLE("vod"),
    LINK("link"),
    WHATSAPP("whatsapp"),
    CONTACTS("contacts");

    companion object {
        /** كلمة غير معروفة تعني NOTHING. */
        fun from(word: String): ShowcaseTap =
            entries.firstOrNull { it.word == word.trim().lowercase() } ?: NOTHING
    }
}
