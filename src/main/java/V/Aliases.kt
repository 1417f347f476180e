package V

// The media3 classes R8 shortened to these names.
typealias F_2 = androidx.media3.common.Metadata
typealias d0_2 = androidx.media3.common.VideoSize
typealias p_2 = androidx.media3.common.Format
