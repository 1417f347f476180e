package app.xtream.api

import app.model.Category
import app.model.ContentType
import app.xtream.client.XtreamClient
import app.xtream.url.playerApiUrl

/**
 * `invoke(): List<Category>` — the categories of [categoryType], as requested by
 * `action=get_<type>_categories`. No response or no category array yields an
 * empty list; entries without a category id are skipped.
 */
class FetchCategories(
    private val client: XtreamClient,
    private val account: XtreamAccount,
    private val categoryType: String,
    private val provider: ContentType,
) {
    suspend operator fun invoke(): List<Category> {
        val json = client.fetchJson(
            account.playerApiUrl("action=get_${categoryType}_categories")) ?: return emptyList()
        // Either a "categories" or an "items" array is accepted; with neither the result is empty.
        val arr = json.optJSONArray("categories") ?: json.optJSONArray("items") ?: return emptyList()
        val result = mutableListOf<Category>()
        for (i in 0 until arr.length()) {
            val item = arr.optJSONObject(i) ?: continue
            // Blank ids are skipped too, not only missing ones.
            val id = item.optString("category_id", "").takeIf { it.isNotBlank() } ?: continue
            val name = item.optString("category_name", "")
                .replace('\u00A0', ' ')
                .replace(Regex("\\s+"), " ")
                .trim()
            result.add(Category(id = id, name = name, type = provider))
        }
        return result
    }
}
