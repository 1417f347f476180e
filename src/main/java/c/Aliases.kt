package c

// The AndroidX activity class R8 shortened to this name.
typealias y_2 = androidx.activity.OnBackPressedDispatcherOwner
