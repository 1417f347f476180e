package c0

// The media3 ExoPlayer classes R8 shortened to these names.
typealias e0_2 = androidx.media3.exoplayer.PlayerMessage
typealias g_2 = androidx.media3.exoplayer.DecoderCounters
typealias h_2 = androidx.media3.exoplayer.DecoderReuseEvaluation
typealias n_2 = androidx.media3.exoplayer.ExoPlaybackException
