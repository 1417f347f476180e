package app.dispatch.main

import android.os.Looper
import app.handler.HandlerDispatchers
import app.handler.HandlerMainDispatcher
import app.handler.MainDispatcherFactory
import java.util.ServiceConfigurationError

/**
 * Built once, on first access. The dispatcher always wraps a handler on the main looper.
 */
internal val MainDispatcherImpl: HandlerMainDispatcher = run {
    val fastServiceLoader = try {
        System.getProperty("kotlinx.coroutines.fast.service.loader")
    } catch (e: SecurityException) {
        null
    }
    val shouldFailFast = fastServiceLoader?.toBoolean()
    val factories = try {
        arrayOf(MainDispatcherFactory()).asList().iterator()
    } catch (e: Throwable) {
        // Any failure while building the factory list is rethrown as ServiceConfigurationError.
        throw ServiceConfigurationError(e.message, e)
    }
    val factory = factories.asSequence().toList().maxByOrNull { it.loadPriority }
        ?: createMissingDispatcher()
    val mainLooper = Looper.getMainLooper() ?: error("The main looper is not available")
    HandlerMainDispatcher(HandlerDispatchers.asHandler(mainLooper))
}

private fun createMissingDispatcher(): Nothing {
    val message = "Module with the Main dispatcher is missing. " +
        "Add dependency providing the Main dispatcher, " +
        "e.g. 'kotlinx-coroutines-android' " +
        "and ensure it has the same version as 'kotlinx-coroutines-core'"
    throw IllegalStateException(message)
}
