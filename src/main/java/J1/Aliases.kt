package J1

// The library classes R8 shortened to these names.
typealias c_2 = androidx.media3.exoplayer.video.VideoRendererEventListener
typealias j = androidx.work.impl.model.WorkGenerationalId
typealias r_2 = androidx.media3.exoplayer.audio.AudioRendererEventListener
