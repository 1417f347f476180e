package app.data.db

/** Stream total of one category_id (null for streams without a category). */
data class CategoryCount(val categoryId: String?, val total: Int)
