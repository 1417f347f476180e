package app.home2.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cytavex.tv.R

/** View binding of res/layout/home_fragment.xml: the home shell. */
class HomeFragmentBinding(
    @JvmField val root: LinearLayout,
    @JvmField val header: LinearLayout,
    @JvmField val title: TextView,
    @JvmField val searchButton: ImageView,
    @JvmField val settingsButton: ImageView,
    @JvmField val providerLogo: ImageView,
    @JvmField val providerName: TextView,
    @JvmField val homeItem: SectionItemBinding,
    @JvmField val liveItem: SectionItemBinding,
    @JvmField val moviesItem: SectionItemBinding,
    @JvmField val seriesItem: SectionItemBinding,
    @JvmField val favoritesItem: SectionItemBinding,
    @JvmField val host: FrameLayout,
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): HomeFragmentBinding {
            val root = inflater.inflate(R.layout.home_fragment, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(root: View): HomeFragmentBinding = HomeFragmentBinding(
            root as LinearLayout,
            root.findViewById(R.id.header),
            root.findViewById(R.id.title),
            root.findViewById(R.id.searchButton),
            root.findViewById(R.id.settingsButton),
            root.findViewById(R.id.providerLogo),
            root.findViewById(R.id.providerName),
            SectionItemBinding.bind(root.findViewById(R.id.homeItem)),
            SectionItemBinding.bind(root.findViewById(R.id.liveItem)),
            SectionItemBinding.bind(root.findViewById(R.id.moviesItem)),
            SectionItemBinding.bind(root.findViewById(R.id.seriesItem)),
            SectionItemBinding.bind(root.findViewById(R.id.favoritesItem)),
            root.findViewById(R.id.host),
        )
    }
}
