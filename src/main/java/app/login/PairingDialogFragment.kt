/*
 * Shows a pairing dialog with a QR image and URL from a PairingSession, and hands an approval back
 * through ActionCallback. On view creation it colours the views, wires cancel to dismiss and retry
 * to loadPairingInfo, sets the session's expiry and approval callbacks, and starts the first load.
 * onDestroyView clears those callbacks, closes the session and drops the binding. The binding is
 * therefore only usable between onCreateView and onDestroyView.
 */
package app.login

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import app.theme.ThemeColors
import com.cytavex.tv.R
import databinding.DialogPairingBinding
import kotlinx.coroutines.launch
import pairing.PairingSession

class PairingDialogFragment : DialogFragment() {

    companion object {
        /**
         * Must match the key LoginFragment listens on; the bundle carries name, server, username
         * and password (DispatchTask op 14).
         */
        const val REQUEST_KEY_APPROVED = "apex.pairing"
    }

    var binding: DialogPairingBinding? = null
    /**
     * Created lazily on first use in onViewCreated, because requireContext needs the fragment to
     * be attached.
     */
    val viewModel: PairingSession by lazy { PairingSession(requireContext()) }

    override fun onStart() {
        super.onStart()
        // By onStart the dialog's window exists, so the layout set here stretches it to the full
        // width while its height follows the content.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding!!.title.setTextColor(ThemeColors.textPrimary)
        binding!!.subtitle.setTextColor(ThemeColors.textPrimary)
        binding!!.hint.setTextColor(ThemeColors.textSecondary)
        binding!!.status.setTextColor(ThemeColors.textSecondary)
        binding!!.note.setTextColor(ThemeColors.textHint)
        binding!!.code.setTextColor(ThemeColors.accent)
        binding!!.btnCancel.setTextColor(ThemeColors.textPrimary)
        binding!!.btnRetry.setTextColor(ThemeColors.textPrimary)
        binding!!.btnCancel.setOnClickListener { dismiss() }
        binding!!.btnRetry.setOnClickListener { loadPairingInfo() }
        // Both arrive on the pairing server's threads, so the UI work is posted to the main thread.
        viewModel.onExpired = { view.post { if (isAdded) dismiss() } }
        // The approval payload goes to ActionCallback kind 1 along with this fragment and its
        // view.
        viewModel.onApproved = { ActionCallback(view, 1, this).invoke(it) }
        loadPairingInfo()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Callbacks are cleared before close so a late approval cannot call dismiss or set a
        // result after the view is gone.
        viewModel.onExpired = null
        viewModel.onApproved = null
        viewModel.close()
        binding = null
    }

    fun loadPairingInfo() {
        binding!!.status.setText(R.string.dialog_pairing_loading)
        binding!!.progress.visibility = View.VISIBLE
        viewLifecycleOwner.lifecycleScope.launch {
            val info = viewModel.loadSession()
            // The dialog may have been removed while loadSession was suspended, so the binding is
            // not touched in that case.
            if (!isAdded) return@launch
            // A null result means the session could not be loaded. The error text replaces the
            // spinner, and the QR, URL and note stay hidden until retry.
            if (info == null) {
                binding!!.status.setText(R.string.dialog_pairing_error)
                binding!!.progress.visibility = View.GONE
                binding!!.qrImage.visibility = View.GONE
                binding!!.code.visibility = View.GONE
                binding!!.note.visibility = View.GONE
            } else {
                binding!!.qrImage.setImageBitmap(info.qr)
                binding!!.qrImage.visibility = View.VISIBLE
                binding!!.code.text = info.url
                binding!!.code.visibility = View.VISIBLE
                binding!!.note.visibility = View.VISIBLE
                binding!!.progress.visibility = View.GONE
                // Clearing the status removes the loading text once the QR and URL are on screen.
                binding!!.status.text = null
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply {
            // A transparent window background leaves only the inflated layout drawing the dialog's
            // background.
            window?.setBackgroundDrawableResource(android.R.color.transparent)
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        DialogPairingBinding.inflate(inflater, container, false).also { binding = it }.root
}
