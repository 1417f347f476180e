package app.runner

abstract class DbPathHelper {
    companion object {
        @JvmField
        val TAG: String = A1.t_2.f("WrkDbPathHelper")

        /**
         * Suffixes of SQLite's rollback journal, shared-memory and write-ahead-log files.
         */
        @JvmField
        val SUFFIXES: Array<String> = arrayOf("-journal", "-shm", "-wal")
    }
}
