package app.data.db

import app.browse.ShelvesFragment
import app.data2.PlaylistStore
import app.home.HomeFragment
import app.login.PairingDialogFragment
import app.settings.PlaylistsDialogFragment
import app.ui.ActivityController
import com.cytavex.tv.data.db.CatalogueDb_Impl
import com.cytavex.tv.ui.MainActivity
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.SQLiteDriver
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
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
            // Kinds 2 to 4 reload the view model before refreshing the shelves' progress, and yield Unit.
            fragment.viewModel.refresh()
            fragment.shelves.refreshProgress()
            Unit
        }
        3 -> {
            val fragment = target as ShelvesFragment
            // This screen keeps its shelves adapter private; the view model's refresh rebuilds
            // the shown shelves instead.
            fragment.viewModel.refresh()
            Unit
        }
        4 -> {
            val fragment = target as app.shelves.ShelvesFragment
            fragment.viewModel.refresh()
            fragment.shelves.refreshProgress()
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
        // The statement is compiled through the public acquire(), which hands out the shared one.
        9 -> (target as SharedSQLiteStatement).acquire()
        // ":memory:" is the SQLite name for a database held only in memory.
        10 -> (target as SQLiteDriver).open(":memory:")
        else -> {
            val configuration = target as SupportSQLiteOpenHelper.Configuration
            // Named databases may live in the no-backup directory instead of the default location.
            val helper: SupportSQLiteOpenHelper = if (configuration.name != null && configuration.useNoBackupDirectory) {
                val noBackupFilesDir = configuration.context.noBackupFilesDir
                // The name is resolved relative to the no-backup directory.
                val absolutePath = File(noBackupFilesDir, configuration.name).absolutePath
                FrameworkSQLiteOpenHelperFactory().create(SupportSQLiteOpenHelper.Configuration(configuration.context, absolutePath, configuration.callback, false, configuration.allowDataLossOnRecovery))
            } else {
                FrameworkSQLiteOpenHelperFactory().create(SupportSQLiteOpenHelper.Configuration(configuration.context, configuration.name, configuration.callback, false, configuration.allowDataLossOnRecovery))
            }
            // The configuration holds no write-ahead logging setting, so the helper keeps its
            // default until the caller sets it.
            helper
        }
    }
}
