package app.data.db

import android.database.sqlite.SQLiteOpenHelper
import app.browse.BrowseFragment
import app.catalog.CatalogFragment
import app.data2.PlaylistStore
import app.home.HomeFragment
import app.login.PairingDialogFragment
import app.settings.PlaylistsDialogFragment
import app.ui.ActivityController
import app.widget.FocusGroup
import com.cytavex.tv.data.db.CatalogueDb_Impl
import com.cytavex.tv.ui.MainActivity
import i0.l_2
import j1.G_2
import J1.c_2
import t1.g_2
import t1.h_2
import java.io.File
import java.util.concurrent.Callable

/** Creates one of several lazily initialised values, chosen by [kind]. */
class LazyFactory(private val kind: Int, private val target: Any) : () -> Any? {
    /**
     * Each kind expects one target type; any other type throws ClassCastException.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> PlaylistDao(target as CatalogueDb_Impl)
        1 -> ActivityController(target as MainActivity)
        2 -> {
            val fragment = target as HomeFragment
            // Kinds 2 to 4 reload the view model before refreshing the shelves, and yield Unit.
            fragment.viewModel.reload()
            fragment.shelves.refresh()
            Unit
        }
        3 -> {
            val fragment = target as BrowseFragment
            fragment.viewModel.reload()
            fragment.shelves.refresh()
            Unit
        }
        4 -> {
            val fragment = target as CatalogFragment
            fragment.viewModel.reload()
            fragment.shelves.refresh()
            Unit
        }
        5 -> {
            (target as FocusGroup).findView(-1)?.requestFocus()
            Unit
        }
        6 -> {
            // requireActivity throws if the dialog is not attached; the application context
            // outlives the dialog.
            val applicationContext = (target as PlaylistsDialogFragment).requireActivity().applicationContext
            PlaylistStore(applicationContext)
        }
        7 -> ActivityController((target as PairingDialogFragment).requireActivity())
        8 -> (target as Callable<*>).call()
        9 -> (target as G_2).b()
        // ":memory:" is the SQLite name for a database held only in memory.
        10 -> (target as c_2).k(":memory:")
        else -> {
            val owner = target as h_2
            // Named databases may live in the no-backup directory instead of the default location.
            val helper: SQLiteOpenHelper = if (owner.k != null && owner.m) {
                val noBackupFilesDir = owner.j_2.noBackupFilesDir
                // The name is resolved relative to the no-backup directory.
                val absolutePath = File(noBackupFilesDir, owner.k).absolutePath
                g_2(owner.j_2, absolutePath, l_2(26, 0.toByte()), owner.l, owner.n)
            } else {
                g_2(owner.j_2, owner.k, l_2(26, 0.toByte()), owner.l, owner.n)
            }
            // The write-ahead logging setting is applied before the helper is handed out.
            helper.setWriteAheadLoggingEnabled(owner.p)
            helper
        }
    }
}
