package k3

// The OkHttp classes R8 shortened to these names.
typealias q_2 = okhttp3.Headers
typealias r_2 = okhttp3.HttpUrl
typealias w_2 = okhttp3.Protocol
typealias y_2 = okhttp3.Response
