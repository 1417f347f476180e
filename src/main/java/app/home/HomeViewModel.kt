/*
 * Builds the home screen in one coroutine and publishes the result through state. It first syncs
 * streams through the repository, passing an ActionHandler of kind 0 that writes progress messages
 * into the same _state. Next it gathers shelves from saved watch progress and from the
 * repository's movies and series. When any shelf exists, it adds banner slides and renewal details
 * from the showcase cache. The view model starts loading on creation, and refresh reruns the load
 * only from a ready state.
 */
package app.home

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.data.StreamSyncRepository
import app.data2.PlaylistStore
import app.data2.ResumeStore
import app.data2.ShowcaseCache
import app.model.ContentItem
import app.model.ContentStyle
import app.model.ContentType
import app.model.Shelf
import app.util.AppUtils
import com.cytavex.tv.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class HomeViewModel(app: Application) : AndroidViewModel(app) {

    val repository = StreamSyncRepository(app)
    val storage = ResumeStore.getInstance(app)

    /**
     * This is public because ActionHandler writes sync progress into it while loadHome runs.
     */
    val _state = MutableStateFlow<HomeState>(LoadingState(null))
    val state: StateFlow<HomeState> = _state.asStateFlow()

    init {
        loadHome()
    }

    fun loadHome() {
        // The message starts as null, so the loading screen shows no text until the first progress
        // callback arrives.
        _state.value = LoadingState(null)
        viewModelScope.launch {
            // Sync the streams first; a failed or unsuccessful sync shows the error state.
            val synced = runCatching {
                // A thrown exception becomes null through runCatching. Both null and false lead to
                // FailedState and end the coroutine, so no shelves are built after a failed sync.
                repository.refreshWithStamp(false, ActionHandler(0, this@HomeViewModel))
            }.getOrNull()
            if (synced == null) {
                _state.value = FailedState()
                return@launch
            }
            if (!synced) {
                _state.value = FailedState()
                return@launch
            }

            val context = getApplication<Application>()
            val shelves = buildList {
                // Continue watching: the first 24 saved progress entries.
                val resume = storage.loadProgress().take(24)
                val resumeItems = resume.map {
                    ContentItem(
                        id = it.id,
                        name = it.name.orEmpty(),
                        url = it.url,
                        mediaType = it.type,
                        imageUrl = it.imageUrl,
                    )
                }
                // Empty shelves are left out, so the list holds zero to three shelves in the order
                // continue, movies, series.
                if (resumeItems.isNotEmpty()) {
                    add(
                        Shelf(
                            id = "continue",
                            title = context.getString(R.string.home_row_continue),
                            items = resumeItems,
                            style = ContentStyle.STILL,
                        )
                    )
                }

                // Movies and series: up to 24 each.
                val movies = repository.getStreamsOfType(ContentType.MOVIE, 24)
                if (movies.isNotEmpty()) {
                    add(
                        Shelf(
                            id = "movies",
                            title = context.getString(R.string.home_row_movies),
                            items = movies,
                        )
                    )
                }
                val series = repository.getStreamsOfType(ContentType.SERIES, 24)
                if (series.isNotEmpty()) {
                    add(
                        Shelf(
                            id = "series",
                            title = context.getString(R.string.home_row_series),
                            items = series,
                        )
                    )
                }
            }

            // With no shelves, the showcase and renewal data are never loaded.
            val home = if (shelves.isEmpty()) {
                NoShowcase
            } else {
                // Today's slides for this app and this device's form factor.
                val code = PlaylistStore(context).getProviderCode()
                val showcase = ShowcaseCache.loadShowcase(context, code)
                val contacts = ShowcaseCache.getContacts(context, code)
                val slides = showcase.slidesToday(
                    "apex",
                    if (AppUtils.isTv(context)) "tv" else "phone"
                )
                val slideItems = slides.map {
                    PictureItem(
                        slide = it,
                        button = AppUtils.resolveTap(context, it.tap, it.caption, contacts),
                    )
                }
                // Items from the shelves join the slides only when the showcase asks for them.
                val newest = if (showcase.keepsNewest(slides)) {
                    // Items keep shelf order, and items without an image are dropped. Only the
                    // first item for each id is kept, capped at 10, so an id found in both
                    // continue and movies appears once, at its continue position.
                    shelves.asSequence()
                        .flatMap { it.items }
                        .filter { !it.imageUrl.isNullOrEmpty() }
                        .distinctBy { it.id }
                        .take(10)
                        .toList()
                        .map { ContentSlide(it) }
                } else {
                    emptyList()
                }
                // Renewal shows when the showcase has a note and renewal days are known; the
                // link is the note's own number, else the cached whatsapp contact.
                val renewalStore = PlaylistStore(context)
                val renewalCode = renewalStore.getProviderCode()
                val renewalShowcase = ShowcaseCache.loadShowcase(context, renewalCode)
                // Renewal stays null when the showcase has no note or when renewalDays returns
                // null.
                val renewal = renewalShowcase.note?.let { note ->
                    val days = renewalShowcase.renewalDays(
                        renewalStore.getActivePlaylist()?.serverExpirySeconds
                    )
                    if (days == null) null else Renewal(
                        days = days,
                        note = note,
                        whatsapp = note.number.takeIf { it.isNotEmpty() }
                            ?.let { "https://wa.me/$it" }
                            ?: ShowcaseCache.getContacts(context, renewalCode)["whatsapp"]?.let(AppUtils::whatsappLink),
                    )
                }
                ReadyState(
                    banner = slideItems + newest,
                    shelves = shelves,
                    renewal = renewal,
                )
            }
            // The state is set once, after everything is built, so observers never see half-built
            // shelves.
            _state.value = home
        }
    }

    /** Reloads the home screen, only while a ready state is showing. */
    fun refresh() {
        // Calls made while loading or after a failure do nothing.
        if (_state.value is ReadyState) loadHome()
    }

    /** The saved watch progress of [item], 0 to 1; 0 when it has none. */
    fun progressOf(item: ContentItem): Float =
        storage.getFractions()[ResumeStore.progressKey(item.id, item.mediaType)] ?: 0f
}
