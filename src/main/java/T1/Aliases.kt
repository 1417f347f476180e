package T1

// The OkHttp class R8 shortened to this name.
typealias c_2 = okhttp3.Request
