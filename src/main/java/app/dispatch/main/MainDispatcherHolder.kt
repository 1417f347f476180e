/*
 * Builds, on first access of MainDispatcherImpl, a coroutine dispatcher that posts to the Android
 * main looper. It reads the fast-service-loader system property, loads every MainDispatcherFactory
 * through ServiceLoader, and fails with IllegalStateException when none is registered. The
 * dispatcher itself is made from an asynchronous Handler on the main looper.
 */
@file:OptIn(InternalCoroutinesApi::class)

package app.dispatch.main

import android.os.Looper
import androidx.core.os.HandlerCompat
import java.util.ServiceConfigurationError
import java.util.ServiceLoader
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.internal.MainDispatcherFactory

internal val MainDispatcherImpl: HandlerDispatcher = run {
    val fastServiceLoader = try {
        System.getProperty("kotlinx.coroutines.fast.service.loader")
    } catch (e: SecurityException) {
        null
    }
    val shouldFailFast = fastServiceLoader?.toBoolean()
    val factories = try {
        ServiceLoader.load(MainDispatcherFactory::class.java, MainDispatcherFactory::class.java.classLoader).iterator()
    } catch (e: Throwable) {
        // Any loading failure is rethrown as ServiceConfigurationError, with the original kept as
        // the cause.
        throw ServiceConfigurationError(e.message, e)
    }
    // toList instantiates every provider; maxByOrNull gives null for an empty list, which leads to
    // createMissingDispatcher.
    val factory = factories.asSequence().toList().maxByOrNull { it.loadPriority }
        ?: createMissingDispatcher()
    val mainLooper = Looper.getMainLooper() ?: error("The main looper is not available")
    // Messages from a createAsync handler are not held back by the looper's synchronization
    // barriers.
    HandlerCompat.createAsync(mainLooper).asCoroutineDispatcher()
}

/**
 * Returns Nothing, so the elvis at the call site gives factory a non-null type.
 */
private fun createMissingDispatcher(): Nothing {
    val message = "Module with the Main dispatcher is missing. " +
        "Add dependency providing the Main dispatcher, " +
        "e.g. 'kotlinx-coroutines-android' " +
        "and ensure it has the same version as 'kotlinx-coroutines-core'"
    throw IllegalStateException(message)
}
