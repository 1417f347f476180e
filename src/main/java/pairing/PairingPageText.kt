package pairing

/** Localized labels for the small pairing page the phone opens. */
data class PairingPageText(
    val languageTag: String,
    val isRtl: Boolean,
    val appName: String,
    val title: String,
    val subtitle: String,
    val nameLabel: String,
    val nameHint: String,
    val serverLabel: String,
    val serverHint: String,
    val usernameLabel: String,
    val passwordLabel: String,
    val sendLabel: String,
    val incomplete: String,
    val privateNote: String,
    val sentTitle: String,
    val sentBody: String,
    val expiredTitle: String,
    val expiredBody: String,
)
