package F0

// The media3 class R8 shortened to this name.
typealias a_2 = androidx.media3.extractor.metadata.MetadataInputBuffer
