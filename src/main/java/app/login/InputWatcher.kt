/*
 * Reacts to text edits on the login screen or the search screen, chosen by kind. For login it
 * resets a failure state. For search it cancels the running search, normalizes the text, and then
 * either idles or starts a new search job whose handle is kept for the next edit to cancel.
 */
package app.login

import android.text.Editable
import android.text.TextWatcher
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewModelScope
import app.search.SearchIdle
import app.search.SearchLoading
import app.search.SearchFragment
import kotlinx.coroutines.launch
import java.util.Locale

class InputWatcher(val kind: Int, val owner: Fragment) : TextWatcher {
    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(editable: Editable?) {

        // Route the edit according to which screen's field it came from.
        when (kind) {
            0 -> {
                // Editing the field clears a stale failure state.
                val d = (owner as LoginFragment).viewModel.mutableResult
                // Only a FailureResult is replaced; any other state is left untouched.
                if (d.value is FailureResult) d.value = IdleResult
            }
            else -> {
                val value = (owner as SearchFragment).viewModel

                // Coerce a null Editable to the empty string.
                val text = editable?.toString() ?: ""
                // Cancelled before the length check, so shortening the text below two characters
                // also stops the in-flight search.
                value.searchJob?.cancel()
                // Normalize once: trim + lowercase, so length-gate and query share the same string.
                val normalized =
                    text.trim().lowercase(
                        Locale.ROOT,
                    )
                val d = value.state
                // Example: "  AB " normalizes to "ab" and searches, while "a" sets SearchIdle.
                if (normalized.length < 2) {
                    d.value = SearchIdle
                    return
                }
                // Loading is published before the job starts, so the screen shows it before search
                // runs.
                d.value = SearchLoading
                val job = value.viewModelScope.launch { value.search(normalized) }
                value.searchJob = job
            }
        }
    }

    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
    }
}
