/*
 * Coroutine body built on SuspendLambda. The coroutine machinery calls create to copy the captured
 * upload service, analytics logger, credentials and log into a new instance tied to a
 * continuation, and invokeSuspend then does the work. invokeSuspend rethrows a failed resume
 * result, uploads the single uninstall log entry with the credentials, and records the analytics
 * event, all without suspending.
 */
package app.ui;

import app.activitylog.ActivityLogEntry;
import app.activitylog.ActivityLogUploadService;
import analytics.AnalyticsLogger;
import com.obridex.androidservice.base.auth.AuthenticationCredentials;
import com.obridex.androidservice.ceapi.activityLog.UninstallActivityLog;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Uploads the uninstall activity log and records the uninstall analytics event. The device-admin
 * receiver that launches it hands over its activity-log upload service and analytics logger.
 */
@DebugMetadata(c = "com.obridex.androidservice.CEDeviceAdminReceiver$maybeLogUninstall$1$1", f = "CEDeviceAdminReceiver.kt", l = {}, m = "invokeSuspend")
public final class UninstallLogUploadTask extends SuspendLambda implements Function2<Object, Object, Object> {
    // The four captured values are final and are passed unchanged into each new instance that
    // create makes.
    public final ActivityLogUploadService activityLogUploadService;
    public final AnalyticsLogger analyticsProxy;
    public final AuthenticationCredentials credentials;
    public final UninstallActivityLog uninstallLog;

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Each invoke builds a fresh instance through create and runs it immediately with Unit as
        // the resume value.
        return ((UninstallLogUploadTask) (Continuation) create((CoroutineScope) scope, (Continuation) continuation))
                .invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> continuation) {
        return (Continuation<Unit>) (Continuation) new UninstallLogUploadTask(this.activityLogUploadService, this.analyticsProxy, this.credentials,
                this.uninstallLog, (Continuation) continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows the failure's exception before anything is uploaded if the resume value is a
        // failure.
        ResultKt.throwOnFailure(result);
        ActivityLogUploadService activityLogUploadService = this.activityLogUploadService;
        // upload takes an array of entries, so the log is wrapped in a one-element array. The
        // event is logged only after upload returns without throwing.
        ActivityLogEntry[] entries = {this.uninstallLog};
        activityLogUploadService.upload(this.credentials, entries);
        AnalyticsLogger analyticsLogger = this.analyticsProxy;
        analyticsLogger.logEvent("ce_uninstall_via_device_admin");
        return Unit.INSTANCE;
    }

    public UninstallLogUploadTask(ActivityLogUploadService activityLogUploadService, AnalyticsLogger analyticsProxy, AuthenticationCredentials credentials,
            UninstallActivityLog uninstallLog, Continuation<? super UninstallLogUploadTask> continuation) {
        // Arity 2 matches Function2's scope and continuation parameters.
        super(2, (Continuation) continuation);
        this.activityLogUploadService = activityLogUploadService;
        this.analyticsProxy = analyticsProxy;
        this.credentials = credentials;
        this.uninstallLog = uninstallLog;
    }
}
