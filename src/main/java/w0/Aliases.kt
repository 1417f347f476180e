package w0

// The media3 extractor class R8 shortened to this name.
typealias z_2 = androidx.media3.extractor.SeekMap
