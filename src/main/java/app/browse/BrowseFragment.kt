/*
 * Shows a browse screen for a list of items. It inflates the layout and binds its four child views
 * by hand, colours them from ThemeColors, and shows how many items the view model holds. The view
 * model comes through ViewModelLazy, with ViewModelPartGetter supplying the activity's store,
 * factory and extras, so it is scoped to the activity. `binding` is set only between onCreateView
 * and onDestroyView. LazyProvider kind 0, which FractionUtils.observe receives, reads it with `!!`
 * during that time.
 */
package app.browse

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.R
import app.common.FractionUtils
import app.databinding.BrowseBinding
import app.theme.ThemeColors
import app.runner.DispatchTask

class BrowseFragment : Fragment() {

    var binding: BrowseBinding? = null

    /**
     * The getter kinds map to store 0, factory 2 and extras 1. Any fragment of the same activity
     * asking for BrowseViewModel gets this instance.
     */
    @Suppress("UNCHECKED_CAST")
    private val viewModel = ViewModelLazy(
        BrowseViewModel::class,
        ViewModelPartGetter(this, 0) as () -> ViewModelStore,
        ViewModelPartGetter(this, 2) as () -> ViewModelProvider.Factory,
        ViewModelPartGetter(this, 1) as () -> CreationExtras
    )
    /**
     * Both holders resolve on first read through requireContext, so TagHandler must first read
     * them while the fragment is attached.
     */
    val favouritesHolder = lazy(LazyProvider(this, 1))
    val resumeHolder = lazy(LazyProvider(this, 2))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.browse, container, false)
        // Id reported when a required child view is missing from the layout.
        var missingId = R.id.icon
        // missingId advances just before each lookup, so the exception names the first absent
        // view; if icon and count exist but list does not, it reports R.id.list.
        val icon = ViewBindings.findChildViewById<ImageView>(view, R.id.icon)
        if (icon != null) {
            missingId = R.id.count
            val count = ViewBindings.findChildViewById<TextView>(view, R.id.count)
            if (count != null) {
                missingId = R.id.list
                val list = ViewBindings.findChildViewById<RecyclerView>(view, R.id.list)
                if (list != null) {
                    missingId = R.id.title
                    val title = ViewBindings.findChildViewById<TextView>(view, R.id.title)
                    if (title != null) {
                        // The layout's root must be a LinearLayout, or this cast throws.
                        val root = view as LinearLayout
                        this.binding = BrowseBinding(root, icon, count, list, title)
                        return root
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.setBackgroundColor(ThemeColors.background)
        // A clickable view consumes touches, so taps on empty space stop here instead of reaching
        // views underneath.
        view.isClickable = true
        view.isFocusable = true
        // A missing "title" argument, or null arguments, leaves the title empty.
        val title = arguments?.getString("title").orEmpty()
        binding!!.title.text = title
        binding!!.title.setTextColor(ThemeColors.textPrimary)
        binding!!.icon.setColorFilter(ThemeColors.textPrimary)
        binding!!.icon.setOnClickListener(ViewClickListener(0, this))
        // The first read creates or fetches the activity-scoped view model, so the activity must
        // be attached.
        val items = viewModel.value.items
        binding!!.count.setTextColor(ThemeColors.textSecondary)
        binding!!.count.text = items.size.toString()
        FractionUtils.observe(this, LazyProvider(this, 0))
        // Posting defers the task until the current main-thread work finishes; it gets the same
        // items list that was counted above.
        binding!!.list.post(DispatchTask(this, 10, items))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter is detached before binding is cleared; anything using binding!! must not run
        // after this.
        binding!!.list.adapter = null
        binding = null
    }
}
