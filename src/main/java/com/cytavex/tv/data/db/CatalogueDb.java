/*
 * Abstract database type that exposes a PlaylistDao. It keeps a volatile static slot for a shared
 * instance and a FunctionFactory.
 */
package com.cytavex.tv.data.db;

import app.runner.FunctionFactory;

import app.data.db.PlaylistDao;

import j1.z_2;

public abstract class CatalogueDb extends z_2 {

    public static volatile CatalogueDb instance;
    public static final FunctionFactory factory = new FunctionFactory(11);

    public abstract PlaylistDao catalogueDao();
}
