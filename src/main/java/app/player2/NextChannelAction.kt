/*
 * Moves one step in the given direction. Live items move through sourceList, wrap around at the
 * ends and play through playRelated. Other items go to the adjacent episode from EpisodeNavigator.
 */
package app.player2

import episode.EpisodeNavigator

class NextChannelAction(
    private val fragment: PlayerFragment,
    private val direction: Int
) : () -> Unit {
    override fun invoke() {
        if (fragment.isLive) {
            val channels = fragment.sourceList
            val current = fragment.item
            val sameIndex = channels.indexOfFirst { it.id == current.id && it.mediaType == current.mediaType }
            // The double modulo keeps the index non-negative: with 5 channels, index 0 and
            // direction -1 give ((-1 % 5) + 5) % 5 = 4. An item that is missing from the list, or
            // a list of fewer than two items, gives no move.
            val next = if (sameIndex < 0 || channels.size < 2) null else channels[
                ((sameIndex + direction) % channels.size + channels.size) % channels.size
            ].takeIf { it.id != current.id }
            next?.let(fragment::playRelated)
        } else {
            val next = EpisodeNavigator.adjacent(fragment.groups, fragment.item, direction)
            if (next != null) fragment.onEpisodeSelected(next)
            else if (fragment.controlsHidden) fragment.setControlsVisible(true)
        }
    }
}
