package app.xtream.request

/** Mutable extras that start as a copy of another [RequestExtras] (empty by default). */
class DefaultRequestExtras : RequestExtras {
    /**
     * The no-argument form starts from EmptyRequestExtras.
     */
    constructor() : this(EmptyRequestExtras)
    constructor(initialExtras : RequestExtras) : super() {
        // Entries are copied once, here; initialExtras is not read again.
        map.putAll(initialExtras.map)
    }
}
