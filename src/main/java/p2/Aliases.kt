package p2

// The Gson annotation R8 shortened to this name.
typealias b_2 = com.google.gson.annotations.SerializedName
