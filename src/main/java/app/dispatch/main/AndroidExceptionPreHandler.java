/*
 * Forwards an exception to the thread's uncaught-exception pre-handler, which it finds through
 * reflection on Thread.getUncaughtExceptionPreHandler. This happens on Android API 26 and 27 only,
 * and on other versions handleException does nothing.
 */
package app.dispatch.main;

import kotlin.coroutines.AbstractCoroutineContextElement;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class AndroidExceptionPreHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    /**
     * Holds this until the first lookup, then holds the found Method or null. Later calls reuse
     * that result, including a failed lookup.
     */
    private volatile Object _preHandler = this;

    public AndroidExceptionPreHandler() {
        super(CoroutineExceptionHandler.Key);
    }

    @Override
    public void handleException(CoroutineContext context, Throwable exception) {
        if (26 <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < 28) {
            Method method;
            Object acc = this._preHandler;
            if (acc != this) {
                method = (Method) acc;
            } else {
                try {
                    method = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler", new Class[0]);
                    // A method that is not public static is treated as absent, because it is
                    // invoked with a null receiver.
                    if (!Modifier.isPublic(method.getModifiers()) || !Modifier.isStatic(method.getModifiers())) {
                        method = null;
                    }
                } catch (Throwable th) {
                    method = null;
                }
                this._preHandler = method;
            }
            // If the pre-handler is missing or is not an UncaughtExceptionHandler, the exception
            // is not forwarded.
            try {
                Object uncaughtExceptionHandler = method != null ? method.invoke(null, new Object[0]) : null;
                Thread.UncaughtExceptionHandler uncaughtExceptionHandler2 = uncaughtExceptionHandler instanceof Thread.UncaughtExceptionHandler ? (Thread.UncaughtExceptionHandler) uncaughtExceptionHandler : null;
                if (uncaughtExceptionHandler2 != null) {
                    uncaughtExceptionHandler2.uncaughtException(Thread.currentThread(), exception);
                }
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
