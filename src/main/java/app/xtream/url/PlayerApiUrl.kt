package app.xtream.url

import app.web.AppUtils
import app.xtream.api.XtreamAccount

/** The account's player_api.php address with [params]; the same as AppUtils' playerApiUrl. */
fun XtreamAccount.playerApiUrl(params: String): String = with(AppUtils) { playerApiUrl(params) }
