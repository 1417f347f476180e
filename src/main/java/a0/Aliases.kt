package a0

// The media3 data source class R8 shortened to this name.
typealias l_2 = androidx.media3.datasource.DataSpec
