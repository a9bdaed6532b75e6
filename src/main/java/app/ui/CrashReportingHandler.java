/*
 * Uncaught-exception handler that logs the failure and tries to record a crash timestamp in the
 * preference repository. It then passes the exception to the handler it wraps.
 */
package app.ui;

import android.util.Log;

import com.obridex.androidservice.CEApplication;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;

public final class CrashReportingHandler implements Thread.UncaughtExceptionHandler {
    public final CEApplication app;
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashReportingHandler(CEApplication app, Thread.UncaughtExceptionHandler defaultHandler) {
        this.app = app;
        this.defaultHandler = defaultHandler;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable th) {
        CEApplication current = CEApplication.instance;
        Log.e("AcmeGuard", "Uncaught exception: " + th.getMessage());
        Object result;
        // Any Throwable from the recording step is caught and only logged, so the wrapped handler
        // is still reached when counting the crash fails.
        try {
            this.app.getAppComponent().getPreferenceRepository().addCrashTimestamp();
            result = Unit.INSTANCE;
        } catch (Throwable th2) {
            result = ResultKt.createFailure(th2);
        }
        Throwable exceptionOf = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (exceptionOf != null) {
            Log.e("AcmeGuard", "Exception while counting crash, " + exceptionOf.getMessage());
        }
        this.defaultHandler.uncaughtException(thread, th);
    }
}
