/*
 * Describes the Room schema for two tables, `streams` and `categories`, and answers Room's
 * lifecycle hooks for them. Each table is keyed by playlist id, type and id. When opening, Room
 * calls createOpenDelegate: createAllTables runs on a fresh file, onOpen runs on every open, and
 * onValidateSchema compares the live tables with the expected shape. The invalidation tracker and
 * clearAllTables cover the same two tables, and catalogueDao hands out one lazily built DAO. Any
 * edit to a CREATE statement must be mirrored in onValidateSchema, or validation reports a
 * mismatch.
 */
package com.cytavex.tv.`data`.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import app.`data`.db.LazyFactory
import app.`data`.db.PlaylistDao
import kotlin.reflect.KClass

/** The Room implementation of [CatalogueDb]: schema of `streams` and `categories`, version 1. */
@Suppress("UNCHECKED_CAST")
class CatalogueDb_Impl : CatalogueDb() {
    /**
     * LazyFactory builds the DAO on the first catalogueDao call, and it is reused afterwards.
     * Kotlin's lazy locks around creation by default, so two concurrent first calls still get one
     * instance.
     */
    private val _catalogueDao: Lazy<PlaylistDao> = lazy(LazyFactory(0, this) as () -> PlaylistDao)

    override fun createOpenDelegate(): RoomOpenDelegate {
        // Version 1. The identity hash is passed as both the current and the legacy hash. Room
        // compares it with the hash stored in room_master_table to notice a schema that changed
        // without a version bump.
        val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, IDENTITY_HASH, IDENTITY_HASH) {
            override fun createAllTables(connection: SQLiteConnection) {
                // The three-column primary key lets the same stream id appear once for each pair
                // of playlist and type.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `streams` (`playlist_id` TEXT NOT NULL, `type` TEXT NOT NULL, `id` TEXT NOT NULL, `position` INTEGER NOT NULL, `name` TEXT NOT NULL, `name_lower` TEXT NOT NULL, `category_id` TEXT, `category_name` TEXT, `image_url` TEXT, `rating` TEXT, `year` TEXT, `release_date` TEXT, `added_at` INTEGER, `container` TEXT NOT NULL, PRIMARY KEY(`playlist_id`, `type`, `id`))")
                // Lets SQLite serve queries that filter by playlist, type and category, reading
                // the rows already in position order.
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_streams_playlist_id_type_category_id_position` ON `streams` (`playlist_id`, `type`, `category_id`, `position`)")
                // Lets SQLite serve queries that filter by playlist and type and sort or range
                // over added_at.
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_streams_playlist_id_type_added_at` ON `streams` (`playlist_id`, `type`, `added_at`)")
                connection.execSQL("CREATE TABLE IF NOT EXISTS `categories` (`playlist_id` TEXT NOT NULL, `type` TEXT NOT NULL, `id` TEXT NOT NULL, `position` INTEGER NOT NULL, `name` TEXT NOT NULL, PRIMARY KEY(`playlist_id`, `type`, `id`))")
                // The master table holds the identity hash in one fixed row. INSERT OR REPLACE
                // rewrites that row on each create, and Room reads it back on later opens.
                connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$IDENTITY_HASH')")
            }

            // Drops only the two data tables; room_master_table is left to Room.
            override fun dropAllTables(connection: SQLiteConnection) {
                connection.execSQL("DROP TABLE IF EXISTS `streams`")
                connection.execSQL("DROP TABLE IF EXISTS `categories`")
            }

            // No rows are seeded when the database is created.
            override fun onCreate(connection: SQLiteConnection) {
            }

            override fun onOpen(connection: SQLiteConnection) {
                // Runs on every open, so Room's change tracking is set up on this connection
                // before any query observes the tables.
                internalInitInvalidationTracker(connection)
            }

            override fun onPreMigrate(connection: SQLiteConnection) {
                // Standard Room step before a migration: it removes FTS sync triggers. Neither
                // table here is declared as FTS.
                dropFtsSyncTriggers(connection)
            }

            override fun onPostMigrate(connection: SQLiteConnection) {
            }

            override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
                val _columnsStreams: MutableMap<String, TableInfo.Column> = mutableMapOf()
                // The fourth argument is the column's place in the primary key: 1 to 3 in CREATE
                // order, and 0 for columns outside it. The third argument is NOT NULL. Every entry
                // must match the CREATE statement exactly.
                _columnsStreams["playlist_id"] = TableInfo.Column("playlist_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY)
                _columnsStreams["type"] = TableInfo.Column("type", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY)
                _columnsStreams["id"] = TableInfo.Column("id", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY)
                _columnsStreams["position"] = TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
                _columnsStreams["name"] = TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
                _columnsStreams["name_lower"] = TableInfo.Column("name_lower", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
                // Nullable columns carry false here, matching the CREATE statement, which leaves
                // NOT NULL off them.
                _columnsStreams["category_id"] = TableInfo.Column("category_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY)
                _columnsStreams["category_name"] = TableInfo.Column("category_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY)
                _columnsStreams["image_url"] = TableInfo.Column("image_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY)
                _columnsStreams["rating"] = TableInfo.Column("rating", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY)
                _columnsStreams["year"] = TableInfo.Column("year", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY)
                _columnsStreams["release_date"] = TableInfo.Column("release_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY)
                _columnsStreams["added_at"] = TableInfo.Column("added_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY)
                _columnsStreams["container"] = TableInfo.Column("container", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
                // streams declares no foreign keys, so the expected set stays empty.
                val _foreignKeysStreams: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesStreams: MutableSet<TableInfo.Index> = mutableSetOf()
                _indicesStreams.add(TableInfo.Index("index_streams_playlist_id_type_category_id_position", false, listOf("playlist_id", "type", "category_id", "position"), listOf("ASC", "ASC", "ASC", "ASC")))
                _indicesStreams.add(TableInfo.Index("index_streams_playlist_id_type_added_at", false, listOf("playlist_id", "type", "added_at"), listOf("ASC", "ASC", "ASC")))
                val _infoStreams = TableInfo("streams", _columnsStreams, _foreignKeysStreams, _indicesStreams)
                // Reads the actual columns, keys and indices from the open database. equals then
                // compares all of them with the expected table.
                val _existingStreams: TableInfo = read(connection, "streams")
                if (!_infoStreams.equals(_existingStreams)) {
                    // A false result makes Room fail with this text, which lists the expected
                    // table and then the one found.
                    return RoomOpenDelegate.ValidationResult(false, """streams(app.data.db.StreamEntity).
                        | Expected:
                        |""".trimMargin() + _infoStreams + """
                        |
                        | Found:
                        |""".trimMargin() + _existingStreams)
                }
                val _columnsCategories: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsCategories["playlist_id"] = TableInfo.Column("playlist_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY)
                _columnsCategories["type"] = TableInfo.Column("type", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY)
                _columnsCategories["id"] = TableInfo.Column("id", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY)
                _columnsCategories["position"] = TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
                _columnsCategories["name"] = TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
                // categories has neither foreign keys nor indices, so both sets are empty. An
                // index added to its CREATE must be added here too.
                val _infoCategories = TableInfo("categories", _columnsCategories, mutableSetOf(), mutableSetOf())
                val _existingCategories: TableInfo = read(connection, "categories")
                if (!_infoCategories.equals(_existingCategories)) {
                    return RoomOpenDelegate.ValidationResult(false, """categories(app.data.db.CategoryEntity).
                        | Expected:
                        |""".trimMargin() + _infoCategories + """
                        |
                        | Found:
                        |""".trimMargin() + _existingCategories)
                }
                // Both tables match, so the result carries no message.
                return RoomOpenDelegate.ValidationResult(true, null)
            }
        }
        return _openDelegate
    }

    override fun createInvalidationTracker(): InvalidationTracker {
        val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
        val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
        // The maps are empty because the schema has no FTS shadow tables and no views. The two
        // names are the tables whose writes notify observers.
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "streams", "categories")
    }

    override fun clearAllTables() {
        // false because neither table declares foreign keys, so Room doesn't have to suspend and
        // recheck them while deleting rows.
        super.performClear(false, "streams", "categories")
    }

    override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
        // The DAO needs no type converters.
        _typeConvertersMap[PlaylistDao::class] = emptyList()
        return _typeConvertersMap
    }

    /**
     * No auto-migration specs exist; a later version would need its migrations supplied another
     * way.
     */
    override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> = mutableSetOf()

    /**
     * No auto migrations for version 1.
     */
    override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> = mutableListOf()

    /**
     * Every call returns the same DAO instance.
     */
    override fun catalogueDao(): PlaylistDao = _catalogueDao.value

    private companion object {
        /**
         * Written to room_master_table and checked by Room on open; it must change whenever the
         * schema does.
         */
        const val IDENTITY_HASH = "6f1c2a4e0b7d9f35a8c1e2d4b6f8a0c3"
    }
}
