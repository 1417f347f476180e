package g0

// The media3 DASH manifest classes R8 shortened to these names.
typealias j = androidx.media3.exoplayer.dash.manifest.RangedUri
typealias m_2 = androidx.media3.exoplayer.dash.manifest.Representation
