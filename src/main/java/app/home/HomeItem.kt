package app.home

/** One slide of the home banner carousel: a catalogue title or a showcase picture. */
sealed interface HomeItem

/** A showcase picture slide, under the name the view model builds it by. */
typealias PictureItem = Picture

/** A catalogue title slide, under the name the view model builds it by. */
typealias ContentSlide = TitleItem
