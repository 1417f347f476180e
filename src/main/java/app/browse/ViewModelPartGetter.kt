/*
 * Returns, by kind, the hosting activity's ViewModelStore (0), default CreationExtras (1) or
 * default factory (any other). Each call requires an attached activity.
 */
package app.browse

import kotlin.jvm.internal.Lambda

class ViewModelPartGetter(private val owner: BrowseFragment, private val kind: Int) : Lambda<Any>(0), () -> Any {
    override fun invoke(): Any {
        return when (kind) {
            0 -> owner.requireActivity().viewModelStore
            1 -> owner.requireActivity().defaultViewModelCreationExtras
            else -> owner.requireActivity().defaultViewModelProviderFactory
        }
    }

}
