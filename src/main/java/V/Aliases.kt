package V

// The media3 class R8 shortened to this name.
typealias F_2 = androidx.media3.common.Metadata
