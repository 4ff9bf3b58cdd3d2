/*
 * Coroutine exception handler that forwards an exception to the platform's uncaught-exception
 * pre-handler on API levels 26 and 27 only. It finds that pre-handler by reflection on Thread. The
 * _preHandler field caches the lookup: it holds the handler itself until the first lookup, then
 * either the found method or null. Later calls therefore skip the reflection, and a failed lookup
 * stays remembered.
 */
package app.coroutines;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class ApiPreHandlerExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    private volatile Object _preHandler;

    public ApiPreHandlerExceptionHandler() {
        super(CoroutineExceptionHandler.Key);
        // Using this as the not-yet-looked-up marker frees null to mean that the lookup failed.
        this._preHandler = this;
    }

    // On API 26 and 27 the platform's uncaught-exception pre-handler is looked up once and invoked.
    @Override
    public void handleException(CoroutineContext context, Throwable exception) {
        if (Build.VERSION.SDK_INT < 26 || Build.VERSION.SDK_INT >= 28) {
            return;
        }
        Object obj = this._preHandler;
        Method findPreHandler = obj != this ? (Method) obj : null;
        if (obj == this) {
            try {
                findPreHandler = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler", new Class[0]);
                // The method is invoked with a null receiver below, so anything that is not public
                // and static is rejected.
                if (!Modifier.isPublic(findPreHandler.getModifiers()) || !Modifier.isStatic(findPreHandler.getModifiers())) {
                    findPreHandler = null;
                }
            } catch (Throwable th) {
                // Any reflection failure, including a missing method, is cached as null and never
                // retried.
                findPreHandler = null;
            }
            this._preHandler = findPreHandler;
        }
        try {
            Object invoke = findPreHandler != null ? findPreHandler.invoke(null, new Object[0]) : null;
            // A result that is not an UncaughtExceptionHandler, including null, is silently ignored.
            java.lang.Thread.UncaughtExceptionHandler uncaughtExceptionHandler = invoke instanceof java.lang.Thread.UncaughtExceptionHandler ? (java.lang.Thread.UncaughtExceptionHandler) invoke : null;
            if (uncaughtExceptionHandler != null) {
                uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), exception);
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            // Kotlin lets these through unchecked; Java must wrap them.
            throw new IllegalStateException(e);
        }
    }
}
