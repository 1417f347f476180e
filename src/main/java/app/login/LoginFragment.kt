package app.login

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.home.ActionHandler
import app.locale.LanguageManager
import app.theme.ThemeColors
import app.ui.showChoiceDialog
import com.cytavex.tv.R
import com.cytavex.tv.ui.MainActivity
import databinding.FragmentLoginBinding
import databinding.LoginFormBinding
import kotlinx.coroutines.launch

/**
 * Form fields and buttons live in the nested form binding; both bindings are valid only between
 * onCreateView and onDestroyView.
 */
class LoginFragment : Fragment() {

    private var binding: FragmentLoginBinding? = null
    val viewModel: LoginViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.setBackgroundColor(ThemeColors.background)
        binding!!.language.setTextColor(ThemeColors.accent)
        for (et in listOf(form().inputName, form().inputUsername, form().inputPassword, form().inputServer)) {
            et.setTextColor(ThemeColors.textPrimary)
            et.setHintTextColor(ThemeColors.textHint)
        }
        form().btnLogin.setTextColor(ThemeColors.textPrimary)
        form().btnPair.setTextColor(ThemeColors.textPrimary)
        binding!!.language.text = LanguageManager.displayName(LanguageManager.current(requireContext()))

        // The language label opens the language chooser; ActionCallback kind 0 applies the pick.
        binding!!.language.setOnClickListener {
            val codes = LanguageManager.languages
            showChoiceDialog(this, R.string.settings_language_title, codes.map { LanguageManager.displayName(it) },
                codes.indexOf(LanguageManager.current(requireContext())), ActionCallback(this, 0, codes))
        }
        // The extra button appears only when the "adding" argument is true; otherwise it keeps its
        // layout visibility and has no listener.
        if (arguments?.getBoolean("adding") == true) {
            view.findViewById<View>(R.id.btnAltLoginPairTv)?.apply {
                visibility = View.VISIBLE
                setOnClickListener { showPairing() }
            }
        }
        form().btnLogin.setOnClickListener { submit() }
        form().btnPair.setOnClickListener { showPairing() }

        // Submits on the IME Done action or a hardware Enter key-down; returning true consumes the
        // event so the key-up does not submit again.
        form().inputServer.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE
                || (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)) {
                submit(); true
            } else false
        }

        // One shared watcher for all form fields
        // Editing any field clears a shown failure back to Idle; Loading and Success are left
        // as they are.
        val updater = InputWatcher(0, this)
        for (et in listOf(form().inputName, form().inputUsername, form().inputPassword, form().inputServer)) {
            et.addTextChangedListener(updater)
        }

        // The soft keyboard is only shown on explicit clicks, not on focus
        val imm = requireContext().getSystemService(InputMethodManager::class.java)
        // Focusing a field never raises the soft keyboard, and a click on a field shows it.
        for (et in listOf(form().inputName, form().inputUsername, form().inputPassword, form().inputServer)) {
            et.showSoftInputOnFocus = false
            et.setOnClickListener { imm.showSoftInput(it, 0) }
        }

        // When the pairing dialog reports approval, its credentials become the prefill, which
        // fills the form and logs in (onPrefillApplied).
        setFragmentResultListener(PairingDialogFragment.REQUEST_KEY_APPROVED) { key, bundle -> ActionHandler(1, this).invoke(key, bundle) }

        // Tied to the view lifecycle, so collection stops before the binding is nulled and form()
        // stays valid inside.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.prefill.collect { prefill ->
                prefill ?: return@collect

                // Only empty fields are filled, so text the user typed or the system restored is
                // never overwritten; empty prefill values are skipped.
                if (form().inputName.text.isNullOrEmpty() && prefill.name.isNotEmpty()) {
                    form().inputName.setText(prefill.name)
                }
                if (form().inputServer.text.isNullOrEmpty() && prefill.server.isNotEmpty()) {
                    form().inputServer.setText(prefill.server)
                }
                if (form().inputUsername.text.isNullOrEmpty() && prefill.username.isNotEmpty()) {
                    form().inputUsername.setText(prefill.username)
                }
                if (form().inputPassword.text.isNullOrEmpty() && prefill.password.isNotEmpty()) {
                    form().inputPassword.setText(prefill.password)
                }
            }
        }

        // Login state (progress, error, navigation) and prefill reach the screen.
        viewLifecycleOwner.lifecycleScope.launch { collectLifecycle() }

        form().inputName.requestFocus()
    }

    /** Shows the login state: progress while loading, the failure text, home on success. */
    fun render(result: LoginResult) {
        form().progress.visibility = if (result is Loading) View.VISIBLE else View.GONE
        form().btnLogin.isEnabled = result !is Loading
        form().btnPair.isEnabled = result !is Loading
        form().error.visibility = if (result is FailureResult) View.VISIBLE else View.GONE
        if (result is FailureResult) form().error.text = result.messageRes?.let { getString(it) } ?: result.message
        if (result is Success) (activity as? MainActivity)?.showHomeScreen()
    }

    /** Shown on this fragment's parent manager, where the pairing result listener waits. */
    fun showPairing() {
        PairingDialogFragment().show(parentFragmentManager, "pairing")
    }

    /** Called once a prefill has been copied into the form: logs in with it. */
    fun onPrefillApplied() {
        submit()
    }

    /**
     * Throws if called after onDestroyView, because binding is then null.
     */
    fun form(): LoginFormBinding = binding!!.form

    fun submit() {
        viewModel.login(
            form().inputName.text.toString(),
            form().inputServer.text.toString(),
            form().inputUsername.text.toString(),
            form().inputPassword.text.toString()
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentLoginBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onDestroyView() { super.onDestroyView(); binding = null }
}
