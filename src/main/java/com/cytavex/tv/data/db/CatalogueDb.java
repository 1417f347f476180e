/*
 * Abstract database type that exposes a PlaylistDao. It keeps a volatile static slot for a shared
 * instance.
 */
package com.cytavex.tv.data.db;

import app.data.db.PlaylistDao;

import androidx.room.RoomDatabase;

public abstract class CatalogueDb extends RoomDatabase {

    public static volatile CatalogueDb instance;

    public abstract PlaylistDao catalogueDao();
}
