/*
 * Thread factory that leaves the creation of every thread to BackendAddresses.newBackgroundThread.
 */
package com.cytavex.tv.data.backend;

import java.util.concurrent.ThreadFactory;

public final class BackendThreadFactory implements ThreadFactory {
    @Override public final Thread newThread(Runnable r) { return BackendAddresses.newBackgroundThread(r); }
}
