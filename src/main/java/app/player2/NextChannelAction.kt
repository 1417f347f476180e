package app.player2

import episode.EpisodeNavigator

class NextChannelAction(
    private val owner: PlayerFragment,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        val f = owner
        val direction = index

        if (f.isLive) {
            val channels = f.sourceList
            val current = f.item
            // Both id and type must match to find the current channel.
            val sameIndex = channels.indexOfFirst { it.id == current.id && it.mediaType == current.mediaType }
            val next = if (sameIndex < 0 || channels.size < 2) null else channels[
                ((sameIndex + direction) % channels.size + channels.size) % channels.size
            ].takeIf { it.id != current.id }
            next?.let(f::playRelated)
        } else {
            val next = EpisodeNavigator.adjacent(f.groups, f.item, direction)
            if (next != null) f.onEpisodeSelected(next)
            else if (f.controlsHidden) f.setControlsVisible(true)
        }
    }
}
