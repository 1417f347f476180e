package episode

import app.model.ContentItem
import app.player2.PlayerGroup

object EpisodeNavigator {
    /**
     * The episode [dir] steps away from [item] (matched on id and type) in the groups' order,
     * crossing into the next or previous season, with the index of its group; null when [item]
     * is in no group or there is no such episode.
     */
    fun adjacent(groups: List<PlayerGroup>, item: ContentItem, dir: Int): Pair<Int, ContentItem>? {
        val all = groups.flatMapIndexed { index, group -> group.items.orEmpty().map { index to it } }
        val at = all.indexOfFirst { it.second.id == item.id && it.second.mediaType == item.mediaType }
        if (at < 0) return null
        return all.getOrNull(at + dir)
    }
}
